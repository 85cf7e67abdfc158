/*
 * Formats a player's weight and height for display by adding a localized unit after the value. It
 * shows "N/A" when the value is null or empty.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Player;

public class PlayerUtils {

    public static String getWeight(Player p) {
        String weight = p.getWeight();
        // For example, "80" becomes "80", a space, then the localized kilo string.
        return (!android.text.TextUtils.isEmpty(weight)) ?
                (weight + " " + SportboxApplication.getInstance().getString(R.string.kilo))
                : "N/A";
    }

    public static String getHeight(Player p){
        String height = p.getHeight();
        return (!android.text.TextUtils.isEmpty(height)) ?
                (height + " " + SportboxApplication.getInstance().getString(R.string.centi))
                : "N/A";
    }

}
