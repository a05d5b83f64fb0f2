/*
 * Adds the monster view to a root layout, forwards taps on it and on its close button to the
 * listener, and switches the monster and its hint bubble on and off by visibility. attach must run
 * before the other methods, since they use the views it inflates.
 */
package meteor.test.and.grade.internet.connection.speed.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.base.DialogHelper;
import meteor.test.and.grade.internet.connection.speed.listeners.MonsterActionListener;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * The monster: a hint character in the corner of the screen with a hint bubble. Tapping it, or
 * its close button, goes to the listener. Dialog actions wait until it is ready (laid out).
 */
public class MonsterDialogManager {
    public MonsterActionListener listener;
    /**
     * Runs once the root has been laid out, if it was set before then; only one such action is
     * kept.
     */
    public DialogHelper pendingAction;
    /**
     * Becomes true only in the runnable that attach posts.
     */
    public boolean ready;
    public View monsterView;
    public View hintView;

    public void attach(ViewGroup rootView) {
        monsterView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.monster, rootView, false);
        hintView = monsterView.findViewById(R.id.monsterHint);
        monsterView.findViewById(R.id.monsterButton).setOnClickListener(v -> {
            if (listener != null) listener.onMonsterClicked();
        });
        monsterView.findViewById(R.id.monsterClose).setOnClickListener(v -> {
            if (listener != null) listener.onMonsterClosed();
        });
        rootView.addView(monsterView);
        // post runs after the main thread's current work, so the added view has been laid out by
        // the time ready is set and the pending action runs.
        rootView.post(() -> {
            ready = true;
            if (pendingAction != null) {
                pendingAction.execute();
            }
        });
    }

    /** Whether the monster is to be shown: until the user closes it. */
    public boolean shouldShow() {
        return PreferencesManager.getInstance().isMonsterEnabled();
    }

    public void show() {
        monsterView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        monsterView.setVisibility(View.GONE);
    }

    /** Shows the hint bubble on a shown monster. */
    public void showHint() {
        // A hidden monster gets no hint, so calling this after hide does nothing.
        if (monsterView.getVisibility() == View.VISIBLE) {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    public void reset() {
        hintView.setVisibility(View.GONE);
    }

    /** Hides the hint bubble. */
    public void dismiss() {
        reset();
    }

    /** Only ever cleared (on pause), so no listener is kept. */
    public void setDialogListener(Runnable dialogListener) {
    }
}
