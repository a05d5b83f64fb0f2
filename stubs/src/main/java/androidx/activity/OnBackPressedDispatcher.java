// Stand-in for AndroidX's back dispatcher: runs the activity's default back action.
package androidx.activity;

public final class OnBackPressedDispatcher {
    private final Runnable fallback;

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void onBackPressed() {
        // Always runs the fallback; AndroidX first runs any enabled callbacks.
        fallback.run();
    }
}
