/*
 * An ItemTouchHelper callback that draws a swipe-to-delete effect. As a row slides it fades out,
 * and a gray strip with a white bin icon fills the gap on its right. A finished swipe passes the
 * row's adapter position to SwipeAdapter.onItemSwiped, and clearView restores alpha and resets
 * SwipeViewHolder rows. Only rows of view type 0 are drawn in onChildDraw.
 */
package app.ui.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtils;

import meteor.test.and.grade.internet.connection.speed.R;

public class SwipeToDeleteCallback extends ItemTouchHelper.Callback {
    public final SwipeAdapter adapter;
    public Drawable icon;
    public Drawable background;
    public int iconMargin;
    public int swipeThreshold;

    public SwipeToDeleteCallback(SwipeAdapter adapter, Context context) {
        super();

        this.adapter = adapter;

        background = new ColorDrawable(ContextCompat.getColor(context, R.color.gray));
        icon = ContextCompat.getDrawable(context, R.drawable.ic_bin);
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // For example, a 1080 px screen gives a margin of 108 and a threshold of 216.
        iconMargin = (int) (ViewUtils.getScreenWidth() * 0.10);
        swipeThreshold = iconMargin * 2;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // onChildDraw changes alpha, so it is put back here; super.clearView resets the
        // translation.
        viewHolder.itemView.setAlpha(1f);

        if(viewHolder instanceof SwipeViewHolder)
            ((SwipeViewHolder) viewHolder).reset();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position can be RecyclerView.NO_POSITION if the row is already being removed.
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Other view types return before any translation or drawing, so they are not drawn moved
        // during a swipe.
        if (viewHolder.getItemViewType() != 0) {
            return;
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;

            // Alpha falls linearly with distance; for example, dX -540 on a 1080-wide row gives
            // 0.5.
            float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();

            viewHolder.itemView.setAlpha(alpha);
            // super.onChildDraw is not called in this branch, so the translation has to be set
            // here.
            viewHolder.itemView.setTranslationX(dX);

            // With a leftward swipe dX is negative, so the rectangle covers exactly the strip the
            // row has uncovered.
            background.setBounds(
                    itemView.getRight() + (int) dX,
                    itemView.getTop(),
                    itemView.getRight(),
                    itemView.getBottom()
            );

            background.draw(c);

            int itemHeight = itemView.getBottom() - itemView.getTop();
            int intrinsicWidth = icon.getIntrinsicWidth();
            int intrinsicHeight = icon.getIntrinsicHeight();
            // Resting place of the icon: iconMargin in from the row's right edge and centred
            // vertically.
            int left = itemView.getRight() - iconMargin - intrinsicWidth;
            int right = itemView.getRight() - iconMargin;
            int top = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
            int bottom = top + intrinsicHeight;

            // Until the swipe passes the threshold, the icon is shifted right by swipeThreshold +
            // dX so it slides in with the row. For example, threshold 216 and dX -100 give +116,
            // and from dX -216 on it stays at rest.
            if (dX > -swipeThreshold) {
                left = left + swipeThreshold + (int) dX;
                right = right + swipeThreshold + (int) dX;
            }

            icon.setBounds(left, top, right, bottom);
            icon.draw(c);
        } else {
            // Dragging and other states keep the default drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
