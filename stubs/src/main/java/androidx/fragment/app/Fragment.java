// Stand-in for AndroidX's Fragment: the platform Fragment, run by the activity's fragment manager.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
