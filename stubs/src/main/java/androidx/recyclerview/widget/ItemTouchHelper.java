// Stand-in for AndroidX's ItemTouchHelper: swipes a RecyclerView's rows sideways, drawing through its callback; past half the width the row is swiped.
package androidx.recyclerview.widget;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ItemTouchHelper {
    public static final int LEFT = 4;
    public static final int ACTION_STATE_SWIPE = 1;

    public abstract static class Callback {
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0f);
        }

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
        }

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
    }

    private final Callback callback;
    private RecyclerView.ViewHolder swiping;
    private float downX;
    private float dX;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.touchHelper = this;
    }

    /** Follows a leftward drag on a row; true while a row is being swiped. */
    public boolean onTouch(RecyclerView recyclerView, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = recyclerView.findHolderUnder(event.getX(), event.getY());
                downX = event.getX();
                dX = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swiping == null) return false;
                // Only leftward drags count; AndroidX swipes in whichever directions the
                // callback's movement flags allow.
                dX = Math.min(0f, event.getX() - downX);
                recyclerView.invalidate();
                return -dX > ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping == null) return false;
                RecyclerView.ViewHolder holder = swiping;
                boolean swiped = event.getActionMasked() == MotionEvent.ACTION_UP
                        && -dX >= holder.itemView.getWidth() / 2f;
                swiping = null;
                callback.clearView(recyclerView, holder);
                if (swiped) callback.onSwiped(holder, LEFT);
                return true;
            default:
                return false;
        }
    }

    public void onDraw(Canvas canvas, RecyclerView recyclerView) {
        if (swiping != null) {
            callback.onChildDraw(canvas, recyclerView, swiping, dX, 0f, ACTION_STATE_SWIPE, true);
        }
    }
}
