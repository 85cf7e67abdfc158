/*
 * Checks how Material formats its timestamp: the offset written in the string is honoured, the
 * instant is shown in the default zone and locale, and a string that cannot be parsed gives an
 * empty result.
 */
package air.ru.sportbox.sportboxmobile.dao;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

    /**
     * Builds a bare Material with only the timestamp set and returns what getDate produces with
     * the test application as context.
     */
    private static String date(String timeStamp) {
        Material material = new Material();
        material.setTimeStamp(timeStamp);
        return material.getDate(RuntimeEnvironment.getApplication());
    }

    @Test
    public void dateIsShownInTheDeviceZoneAndLanguage() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // Moscow and ru-RU are fixed so the expected strings do not depend on the machine;
            // these are JVM-wide defaults, so the finally block restores both.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
            Locale.setDefault(new Locale("ru", "RU"));
            assertEquals("5 января 2027, 19:00", date("2027-01-05T19:00:00+0300"));
            // 23:30 UTC on 31 December plus the three-hour Moscow offset is 02:30 on 1 January, so
            // the day, month and year all roll over.
            assertEquals("1 января 2027, 02:30", date("2026-12-31T23:30:00+0000"));
            // Without the T separator and the offset the string does not parse, and getDate
            // returns "" instead of throwing.
            assertEquals("", date("2027-01-05 19:00"));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
