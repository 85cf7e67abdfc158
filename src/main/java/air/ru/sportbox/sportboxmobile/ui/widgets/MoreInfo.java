/*
 * A text view that registers itself as its own click listener and forwards each tap to an
 * OnClickMoreInfo set by the screen, ignoring taps while none is set.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A "more on the site" row: its text is set by the screen and a tap is reported to
 * OnClickMoreInfo, which opens the page.
 */
public class MoreInfo extends TextView implements View.OnClickListener {

    public interface OnClickMoreInfo {
        void onClickMoreInfo();
    }

    private OnClickMoreInfo mListener;

    public MoreInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnClickListener call on this view would replace this forwarding and cut off
        // OnClickMoreInfo.
        setOnClickListener(this);
    }

    public void setOnMoreClickListener(OnClickMoreInfo listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClickMoreInfo();
        }
    }
}
