/*
 * Inflates one reusable dialog into a given container and opens and closes it by visibility.
 * Callers set buttons, then call show; a button tap runs its listener and dismisses, and dismiss
 * hides both buttons again, so buttons must be set anew before each show. showHint combines these
 * steps for a one-button hint and records its preference flag.
 */
package meteor.test.and.grade.internet.connection.speed.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * The monster's dialog, laid over its container: a title, a message or content view, and up to
 * two buttons, each of which closes it.
 */
public class MonsterDialog {
    public final View view;
    public final TextView titleView;
    public final TextView messageView;
    public final FrameLayout contentView;
    public Button positiveButton;
    public Button negativeButton;

    public MonsterDialog(ViewGroup container) {
        // Inflated without attaching, so that it can be added to the container explicitly below.
        view = LayoutInflater.from(container.getContext()).inflate(R.layout.monster_dialog, container, false);
        titleView = view.findViewById(R.id.monsterDialogTitle);
        messageView = view.findViewById(R.id.monsterDialogMessage);
        contentView = view.findViewById(R.id.monsterDialogContent);
        positiveButton = view.findViewById(R.id.monsterDialogPositive);
        negativeButton = view.findViewById(R.id.monsterDialogNegative);
        container.addView(view);
        // A new dialog therefore starts hidden, with both buttons hidden and reset.
        dismiss();
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The dialog closes after the listener runs, and also when no listener was given.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    /** Shows the title with the message, or with the content view when one is given. */
    public void show(String title, String message, View content) {
        titleView.setText(title);
        messageView.setText(message);
        // An empty message hides its view; message must not be null, since isEmpty is called on
        // it.
        messageView.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
        // Clearing first keeps at most one content child per show.
        contentView.removeAllViews();
        if (content != null) {
            contentView.addView(content);
        }
        view.setVisibility(View.VISIBLE);
        // Raises it above the container's other children so it is not drawn beneath them.
        view.bringToFront();
    }

    /** Shows a hint with a got-it button and stores the hint's flag. */
    public void showHint(String flag, int titleRes, int messageRes) {
        setPositiveButton(view.getContext().getString(R.string.got_it), null);
        show(view.getContext().getString(titleRes), view.getContext().getString(messageRes), null);
        // The flag is stored as soon as the hint is shown, not when got-it is tapped.
        PreferencesManager.getInstance().getPreferences().edit().putBoolean(flag, true).apply();
    }

    public boolean isShowing() {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Closes it; its buttons are cleared for the next dialog. */
    public void dismiss() {
        view.setVisibility(View.GONE);
        contentView.removeAllViews();
        for (Button button : new Button[]{positiveButton, negativeButton}) {
            button.setVisibility(View.GONE);
            // Re-enables each button and restores the default background, in case a caller changed
            // them for its own dialog.
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector);
        }
    }
}
