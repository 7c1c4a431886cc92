/*
 * Opens a private SharedPreferences file named after the app's package, once per helper, and keeps
 * it.
 */
package photoeditor.photoblender.photomixer.photooverlay.Other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's SharedPreferences.
 */
public class PreferenceHelper {

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
