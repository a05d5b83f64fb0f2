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
    /** A row: its item view a_4, its view type f (always 0: one type) and its position. */
    public static class d0 {
        public final View a_4;
        public int f;
        int position = -1;

        public d0(View itemView) {
            this.a_4 = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends d0> {
        private RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.rebuild();
        }
    }

    private Adapter<d0> adapter;
    public final List<d0> holders = new ArrayList<>();
    public ItemTouchHelper touchHelper;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter<? extends d0> adapter) {
        this.adapter = (Adapter<d0>) adapter;
        this.adapter.recyclerView = this;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        holders.clear();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            d0 holder = adapter.onCreateViewHolder(this, 0);
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            addView(holder.a_4);
        }
    }

    public d0 findHolderUnder(float x, float y) {
        for (d0 holder : holders) {
            View v = holder.a_4;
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
