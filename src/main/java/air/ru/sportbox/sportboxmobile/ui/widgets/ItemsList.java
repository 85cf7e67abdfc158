/*
 * Fills a vertical LinearLayout with one row per item, each made by the caller's ViewFactory, and
 * routes clicks back with the item attached. update makes one click listener per item and sets it
 * on the row and on every clickable descendant, so all of them report the same item.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A vertical, non-recycling list: each item's row is built by a ViewFactory. A click on the row,
 * or on any view its layout marks clickable, is reported with that view and the item, so the
 * listener can tell parts of the row apart by view id.
 */
public class ItemsList<T> extends LinearLayout {

    public interface ViewFactory<T> {
        View getView(T item);
    }

    public interface OnItemClickedListener<T> {
        void onItemClicked(View v, T data);
    }

    private OnItemClickedListener<T> mListener;

    public ItemsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickedListener(OnItemClickedListener<T> listener) {
        mListener = listener;
    }

    /**
     * Replaces all rows with one per item, in list order.
     */
    public void update(List<T> items, ViewFactory<T> factory) {
        removeAllViews();
        // A null items list throws here, after the old rows have already been removed.
        for (final T item : items) {
            View row = factory.getView(item);
            // The listener captures the item, but mListener is read only at click time, so a
            // listener set after update still receives the clicks.
            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClicked(v, item);
                    }
                }
            };
            row.setOnClickListener(click);
            setClickableChildren(row, click);
            addView(row);
        }
    }

    /**
     * Walks the whole subtree depth first. A clickable child gets the row's listener, and its own
     * children are still visited, so nested clickable views are reached too. A view made clickable
     * only after update gets no listener.
     */
    private static void setClickableChildren(View view, OnClickListener click) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.isClickable()) {
                    child.setOnClickListener(click);
                }
                setClickableChildren(child, click);
            }
        }
    }
}
