/*
 * Checks that DateUtils formats the parts of an API timestamp in the device's default time zone.
 * The default zone is set for the test and restored afterwards.
 */
package air.ru.sportbox.sportboxmobile.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void partsOfAnApiDateAreInTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Moscow is three hours ahead of UTC. So 23:30 UTC on the last day of a year becomes
            // 02:30 on the first day of the next, and every part, the year included, must show the
            // shifted value.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
            String late = "2026-12-31T23:30:00+0000";
            assertEquals("01-01-2027", DateUtils.getDate(late, false));
            assertEquals("01.01", DateUtils.getDateWithMonth(late, false));
            assertEquals("01", DateUtils.getNumberDate(late, false));
            assertEquals("2027", DateUtils.getYear(late, false));
            assertEquals("02:30", DateUtils.getTime(late, false));
            // A date alone is read as local midnight, with or without isOnlyDate.
            assertEquals("05-01-2027", DateUtils.getDate("2027-01-05", true));
            assertEquals("00:00", DateUtils.getTime("2027-01-05", false));
        } finally {
            // The default zone is JVM-wide, so it is restored in finally to keep it from leaking
            // into other tests even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
