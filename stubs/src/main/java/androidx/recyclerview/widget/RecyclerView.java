// Stand-in for AndroidX's RecyclerView: a vertical list (a LinearLayout) of the adapter's rows, rebuilt when its data changes.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    /** A row: its item view, its view type (always 0: one type) and its position. */
    public static class ViewHolder {
        public final View itemView;
        int itemViewType;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            // Rebuilds every row at once; AndroidX rebinds during the next layout pass.
            if (recyclerView != null) recyclerView.rebuild();
        }
    }

    private Adapter<ViewHolder> adapter;
    public final List<ViewHolder> holders = new ArrayList<>();
    public ItemTouchHelper touchHelper;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter<? extends ViewHolder> adapter) {
        this.adapter = (Adapter<ViewHolder>) adapter;
        // A null adapter fails here; AndroidX accepts null and empties the list.
        this.adapter.recyclerView = this;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        holders.clear();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row gets a new holder; AndroidX reuses holders from its recycled pool.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    public ViewHolder findHolderUnder(float x, float y) {
        for (ViewHolder holder : holders) {
            View v = holder.itemView;
            if (y >= v.getTop() && y < v.getBottom() && x >= v.getLeft() && x < v.getRight()) return holder;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchHelper != null && touchHelper.onTouch(this, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Takes the down too, so that the drag that follows comes here.
        return touchHelper != null && (touchHelper.onTouch(this, event) || event.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (touchHelper != null) touchHelper.onDraw(canvas, this);
    }
}
