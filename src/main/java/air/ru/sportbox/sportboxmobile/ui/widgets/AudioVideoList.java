/*
 * Builds a vertical list of AudioVideoItem rows from an array of linked materials and relays their
 * taps. Each update discards the old rows and creates one new row per material, giving each its
 * index for striping. The list registers itself as every row's listener and passes the node id on
 * to its own weakly held listener.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.dao.LinkedMaterials;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class AudioVideoList extends LinearLayout implements
        AudioVideoItem.OnAudioVideoClickListener {

    public interface OnAudioVideoListClickListener {
        void onAudioVideoListClickListener(String item_id);
    }

    private WeakReference<OnAudioVideoListClickListener> mOnAudioVideoListClickListener;

    public AudioVideoList(Context context) {
        super(context);
        init();
    }

    public AudioVideoList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioVideoList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnAudioVideoListClickListener(OnAudioVideoListClickListener listener) {
        mOnAudioVideoListClickListener = new WeakReference<>(listener);
    }

    /**
     * The list fills its parent and is neither focusable nor clickable itself, so taps are handled
     * by the rows it contains.
     */
    public void init() {
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(false);

        // Converts 10 dp to pixels for the screen density and truncates the result; at density 2.0
        // this gives 20 px. The bottom padding stays 0.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(pixel, pixel, pixel, 0);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void update(LinkedMaterials[] materials) {
        reconstruct(materials);
    }

    /**
     * All existing rows are removed first, so repeated updates never stack rows; an empty array
     * leaves the list empty.
     */
    private void reconstruct(LinkedMaterials[] materials) {
        removeAllViews();
        for (int i = 0; i < materials.length; i++) {
            LinkedMaterials linkedMaterials = materials[i];
            AudioVideoItem item = new AudioVideoItem(getContext());
            // The loop index drives the stripes: with three materials, rows 0 and 2 get the grey
            // background and row 1 keeps the default.
            item.setBackgroundColor(i);
            item.setOnAudioVideoItemClickListener(AudioVideoList.this);
            item.setData(linkedMaterials);
            addView(item);
        }
    }

    @Override
    public void onAudioVideoClickListener(String item_id) {
        if (mOnAudioVideoListClickListener != null) {
            OnAudioVideoListClickListener clickListener = mOnAudioVideoListClickListener.get();
            if (clickListener != null) {
                clickListener.onAudioVideoListClickListener(item_id);
            }
        }
    }
}
