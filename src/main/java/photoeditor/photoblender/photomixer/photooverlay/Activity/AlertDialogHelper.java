/*
 * Builds and shows a two-button alert on the given context: Settings opens the system details
 * screen of the activity's own package, and Cancel only dismisses.
 */
package photoeditor.photoblender.photomixer.photooverlay.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * Tells that an action needs the storage or photos permission, and offers this app's settings
 * page, where it can be granted.
 */
public class AlertDialogHelper {

    /**
     * The context builds the dialog; the activity is used only later, on a Settings tap, for its
     * package name and to start the screen.
     */
    public void ShowDialog(Context context, final Activity activity) {
        new AlertDialog.Builder(context)
                .setTitle("Permission needed")
                .setMessage("This action needs the storage/photos permission. Allow it in this app's settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A package URI naming this app selects which app's details page the
                        // settings action opens.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
