/*
 * Two static helpers. dpToPx rounds a density-scaled dp value to the nearest pixel.
 * stringToSeconds checks a time string against a pattern, then sums its colon-separated fields.
 */
package com.dralavo.adv.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions for the ad player: dp to pixels and VAST time strings to seconds.
 */
public class Utils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Whole seconds of a VAST time "HH:MM:SS" or "HH:MM:SS.mmm" (milliseconds are dropped), e.g.
     * "00:01:05.500" gives 65. Shorter forms "MM:SS" and "SS" are read the same way. A null or
     * malformed value gives 0.
     */
    public static int stringToSeconds(String time) {
        if (time == null || !time.trim().matches("(\\d{1,4}:){0,2}\\d{1,4}(\\.\\d*)?")) {
            return 0;
        }
        int seconds = 0;
        // Each field multiplies the running total by 60, so "1:30" gives 1*60+30 = 90. The
        // four-digit cap per field keeps even the largest match, 36,606,339, within int range.
        for (String part : time.trim().split("\\.")[0].split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        return seconds;
    }
}
