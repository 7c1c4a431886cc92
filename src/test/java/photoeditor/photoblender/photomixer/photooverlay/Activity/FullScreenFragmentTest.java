/*
 * Launches FullScreenActivity under Robolectric with storage mounted and media permissions
 * granted, waits for its image to load, then drives the speed-dial menu by button text. Tests
 * check MediaStore insert rows, the latest toast, chooser intents and the bytes behind their URIs,
 * or the permission dialog. chooseBelowApi33 repeats the same taps with SDK_INT forced to 32 to
 * reach the pre-API-33 file and FileProvider path.
 */
package photoeditor.photoblender.photomixer.photooverlay.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import photoeditor.photoblender.photomixer.photooverlay.R;

@RunWith(RobolectricTestRunner.class)
public class FullScreenFragmentTest {

    /**
     * Leading bytes of PNG and JPEG output; head reads this many from a shared URI to tell which
     * format was written.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};

    private Application app;
    private FullScreenActivity activity;
    private FullScreenFragment fragment;

    @Before
    public void launchOnADeviceWithStorage() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On a device the public folders lie under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Granted before launch; one test denies READ_MEDIA_IMAGES afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        fragment = (FullScreenFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Loading finishes on the main thread later, so this polls up to 200 times, 10 ms apart
        // (about 2 s), idling the looper until both the bitmap and the drawable are set.
        for (int i = 0; i < 200 && (fragment.mBitmap == null || fragment.image.getDrawable() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Item buttons stay hidden until Menu is tapped, and hidden views are not searched, so the
     * title is found only after the first tap.
     */
    private void choose(String title) {
        View speedDial = activity.findViewById(R.id.fab_speed_dial);
        tap(speedDial, "Menu");
        tap(speedDial, title);
    }

    private void chooseBelowApi33(String title) {
        int sdk = Build.VERSION.SDK_INT;
        // 32 selects the pre-API-33 branch; the finally restores the real level even if an
        // assertion fails, so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            choose(title);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches visible descendants whose text contains the string, ignoring case; the assertion
        // fails on zero or several matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    private Intent chosenIntent(String chooserTitle) {
        // Takes the next started activity off Robolectric's queue, so each call consumes one
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(chooserTitle, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private byte[] head(Uri uri, int length) throws IOException {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] bytes = new byte[length];
            // One read must fill the buffer; a short read fails rather than comparing a partly
            // zero array.
            assertEquals(length, in.read(bytes));
            return bytes;
        }
    }

    @Test
    public void launchShowsTheImage() {
        assertNotNull(fragment.image.getDrawable());
        assertNotNull(fragment.mBitmap);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void saveWritesAPngIntoTheAppsDownloadFolder() {
        choose("Save");

        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // On the default SDK a save is one MediaStore insert, checked through its values.
        assertEquals("Download/PhotoOverlay", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // For example, img_12345678_1234_7.png matches: eight digits, four digits, then one or
        // more digits.
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("img_\\d{8}_\\d{4}_\\d+\\.png"));
        assertEquals("Image Saved to gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheImageAsAPngStream() throws IOException {
        choose("Share");

        Intent send = chosenIntent("Choose one");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(PNG, head(send.getParcelableExtra(Intent.EXTRA_STREAM), 4));
    }

    @Test
    public void setAsWallpaperAttachesTheImageWithReadPermission() throws IOException {
        choose("Set as wallpaper");

        Intent attach = chosenIntent("Set as:");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Without this flag the receiving app could not read the data URI.
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(PNG, head(attach.getData(), 4));
    }

    @Test
    public void beforeTheBitmapIsLoadedNothingIsWritten() {
        // Clearing the bitmap after launch mimics a tap before loading ends.
        fragment.mBitmap = null;
        choose("Save");

        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals("Image not loaded yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePermissionADialogLeadsToTheAppSettingsAndNothingIsWritten() {
        // Denied after launch, so only the check at tap time fails.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        choose("Save");

        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks by a handler message, so the looper must run before
        // the listener fires.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    @Test
    public void belowApi33ShareSendsAJpegThroughTheFileProvider() throws IOException {
        chooseBelowApi33("Share");

        Intent send = chosenIntent("Share via");
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Below API 33 the file is served by the app's FileProvider as JPEG, with no MediaStore
        // row.
        assertEquals("photoeditor.photoblender.photomixer.photooverlay.fileprovider", stream.getAuthority());
        assertArrayEquals(JPEG, head(stream, 3));
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void belowApi33AFailedSaveIsNotReportedAsSaved() throws IOException {
        // The Images folder lies where no file can be created, as on storage that refuses writes.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Downloads/Images becomes a link to /proc, where no file can be created, so the legacy
        // save must report failure.
        Files.createSymbolicLink(new File(downloads, "Images").toPath(), Paths.get("/proc"));
        chooseBelowApi33("Save");

        assertEquals("Image could not be written", ShadowToast.getTextOfLatestToast());
    }
}
