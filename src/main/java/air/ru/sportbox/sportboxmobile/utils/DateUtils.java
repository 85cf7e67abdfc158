/*
 * Formats date strings from the API into display pieces: the day, a short or full month name,
 * day.month, the year, the time, or day-month-year. Every getter first turns the string into
 * milliseconds through getTimeMilliseconds and then formats that instant with its own pattern.
 * Formatting uses the device's default locale and time zone, so month names follow the locale. The
 * isOnlyDate flag picks which input pattern is tried first.
 */
package air.ru.sportbox.sportboxmobile.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers for converting API date strings into display formats
 */
public class DateUtils {


    public static final String TAG = DateUtils.class.getSimpleName();
    /**
     * Full timestamp input, with a numeric zone offset after the seconds.
     */
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String DAY_MONTH = "dd.MM";
    private static final String MONTH = "MMM";
    private static final String YEAR = "yyyy";
    private static final String DAY = "dd";
    private static final String TIME = "HH:mm";
    private static final String FORMAT_ONLY_DATE = "yyyy-MM-dd";
    private static final String FORMAT_DATE = "dd-MM-yyyy";
    /**
     * Log message used for every parse failure in this class.
     */
    private static final String REASON_DATE_CONVERSION = "DATE_CONVERSION";
    private static final String FULLMONTH = "MMMM";


    /**
     * Example: "2015-06-01" with isOnlyDate true gives "01"; for the same input getDateWithMonth
     * gives "01.06" and getDate gives "01-06-2015".
     */
    public static String getNumberDate(String date, boolean isOnlyDate) {
        String result;
        try {
            result = new SimpleDateFormat(DAY).format(new Date(getTimeMilliseconds(date, isOnlyDate)));
        } catch (ParseException e) {
            Log.e(TAG, REASON_DATE_CONVERSION, e);
            result = "";
        }
        return result;
    }

    public static String getMonth(String date, boolean isOnlyDate) {
        String result;
        try {
            result = new SimpleDateFormat(MONTH).format(new Date(getTimeMilliseconds(date, isOnlyDate)));
        } catch (ParseException e) {
            Log.e(TAG, REASON_DATE_CONVERSION, e);
            result = "";
        }
        return result;
    }

    public static String getFullMonth(String date, boolean isOnlyDate) {
        String result;
        try {
            result = new SimpleDateFormat(FULLMONTH).format(new Date(getTimeMilliseconds(date, isOnlyDate)));
        } catch (ParseException e) {
            Log.e(TAG, REASON_DATE_CONVERSION, e);
            result = "";
        }
        return result;
    }

    public static String getDateWithMonth(String date, boolean isOnlyDate) {
        String result;
        try {
            result = new SimpleDateFormat(DAY_MONTH).format(new Date(getTimeMilliseconds(date, isOnlyDate)));
        } catch (ParseException e) {
            Log.e(TAG, REASON_DATE_CONVERSION, e);
            result = "";
        }
        return result;
    }

    public static String getYear(String date, boolean isOnlyDate) {
        String result;
        try {
            result = new SimpleDateFormat(YEAR).format(new Date(getTimeMilliseconds(date, isOnlyDate)));
        } catch (ParseException e) {
            Log.e(TAG, REASON_DATE_CONVERSION, e);
            result = "";
        }
        return result;
    }

    public static String getTime(String date, boolean isOnlyDate) {
        String result;
        try {
            result = new SimpleDateFormat(TIME).format(new Date(getTimeMilliseconds(date, isOnlyDate)));
        } catch (ParseException e) {
            Log.e(TAG, REASON_DATE_CONVERSION, e);
            result = "";
        }
        return result;
    }
    public static String getDate(String date, boolean isOnlyDate) {
        String result;
        try {
            result = new SimpleDateFormat(FORMAT_DATE).format(new Date(getTimeMilliseconds(date, isOnlyDate)));
        } catch (ParseException e) {
            Log.e(TAG, REASON_DATE_CONVERSION, e);
            result = "";
        }
        return result;
    }

    /**
     * Returns epoch milliseconds for the string and does not fail on a malformed one. The pattern
     * chosen by isOnlyDate is tried first, then the date-only pattern, and if both fail the
     * current time is returned.
     */
    public static long getTimeMilliseconds(String date, boolean isOnlyDate) throws ParseException {
        Date dateCurrent;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT);
        SimpleDateFormat simpleDateOnlyFormat = new SimpleDateFormat(FORMAT_ONLY_DATE);

        try {
            if (isOnlyDate) {
                dateCurrent = simpleDateOnlyFormat.parse(date);
            } else {
                dateCurrent = simpleDateFormat.parse(date);
            }
        } catch (ParseException e) {
            // Fall back to the date-only format, then to the current time
            try {
                // Parsing reads only the leading "yyyy-MM-dd" and ignores trailing text. A full
                // timestamp such as "2015-06-01T18:30:00+0300" therefore still yields midnight of
                // that day in the default time zone, dropping the time and the offset.
                dateCurrent = simpleDateOnlyFormat.parse(date);
            } catch (ParseException ex) {
                // The logged exception is the first failure, from the pattern chosen by
                // isOnlyDate.
                Log.e(TAG, REASON_DATE_CONVERSION, e);
                // Falling back to now means a malformed date is displayed as the current date and
                // time.
                return new Date().getTime();
            }
        }
        return dateCurrent.getTime();

    }

}
