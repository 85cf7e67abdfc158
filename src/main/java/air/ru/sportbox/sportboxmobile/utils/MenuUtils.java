/*
 * Enables the rate item in a menu unless the app is already marked as rated, using the flag stored
 * by AppRateUtil. A null or empty menu, or one without that item, is left unchanged.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.R;

import android.content.Context;
import android.view.Menu;

public class MenuUtils {

    public static void setRateActionStatus(Context context, Menu menu) {
        if ((menu != null) && (menu.size() != 0)) {
            int rateActionIndex = -1;
            // Only the first item with the rate id is updated.
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.action_rate) {
                    rateActionIndex = i;
                    break;
                }
            }
            if (rateActionIndex > -1) {
                if (AppRateUtil.isAppRated(context)) {
                    menu.getItem(rateActionIndex).setEnabled(false);
                } else {
                    menu.getItem(rateActionIndex).setEnabled(true);
                }
            }
        }
    }
}
