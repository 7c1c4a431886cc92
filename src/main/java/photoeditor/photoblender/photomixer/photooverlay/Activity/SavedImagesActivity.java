/*
 * Lists the files of the saved-images folder in a three-column grid through SavedImagesAdapter,
 * below a banner ad and a toolbar. onCreate builds the views and then asks for storage permissions
 * suited to the Android version. onResume rescans the folder and attaches a fresh adapter every
 * time the screen returns to the foreground, so images saved elsewhere appear without a restart.
 * The folder is Downloads/<saved_images_folder_name> on Android 13 and later, and
 * <saved_images_folder_name> at the root of external storage before that.
 */
package photoeditor.photoblender.photomixer.photooverlay.Activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;

import java.io.File;

import photoeditor.photoblender.photomixer.photooverlay.Adapter.SavedImagesAdapter;
import photoeditor.photoblender.photomixer.photooverlay.Other.PreferenceHelper;
import photoeditor.photoblender.photomixer.photooverlay.R;

public class SavedImagesActivity extends AppCompatActivity {

    private static String TAG = "mye";
    /**
     * context and activity both point at this activity once prepare_variables runs and are handed
     * to the adapter.
     */
    Context context;
    SavedImagesActivity activity;

    RecyclerView rvSavedImages;
    TextView tvEmpty;

    SavedImagesAdapter savedImagesAdapter;
    PreferenceHelper prefHelper;

    private static final int PERMISSIONS_REQUEST_CODE = 200;
    boolean permissionGranted = false;
    boolean permissionDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_saved_images_activity);

        prefHelper = new PreferenceHelper(this);
        BannerStandard bannerStandard = findViewById(R.id.adView);
        // The banner ad is requested first and then displayed.
        bannerStandard.loadAd();
        bannerStandard.showBanner();
        // initializeToolbar installs the toolbar as the action bar, which prepare_variables then
        // configures; its title call overrides the one set in initializeToolbar.
        initializeToolbar();
        prepare_variables();

        // API 23 to 32 use the legacy storage permissions; below API 23 these are granted at
        // install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_CODE);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{
                            android.Manifest.permission.READ_MEDIA_IMAGES},
                    PERMISSIONS_REQUEST_CODE);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is built and attached on every resume, including the first one right after
        // onCreate.
        prepare_saved_images_list();
        savedImagesAdapter.notifyDataSetChanged();
    }

    private void prepare_saved_images_list() {
        String path = null;
        File directory = null;
        String[] fileNames = null;
        // When storage is not mounted, directory stays null and the adapter receives null arrays,
        // leaving tvEmpty as the layout defines it.
        boolean SDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!SDCardExist) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                directory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + File.separator + getString(R.string.saved_images_folder_name));
                // mkdirs creates the folder on first use, so a fresh install shows the empty
                // message instead of nothing.
                directory.mkdirs();

            } else {
                path = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.saved_images_folder_name);
                directory = new File(path);
                directory.mkdirs();

                Log.v(TAG, Environment.getExternalStorageDirectory() + File.separator + getString(R.string.saved_images_folder_name));
            }
        }

        String[] filePaths = null;
        if (directory != null && directory.isDirectory()) {
            File[] listOfFiles = directory.listFiles();
            // listFiles() gives null when the folder cannot be read
            if (listOfFiles == null) {
                listOfFiles = new File[0];
            }
            // An empty or unreadable folder shows the message; otherwise the message is hidden.
            if (listOfFiles.length == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText("No Images Found!!");
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            filePaths = new String[listOfFiles.length];
            fileNames = new String[listOfFiles.length];
            // Paths and names keep the order listFiles returns, which is not sorted.
            for (int i = 0; i < listOfFiles.length; i++) {
                filePaths[i] = listOfFiles[i].getAbsolutePath();
                Log.v(TAG, "PATH ==> " + filePaths[i]);
                fileNames[i] = listOfFiles[i].getName();
            }
        }
        savedImagesAdapter = new SavedImagesAdapter(context,activity, filePaths, fileNames);
        rvSavedImages.setAdapter(savedImagesAdapter);
    }

    private void prepare_variables() {
        context = this;
        activity = this;
        tvEmpty = findViewById(R.id.tv);
        getSupportActionBar().setTitle("Saved Images");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rvSavedImages = findViewById(R.id.rvSavedImages);
        // Three columns in the grid.
        rvSavedImages.setLayoutManager(new GridLayoutManager(context, 3));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button; the call still falls through to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // An interrupted request delivers empty arrays and counts as cancelled.
                if (grantResults.length == 0) {
                    break;
                }
                // Only the first requested permission decides the outcome. On denial, a toast is
                // shown and the request repeats with the same code, so this callback can run
                // again, unless the user chose not to be asked again.
                permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                permissionDenied = grantResults[0] == PackageManager.PERMISSION_DENIED;
                if (!permissionGranted) {
                    Toast.makeText(this, "Please Apply Permission", Toast.LENGTH_SHORT).show();
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        break;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        requestPermissions(new String[]{
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode);

                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestPermissions(new String[]{
                                        android.Manifest.permission.READ_MEDIA_IMAGES},
                                requestCode);

                    }
                }
                break;
        }
    }

    private void initializeToolbar() {
        Window window = this.getWindow();
        // The status bar colour only takes effect with translucency cleared and system bar
        // backgrounds enabled.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Save Images");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation icon closes the activity directly.
                finish();
            }
        });
    }
}
