/*
 * Shows one drawable resource full screen and offers a speed-dial menu that sets it as wallpaper,
 * saves it or shares it. The resource id travels through the fragment arguments from newInstance
 * to onCreateView, where Glide loads it into the ImageView and, separately, into mBitmap, the
 * bitmap all three actions write out. Each action runs only if mBitmap has arrived and
 * checkWriteExternalPermission passes. On Android 13 and later the image goes out as a PNG through
 * a new MediaStore Downloads entry; on older versions it is written as a JPEG into
 * Downloads/Images and handed to other apps through a FileProvider Uri.
 */
package photoeditor.photoblender.photomixer.photooverlay.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import photoeditor.photoblender.photomixer.photooverlay.R;

public class FullScreenFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the drawable resource id and onCreateView reads
     * it back.
     */
    private static final String URL_KEY = "url";
    String name, savedPath;

    private ProgressBar progressBar;

    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 768;

    private Integer imageResId;
    Bitmap mBitmap;
    ImageView image;

    int wallpaperSet, shareRequested, saveRequested;
    File directory, file;

    /**
     * Passing the id through setArguments keeps it across fragment recreation; the Integer is
     * unboxed by putInt, so a null id throws NullPointerException here.
     */
    public static FullScreenFragment newInstance(Integer imageResId) {
        FullScreenFragment fragment = new FullScreenFragment();
        Bundle extras = new Bundle();
        extras.putInt(URL_KEY, imageResId);
        fragment.setArguments(extras);
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen, container, false);
        image = view.findViewById(R.id.fullimage_View);
        // Depends on the Bundle set in newInstance; a fragment built with the plain constructor
        // has no arguments, so getArguments() returns null here.
        imageResId = getArguments().getInt(URL_KEY);
        progressBar = view.findViewById(R.id.progress);

        // Decodes the same resource a second time, as a plain Bitmap. mBitmap is only set once
        // this callback runs, and every save, share and wallpaper path compresses it, so the menu
        // does nothing until then.
        Glide.with(getContext())
                .asBitmap()
                .load(imageResId)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mBitmap = resource;
                    }
                });
        //Loading the image resource into the view using Glide library

        Glide.with(getContext()).load(imageResId).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);

        FabSpeedDial fabSpeedDial = view.findViewById(R.id.fab_speed_dial);
        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // mBitmap arrives asynchronously, so a tap before Glide finishes only shows a
                // toast; returning true marks the item as handled.
                if (mBitmap == null) {
                    Toast.makeText(getContext(), "Image not loaded yet", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (menuItem.getItemId() == R.id.action_wall) {
                    if (checkWriteExternalPermission()) {
                        try {
                            setWallPaper();
                        } catch (IOException e) {
                            // The listener cannot throw checked exceptions, so a failed MediaStore
                            // write surfaces as an uncaught RuntimeException.
                            throw new RuntimeException(e);
                        }
                        // Set only after setWallPaper returns without throwing.
                        wallpaperSet = 1;
                    } else {
                        // Without the permission nothing is written; the dialog is shown instead,
                        // and the same fallback repeats for save and share.
                        new AlertDialogHelper().ShowDialog(getActivity(), getActivity());
                    }
                    
                } else if (menuItem.getItemId() == R.id.action_down) {
                    if (checkWriteExternalPermission()) {
                        saveRequested = 1;
                        try {
                            saveImage();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        new AlertDialogHelper().ShowDialog(getActivity(), getActivity());
                    }
                } else if (menuItem.getItemId() == R.id.action_share) {
                    if (checkWriteExternalPermission()) {
                        shareRequested = 1;
                        try {
                            shareImage();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        new AlertDialogHelper().ShowDialog(getActivity(), getActivity());
                    }
                }
                return true;
            }
        });
        return view;
    }

    public void shareImage() throws IOException {
        // Android 13 and later write through MediaStore; older versions write a File directly and
        // need a FileProvider Uri to share it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // Removes an existing Downloads/temp.png before another entry with display name temp
            // is inserted.
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + "temp.png");
            if(path.exists()){
                path.delete();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.TITLE, "temp");
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "temp");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

            // insert returns the content Uri of a new Downloads row; openFileDescriptor with mode
            // w opens it for writing, and AutoCloseOutputStream closes the descriptor when the
            // stream is closed.
            Uri uri = getActivity().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            ParcelFileDescriptor fileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "w");
            OutputStream fileOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor);

            // PNG is lossless, so the quality value 100 is ignored by compress.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            // Closing before the chooser starts ensures the receiving app reads the complete file.
            fileOutputStream.close();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // Subject
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.app_name));

            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Choose one"));
        }else {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/jpeg");

            File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
                    + "/Images");

            long timeMillis = System.currentTimeMillis();

            // The millisecond timestamp makes each share file name distinct, so earlier files are
            // never overwritten.
            File newFile = new File(imagesDir, "share_image_" + timeMillis + ".png");
            // Creates Downloads/Images if it does not exist yet; the file itself is created by
            // FileOutputStream below.
            newFile.getParentFile().mkdirs();

            // getUriForFile only maps the path to a content Uri and throws
            // IllegalArgumentException if no configured provider path covers this file; the file
            // does not need to exist yet.
            Uri u = FileProvider.getUriForFile(
                    getContext(),
                    "photoeditor.photoblender.photomixer.photooverlay.fileprovider",
                    newFile);
            try {
                FileOutputStream fOut = new FileOutputStream(newFile);
                // JPEG at quality 60 trades detail for a smaller file.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                fOut.close();
            } catch (Exception e) {
                Toast.makeText(getContext(), "Image could not be written", Toast.LENGTH_LONG).show();
                return;
            }

            share.putExtra(Intent.EXTRA_STREAM, u);

            startActivity(Intent.createChooser(share, "Share via"));
        }
    }

    /**
     * Writes the bitmap the same way as shareImage, then offers it through an ACTION_ATTACH_DATA
     * chooser, the Set as flow in which a wallpaper app can take it.
     */
    public void setWallPaper() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // No earlier temp entry is removed here, so every call inserts another Downloads row.
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.TITLE, "temp");
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "temp");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

            Uri uri = getActivity().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            ParcelFileDescriptor fileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "w");
            OutputStream fileOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor);

            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            fileOutputStream.close();

            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            setAsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setAsIntent.setDataAndType(uri, "image/*");
            // Some receivers read the type from this extra instead of from the Intent type.
            setAsIntent.putExtra("mimeType", "image/*");
            // The chosen app gets read access to the content Uri only through this grant.
            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(setAsIntent, "Set as:"));
        }else {
            File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
                    + "/Images");

            long timeMillis = System.currentTimeMillis();

            File newFile = new File(imagesDir, "share_image_" + timeMillis + ".jpg");
            newFile.getParentFile().mkdirs();

            try {
                FileOutputStream fOut = new FileOutputStream(newFile);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                fOut.close();
            } catch (Exception e) {
                Toast.makeText(getContext(), "Image could not be written", Toast.LENGTH_LONG).show();
                return;
            }

            // Here the Uri is made after the file is written successfully, so a write failure
            // returns before any provider lookup.
            Uri u = FileProvider.getUriForFile(
                    getContext(),
                    "photoeditor.photoblender.photomixer.photooverlay.fileprovider",
                    newFile);


            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            setAsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setAsIntent.setDataAndType(u, "image/*");
            setAsIntent.putExtra("mimeType", "image/*");
            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(setAsIntent, "Set as:"));
        }
    }

    /**
     * Saves a copy the user keeps: on Android 13 and later into Downloads/<app_name> through
     * MediaStore, earlier into Downloads/Images.
     */
    public void saveImage() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // Name combines a day-month-year_hour-minute stamp with the millisecond time, so two
            // saves within the same minute still get different names.
            String currentTime = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
            long timeMillis = System.currentTimeMillis();
            String name = "img_" + currentTime + "_" + timeMillis + ".png";

            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File dir = new File(path, getString(R.string.app_name));
            dir.mkdir();
            if (!dir.exists()) {
                dir.mkdir();
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.TITLE, name);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            // RELATIVE_PATH tells MediaStore which subfolder of Downloads to place the entry in.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.app_name));

            Uri uri = getActivity().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            ParcelFileDescriptor fileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "w");
            OutputStream fileOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor);

            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            fileOutputStream.close();

            Toast.makeText(getContext(), "Image Saved to gallery", Toast.LENGTH_LONG).show();

        }else {
            File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
                    + "/Images");

            long timeMillis = System.currentTimeMillis();

            // Same naming scheme as shareImage, so saved and shared files sit side by side in
            // Downloads/Images.
            File newFile = new File(imagesDir, "share_image_" + timeMillis + ".png");
            newFile.getParentFile().mkdirs();
// make sure that our file is visible in gallery
            new SingleMediaScanner(getContext(), newFile);

            try {
                FileOutputStream fOut = new FileOutputStream(newFile);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                fOut.close();
            } catch (Exception e) {
                Toast.makeText(getContext(), "Image could not be written", Toast.LENGTH_LONG).show();
                // Returning here skips the success toast below.
                return;
            }
            Toast.makeText(getContext(), "Image Saved to gallery", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Android 13 and later check READ_MEDIA_IMAGES, older versions WRITE_EXTERNAL_STORAGE;
     * checkCallingOrSelfPermission compares against this app's own grants, and only
     * PERMISSION_GRANTED gives true.
     */
    public boolean checkWriteExternalPermission() {

        int res = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String permission = android.Manifest.permission.READ_MEDIA_IMAGES;
            res = getActivity().checkCallingOrSelfPermission(permission);
            return (res == PackageManager.PERMISSION_GRANTED);
        }else {
            String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            res = getActivity().checkCallingOrSelfPermission(permission);
            return (res == PackageManager.PERMISSION_GRANTED);
        }
    }
}
