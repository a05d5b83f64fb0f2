// Stand-in for AndroidX's Fragment: the platform Fragment, run by the activity's fragment manager.
package androidx.fragment.app;

import android.content.Context;

public class Fragment extends android.app.Fragment {
    /** The context the fragment is attached to. */
    public final Context j() {
        return getContext();
    }

    public final String a(int resId) {
        return getString(resId);
    }
}
