// Stand-in for AndroidX AppCompatActivity: the platform Activity, which lays out and dispatches for real.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {
    /** The back dispatcher: with no callbacks of its own it does the platform's back. */
    public final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(() -> AppCompatActivity.super.onBackPressed());

    /** The support fragment manager: the platform's. */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    /** Sets the toolbar as the action bar (the activity's theme has none). */
    public void setSupportActionBar(Toolbar toolbar) {
        // Uses the platform action bar; AppCompat wraps the toolbar in its own ToolbarActionBar
        // instead.
        setActionBar(toolbar);
    }
}
