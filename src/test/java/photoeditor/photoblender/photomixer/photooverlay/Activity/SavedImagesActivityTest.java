/*
 * Launches SavedImagesActivity under Robolectric with storage mounted and READ_MEDIA_IMAGES
 * granted, after writing small PNGs into Downloads/<app_name>. The tests check the grid's item and
 * cell counts and the empty text. They also check how the screen reacts to unmounted storage, to
 * permission denials delivered through the platform's result path, and to its toolbar's navigation
 * button. The screen reloads on resume, which one test relies on by saving a file between pause
 * and resume.
 */
package photoeditor.photoblender.photomixer.photooverlay.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import photoeditor.photoblender.photomixer.photooverlay.R;

@RunWith(RobolectricTestRunner.class)
public class SavedImagesActivityTest {

    /**
     * Downloads/<app_name>, the folder the screen lists; tests fill it before or after launch.
     */
    private File folder;

    @Before
    public void deviceWithStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Resolved from the app_name string, so it follows whatever that resource holds.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    private void addImage(String name) throws IOException {
        // mkdirs does nothing once the folder exists, so it may run for every image added.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            // A real 4 by 4 PNG, so Glide has a decodable image to bind.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launchShowsEachSavedImageInTheGrid() throws IOException {
        addImage("a.png");
        addImage("b.png");
        SavedImagesActivity activity = Robolectric.buildActivity(SavedImagesActivity.class).setup().get();
        // Drains posted work so the grid has laid out its cells before getChildCount counts them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.rvSavedImages.getAdapter().getItemCount());
        assertEquals(2, activity.rvSavedImages.getChildCount());
        assertEquals(View.GONE, activity.tvEmpty.getVisibility());
        assertEquals("Saved Images", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void emptyFolderShowsTheEmptyTextUntilAnImageIsSaved() throws IOException {
        ActivityController<SavedImagesActivity> controller =
                Robolectric.buildActivity(SavedImagesActivity.class).setup();
        SavedImagesActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.tvEmpty.getVisibility());
        assertEquals("No Images Found!!", activity.tvEmpty.getText().toString());

        addImage("saved.png");
        // Pausing and resuming makes the screen rescan the folder, so the image saved after launch
        // appears and the empty text hides.
        controller.pause().resume();
        assertEquals(1, activity.rvSavedImages.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.tvEmpty.getVisibility());
    }

    // Delivered as the system delivers it, which also ends the request in progress. A null result
    // arrives as empty arrays, as from an interrupted request.
    private static void deliverDenial(Activity activity, String[] permissions) {
        // Without names the intent is null; otherwise the names and a DENIED result for the first
        // name go under the platform's result extras.
        Intent result = permissions == null ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED});
        // Calls Activity's hidden dispatcher by reflection with request code 200, the code the
        // activity used, so the result takes the platform's own route into the activity.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, 200),
                ReflectionHelpers.ClassParameter.from(Intent.class, result));
    }

    @Test
    public void deniedPermissionToastsAndAsksAgain() {
        // With a rationale to show, a denial counts as a plain refusal and the activity asks
        // again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true);
        SavedImagesActivity activity = Robolectric.buildActivity(SavedImagesActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, first.requestedPermissions);

        deliverDenial(activity, first.requestedPermissions);

        assertEquals("Please Apply Permission", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest again = shadow.getLastRequestedPermission();
        // A new request object proves a second request was made, for the same permission and with
        // code 200.
        assertNotSame(first, again);
        assertArrayEquals(first.requestedPermissions, again.requestedPermissions);
        assertEquals(200, again.requestCode);
    }

    @Test
    public void aPermanentDenialOrAnInterruptedRequestIsNotAskedAgain() {
        SavedImagesActivity activity = Robolectric.buildActivity(SavedImagesActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        deliverDenial(activity, null);
        // The empty-array result triggers no new request.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());

        // Without a rationale to show, the user chose "don't ask again".
        deliverDenial(activity, first.requestedPermissions);
        assertEquals("Please Apply Permission", ShadowToast.getTextOfLatestToast());
        // Still the first request: the toast shows but nothing is asked again.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void unmountedStorageToastsAndShowsNoCells() {
        // Set before launch, so the storage check fails while loading; the adapter then holds null
        // paths and counts zero items.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SavedImagesActivity activity = Robolectric.buildActivity(SavedImagesActivity.class).setup().get();

        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.rvSavedImages.getAdapter().getItemCount());
    }

    @Test
    public void navigationIconFinishesTheScreen() {
        SavedImagesActivity activity = Robolectric.buildActivity(SavedImagesActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation icon is an ImageButton child of the Toolbar, so it is found by type;
        // every ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
