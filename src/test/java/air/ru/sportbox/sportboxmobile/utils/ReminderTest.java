/*
 * Tests game reminders. Tapping watch on a game card stores a Notification in the app's
 * preferences and schedules an AlarmManager alarm at the game's start. The alarm posts a system
 * notification that opens the game through the splash screen. A boot broadcast reschedules only
 * the reminders still in the future. Stored reminders and scheduled alarms are read back through
 * the helpers below.
 */
package air.ru.sportbox.sportboxmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.GameProfile;
import air.ru.sportbox.sportboxmobile.dao.Notification;
import air.ru.sportbox.sportboxmobile.ui.activities.GameActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.GameActivityTest;
import air.ru.sportbox.sportboxmobile.ui.activities.SplashActivity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * JUnit creates a new instance per test, so these fields refer to that test's application and
     * alarm service.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AlarmManager mAlarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);

    /**
     * Parses the game's date, which ends in a numeric offset such as +0300, into epoch
     * milliseconds, the unit of alarm trigger times.
     */
    private static long start(Game game) {
        return OffsetDateTime.parse(game.getDate(), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")).toInstant().toEpochMilli();
    }

    /**
     * The participant's team id string is parsed as the key into the profile's team map, so it
     * must be numeric.
     */
    private static String name(GameProfile profile, int participant) {
        return profile.getTeams().get(Integer.parseInt(profile.getGame().getParticipants()[participant].getTeamId())).getName();
    }

    private List<Notification> stored() {
        return SportboxApplication.getInstance().getPreferences().getNotifications();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(mAlarms).getScheduledAlarms();
    }

    @Test
    public void announcedGameReminderSetsAnAlarmWhoseNotificationOpensTheGame() throws Exception {
        GameActivity card = GameActivityTest.open("101018").get();
        GameProfile expected = AppRun.fetch("game?game_id=101018", GameProfile.class);
        View watch = card.findViewById(R.id.action_watch);
        watch.performClick();
        assertEquals(card.getString(R.string.event_notification_set_up), ShadowToast.getTextOfLatestToast());
        // The reminder is stored under the game id, and its single alarm fires at the game's
        // start.
        assertEquals("101018", stored().get(0).getId());
        assertEquals(1, alarms().size());
        assertEquals(start(expected.getGame()), alarms().get(0).triggerAtTime);
        // A second tap removes both the stored reminder and the alarm. A third tap sets them again
        // for the firing below.
        watch.performClick();
        assertTrue(stored().isEmpty() && alarms().isEmpty());
        watch.performClick();

        // Firing the alarm and idling the main looper runs the receiver. The receiver removes the
        // stored reminder and posts a notification whose id is the game id.
        shadowOf(mAlarms).fireAlarm(alarms().get(0));
        ShadowLooper.idleMainLooper();
        assertTrue(stored().isEmpty());
        android.app.Notification posted = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(101018);
        assertEquals(expected.getTournaments().get(101).getFullName(), shadowOf(posted).getContentTitle());
        assertEquals(name(expected, 0) + " : " + name(expected, 1), shadowOf(posted).getContentText());
        // The pending intent holds a back stack: the splash screen first, then the game card with
        // the id extra, so the game opens through the app's normal start.
        Intent[] opens = shadowOf(posted.contentIntent).getSavedIntents();
        assertEquals(SplashActivity.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(GameActivity.class.getName(), opens[1].getComponent().getClassName());
        assertEquals("101018", opens[1].getStringExtra(GameActivity.GAME_ID_VALUE));
    }

    @Test
    public void duplicateSubscriptionKeepsOneReminderAndBootSetsOnlyFutureOnesAgain() throws Exception {
        // Two cards of one game both offer the unchecked item.
        GameActivity card = GameActivityTest.open("101018").get();
        // Selecting the item twice on one card, as two cards would, must not add a second reminder
        // or alarm.
        card.onOptionsItemSelected(new RoboMenuItem(R.id.action_watch));
        card.onOptionsItemSelected(new RoboMenuItem(R.id.action_watch));
        assertEquals(1, stored().size());
        assertEquals(1, alarms().size());

        // A reboot loses the alarms. The receiver reads the wall clock, so the stored times are set
        // around it: one game is still ahead, another began while the phone was off.
        mAlarms.cancel(alarms().get(0).operation);
        Notification ahead = stored().get(0);
        long now = System.currentTimeMillis(), later = now + 24 * 3600 * 1000;
        PrefUtils prefs = SportboxApplication.getInstance().getPreferences();
        // Reminders are replaced rather than edited: removed by id, then added back with a new
        // time. One is set a day ahead, and another under a second id is set an hour in the past.
        prefs.removeNotification(ahead.getId());
        prefs.addNotification(new Notification(ahead.getId(), ahead.getAction(), ahead.getTitle(), ahead.getDescription(), later));
        prefs.addNotification(new Notification("101016", ahead.getAction(), ahead.getTitle(), "", now - 3600 * 1000));
        // The boot handling completes asynchronously, so the test waits until the past reminder
        // has been dropped.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.waitFor(() -> stored().size() == 1);
        assertEquals("101018", stored().get(0).getId());
        assertEquals(1, alarms().size());
        // Only the future reminder is rescheduled, at its stored time, and its pending intent
        // carries the game id.
        assertEquals(later, alarms().get(0).triggerAtTime);
        assertEquals("101018", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra(AlarmReceiver.EVENT_ID));
    }
}
