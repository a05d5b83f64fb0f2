// Stand-in for AndroidX AppCompatActivity: the platform Activity, which lays out and dispatches for real.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
