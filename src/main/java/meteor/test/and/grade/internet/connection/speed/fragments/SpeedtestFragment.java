/*
 * Runs a speed test from its tab and shows its progress. The start button hands the activity's
 * last location to the shared SpeedTester, which calls onProgress with the current stage and
 * values and onFinished at the end. A bubble animation loops while the test runs, and a finished
 * test lists each configured app's rating and is passed to MainActivity. Hints appear in a
 * MonsterDialog laid over the fragment's root view, each shown once unless forced.
 */
package meteor.test.and.grade.internet.connection.speed.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;

import app.animation.bubble.BubbleAnimation;
import app.performance.model.PerformanceConfig;
import app.performance.ui.AppChoice;
import app.performance.ui.SpeedtestResult;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.dialogs.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.listeners.FragmentAttachListener;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.speedtest.engine.tester.SpeedTester;
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver;

/**
 * The speed test tab: its start button, the test's stage and values as they come, its own hint dialogs.
 */
public class SpeedtestFragment extends Fragment implements SpeedTester.Listener {
    public Button startButton;
    public TextView statusView;
    public TextView pingView;
    public TextView downloadView;
    public TextView uploadView;
    /** Rises while a test runs. */
    public ImageView bubble;
    public BubbleAnimation bubbleAnimation;
    /** The per-app ratings of a finished test, hidden while none is shown. */
    public ViewGroup appsLayout;
    /**
     * The fragment's root view, also used as the height the bubble travels.
     */
    public ViewGroup dialogContainer;
    /**
     * Created on the first hint and reused for later ones.
     */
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
        // The root must be a ViewGroup, since dialogs and the bubble's travel height rely on it.
        dialogContainer = (ViewGroup) view;
        startButton = view.findViewById(R.id.startButton);
        statusView = view.findViewById(R.id.speedtestStatus);
        pingView = view.findViewById(R.id.pingValue);
        downloadView = view.findViewById(R.id.downloadValue);
        uploadView = view.findViewById(R.id.uploadValue);
        bubble = view.findViewById(R.id.bubble);
        appsLayout = view.findViewById(R.id.appsLayout);
        // Binds the shared tester to this context each time the view is created.
        Application.getSpeedTester().bind(getContext());
        startButton.setOnClickListener(v -> startTest());
        reset();
        return view;
    }

    /** Back to the idle state: ready to start a test. */
    public void reset() {
        // Called before the view exists, this has nothing to reset.
        if (startButton == null) return;
        startButton.setVisibility(View.VISIBLE);
        statusView.setText(R.string.speedtest_ready);
    }

    /** Starts a test with the activity's last location; the activity is told it started. */
    public void startTest() {
        MainActivity activity = (MainActivity) getActivity();
        activity.fetchLocation();
        // When the tester refuses to start, the screen is left unchanged.
        if (!Application.getSpeedTester().start(activity.lastLocation, this)) return;
        startButton.setVisibility(View.INVISIBLE);
        statusView.setText(R.string.speedtest_ping);
        // Clears the values of any previous test so that only this run's values appear.
        pingView.setText("");
        downloadView.setText("");
        uploadView.setText("");
        appsLayout.setVisibility(View.GONE);
        // Stays hidden until showApps lists the ratings for this run.
        appsLayout.setAlpha(0f);
        animateBubble(true);
        activity.onSpeedtestStarted();
    }

    @Override
    public void onProgress(SpeedTestState state, long latency, long download, long upload) {
        // Picks the label by enum order: a state before DL_PREPARING is the ping stage, one before
        // UL_PREPARING is download, and any later state is upload, so this relies on
        // SpeedTestState keeping that order.
        statusView.setText(state.ordinal() < SpeedTestState.DL_PREPARING.ordinal() ? R.string.speedtest_ping
                : state.ordinal() < SpeedTestState.UL_PREPARING.ordinal() ? R.string.speedtest_download : R.string.speedtest_upload);
        // Negative values are skipped, leaving the text already shown.
        if (latency >= 0) pingView.setText(getString(R.string.result_latency, latency));
        // Divided by 1000 before formatting; for example 25000 becomes 25.0.
        if (download >= 0) downloadView.setText(getString(R.string.result_download, download / 1000f));
        if (upload >= 0) uploadView.setText(getString(R.string.result_upload, upload / 1000f));
    }

    /** A saved test goes to the activity; a failed one shows the error and the start button again. */
    @Override
    public void onFinished(SpeedtestResult result) {
        animateBubble(false);
        // A null result is the failure case: the error label shows and the start button returns
        // for another try.
        if (result == null) {
            statusView.setText(R.string.speedtest_error);
            startButton.setVisibility(View.VISIBLE);
        } else if (getActivity() instanceof MainActivity) {
            statusView.setText(R.string.speedtest_done);
            showApps(result);
            ((MainActivity) getActivity()).onSpeedtestFinished(result);
        }
    }

    /** Lists each app of the performance config, in the order of its choices, with its rating for the result. */
    private void showApps(SpeedtestResult result) {
        appsLayout.removeAllViews();
        for (AppChoice choice : PerformanceConfig.buildChoices(getContext())) {
            // The app works out its tier for this result, and that tier picks the row's label and
            // background colour.
            Performance performance = choice.app.getPerformance(result);
            TextView row = new TextView(getContext());
            row.setText(getString(R.string.app_rating, choice.app.appName, getString(performance.labelRes)));
            row.setTextColor(getContext().getColor(R.color.white));
            row.setBackgroundColor(ColorResolver.INSTANCE.getColorForPerformance(performance));
            appsLayout.addView(row);
        }
        appsLayout.setVisibility(View.VISIBLE);
        // Restores the alpha that startTest set to zero.
        appsLayout.setAlpha(1f);
    }

    /** Starts the bubble rising over the tab, again and again, or stops and hides it. */
    public void animateBubble(boolean run) {
        if (bubbleAnimation != null) {
            // Cancels the previous run's animators, so two rises never move the bubble at once.
            for (ValueAnimator animator : bubbleAnimation.animators) animator.cancel();
        }
        // Returns to the start position, whether stopping or restarting.
        bubble.setTranslationY(0f);
        bubble.setVisibility(run ? View.VISIBLE : View.GONE);
        if (!run) return;
        bubbleAnimation = new BubbleAnimation(bubble, true);
        // Travels from 0 upward by the root view's height as read at this moment, so the rise
        // spans the tab as it is currently laid out.
        ValueAnimator rise = ValueAnimator.ofFloat(0f, -dialogContainer.getHeight());
        rise.setDuration(bubbleAnimation.lifetime);
        rise.setStartDelay(bubbleAnimation.startDelay);
        // Repeats until the next animateBubble call cancels it.
        rise.setRepeatCount(ValueAnimator.INFINITE);
        rise.addUpdateListener(animation -> bubble.setTranslationY((float) animation.getAnimatedValue()));
        bubbleAnimation.animators.add(rise);
        rise.start();
    }

    /** Shows how to start a test: forced, or else only the first time. */
    public void showTestStartDialog(boolean force) {
        // When not forced, the hint is skipped once its flag is set, which MonsterDialog.showHint
        // does the first time the hint is shown.
        showHint(force, "pref_monster_dialog_start", R.string.monster_start_title, R.string.monster_start_message);
    }

    public void showAppsDialog() {
        // Always forced, so this hint shows every time it is called.
        showHint(true, "pref_monster_dialog_apps", R.string.monster_apps_title, R.string.monster_apps_message);
    }

    private void showHint(boolean force, String flag, int titleRes, int messageRes) {
        // Without a view there is no container for the dialog, so no hint shows.
        if (dialogContainer == null) return;
        if (!force && PreferencesManager.getInstance().getPreferences().getBoolean(flag, false)) return;
        if (monsterDialog == null) {
            monsterDialog = new MonsterDialog(dialogContainer);
        }
        monsterDialog.showHint(flag, titleRes, messageRes);
    }
}
