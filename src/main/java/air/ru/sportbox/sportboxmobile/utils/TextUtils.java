/*
 * Small text helpers: builds absolute URLs from relative paths, formats a team's location line,
 * and reads a tournament's rubric id as a number with a fixed fallback.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.Tournament;

public class TextUtils {

    private static final String TAG = TextUtils.class.getSimpleName();

    /**
     * Prepends a fixed http host. The path must begin with "/" for the result to be well formed.
     */
    public static String getSportBoxUrl(String url)
    {
        return "http://news.sportbox.ru" + url;
    }

    /**
     * Example: country and city give "Country, City", a city alone "City". Both empty gives "".
     */
    public static String getCountryName(Team t) {
        StringBuilder b = new StringBuilder();

        String country = t.getCountryName();

        if(!android.text.TextUtils.isEmpty(country)) {
            b.append(country);
        }

        String city = t.getCityName();
        if(!android.text.TextUtils.isEmpty(city)) {
            if (b.length() > 0) {
                b.append(", ");
            }
            b.append(city);
        }

        return b.toString();
    }


    /**
     * Any parse failure keeps the fallback 7212, whether the id is null, empty or not a number.
     * For example, "15" gives 15 and "abc" gives 7212.
     */
    public static int getRubricId(Tournament t) {

        String rubricId = t.getRubricId();
        int category = 7212;

        try {
            category = Integer.parseInt(rubricId);
        } catch (Exception e) {
            // Nothing will happen
        }

        return category;
    }
}
