package meteor.test.and.grade.internet.connection.speed.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.dialogs.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.listeners.FragmentAttachListener;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * The speed test tab: its start button, its state, and its own hint dialogs.
 */
public class SpeedtestFragment extends Fragment {
    public Button startButton;
    public TextView statusView;
    /** The per-app ratings of a finished test; null while none is shown. */
    public View appsLayout;
    public ViewGroup dialogContainer;
    public MonsterDialog monsterDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentAttachListener) {
            ((FragmentAttachListener) context).onFragmentAttached(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speedtest, container, false);
        dialogContainer = (ViewGroup) view;
        startButton = view.findViewById(R.id.startButton);
        statusView = view.findViewById(R.id.speedtestStatus);
        reset();
        return view;
    }

    /** Back to the idle state: ready to start a test. */
    public void reset() {
        if (startButton == null) return;
        startButton.setVisibility(View.VISIBLE);
        statusView.setText(R.string.speedtest_ready);
    }

    /** Shows how to start a test: forced, or else only the first time. */
    public void showTestStartDialog(boolean force) {
        showHint(force, "pref_monster_dialog_start", R.string.monster_start_title, R.string.monster_start_message);
    }

    public void showAppsDialog() {
        showHint(true, "pref_monster_dialog_apps", R.string.monster_apps_title, R.string.monster_apps_message);
    }

    private void showHint(boolean force, String flag, int titleRes, int messageRes) {
        if (dialogContainer == null) return;
        if (!force && PreferencesManager.getInstance().getPreferences().getBoolean(flag, false)) return;
        PreferencesManager.getInstance().getPreferences().edit().putBoolean(flag, true).apply();
        if (monsterDialog == null) {
            monsterDialog = new MonsterDialog(dialogContainer);
        }
        monsterDialog.setPositiveButton(a(R.string.got_it), null);
        monsterDialog.show(a(titleRes), a(messageRes), null);
    }
}
