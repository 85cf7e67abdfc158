package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * AlarmManager alarms do not survive a reboot, so stored notifications are scheduled again from
 * preferences.
 */
public class OnBootReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        long curTime = System.currentTimeMillis();

        final PrefUtils prefUtils = SportboxApplication.getInstance().getPreferences();

        ArrayList<Notification> mNotificationArray = prefUtils.getNotifications();
            for(int i = 0; i<mNotificationArray.size(); i++){
                // Only events still in the future are rescheduled; past ones are removed from
                // storage.
                if(mNotificationArray.get(i).getEventTimeMs() > curTime){

                    // The stored action must be one that AlarmReceiver handles, or the alarm fires
                    // without posting anything.
                    Intent notificationIntent = new Intent(mNotificationArray.get(i).getAction());
                    notificationIntent.putExtra(AlarmReceiver.EVENT_ID, mNotificationArray.get(i).getId());
                    notificationIntent.putExtra(AlarmReceiver.EVENT_TITLE, mNotificationArray.get(i).getTitle());
                    notificationIntent.putExtra(AlarmReceiver.EVENT_DESCRIPTION, mNotificationArray.get(i).getDescription());

                    int noficationId = 0;
                    try {
                        noficationId = Integer.parseInt(mNotificationArray.get(i).getId());
                    } catch (NumberFormatException ex) {
                        // All non-numeric ids use request code 0. PendingIntent matching ignores
                        // extras, so for the same action they resolve to one shared PendingIntent.
                        noficationId = 0;
                    }

                    PendingIntent mAlarmPendingIntent = PendingIntent.getBroadcast(context, noficationId, notificationIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, mNotificationArray.get(i).getEventTimeMs(), mAlarmPendingIntent);

                }else{
                    prefUtils.removeNotification(mNotificationArray.get(i).getId());
                }
            }
    }
}
