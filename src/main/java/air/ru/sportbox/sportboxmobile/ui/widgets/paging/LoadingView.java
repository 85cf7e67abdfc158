/*
 * A footer view built entirely in code: a LinearLayout that centres one default ProgressBar, with
 * 10dp of padding on every side converted to pixels for the screen density.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets.paging;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Footer of PagingListView shown while the next page loads: a centred spinning progress bar.
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context));
    }
}
