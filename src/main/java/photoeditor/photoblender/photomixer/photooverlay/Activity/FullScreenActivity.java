package photoeditor.photoblender.photomixer.photooverlay.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import photoeditor.photoblender.photomixer.photooverlay.R;

/**
 * Hosts FullScreenFragment, showing the app's image, in the whole window.
 */
public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FullScreenFragment.newInstance(R.drawable.sample_image))
                    .commit();
        }
    }
}
