/*
 * Re-arms the event notification alarms saved in the app preferences whenever it receives a
 * broadcast. Each saved entry whose event time is still ahead gets a wake-up alarm. That alarm
 * sends the entry's stored action with the id, title and description extras that AlarmReceiver
 * reads. Entries whose time has passed are removed from preferences instead.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class OnBootReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        long curTime = System.currentTimeMillis();

        final PrefUtils prefUtils = SportboxApplication.getInstance().getPreferences();

        ArrayList<Notification> notifications = prefUtils.getNotifications();
            for(int i = 0; i<notifications.size(); i++){
                // An event time equal to now counts as past, and the entry is removed.
                if(notifications.get(i).getEventTimeMs() > curTime){

                    Intent notificationIntent = new Intent(notifications.get(i).getAction());
                    notificationIntent.putExtra(AlarmReceiver.EVENT_ID, notifications.get(i).getId());
                    notificationIntent.putExtra(AlarmReceiver.EVENT_TITLE, notifications.get(i).getTitle());
                    notificationIntent.putExtra(AlarmReceiver.EVENT_DESCRIPTION, notifications.get(i).getDescription());

                    int notificationId = 0;
                    try {
                        // A numeric id becomes the request code; any other id uses 0.
                        notificationId = Integer.parseInt(notifications.get(i).getId());
                    } catch (NumberFormatException ex) {
                        notificationId = 0;
                    }

                    PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP fires at the wall-clock event time even while the device is
                    // asleep.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, notifications.get(i).getEventTimeMs(), alarmPendingIntent);

                }else{
                    prefUtils.removeNotification(notifications.get(i).getId());
                }
            }
    }
}
