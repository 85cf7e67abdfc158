/*
 * Small view helpers: switches a tab-like layout between its enabled and disabled look, and
 * converts density-independent pixels into device pixels.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.R;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class UIUtils {

    private UIUtils() {}
    /**
     * Enabling sets the selector background. Disabling sets the plain tab drawable, so the two
     * states differ both in behaviour and in look.
     */
    public static void changeButtonState(RelativeLayout button, boolean enabled) {
        if(enabled){
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.tab_bg_selector);
        } else {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.tab);
        }
    }

    /**
     * applyDimension multiplies dp by the display density, and the result is rounded to the
     * nearest pixel. For example, 16 dp at density 2.0 gives 32 px.
     */
    public static int dpToPx(int dp, Context context)
    {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics()));
    }

}
