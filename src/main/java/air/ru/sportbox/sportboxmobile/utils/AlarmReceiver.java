/*
 * Turns a scheduled event alarm into a status-bar notification that opens either the game screen
 * or the video player. When the broadcast carries one of the two event actions, the receiver reads
 * the event id, title and description from its extras, drops the saved entry for that event from
 * the app preferences, and derives a notification id from the event id. It then builds a
 * two-activity stack with the splash screen under the target screen. Finally it posts a
 * notification that launches that stack when tapped.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.ui.activities.GameActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.SplashActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.VideoPlayerActivity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String TAG = AlarmReceiver.class.getSimpleName();

    public static final String EVENT_ID = TAG + ".EVENT_ID";
    public static final String EVENT_TITLE = TAG + ".EVENT_TITLE";
    public static final String EVENT_DESCRIPTION = TAG + ".EVENT_DESCRIPTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so nothing happens unless the intent matches one of the two
        // event actions.
        String intentAction = intent.getAction();
        if ("android.intent.action.NOTIFY_FOR_EVENT_GAME".equals(intentAction)
                || "android.intent.action.NOTIFY_FOR_EVENT_BROADCAST".equals(intentAction)) {
            Bundle args = intent.getExtras();
            String eventId = args.getString(EVENT_ID);
            String eventTitle = args.getString(EVENT_TITLE, "");
            String eventDescription = args.getString(EVENT_DESCRIPTION, "");

            // The alarm has fired, so its saved entry is removed; that keeps the saved list to
            // alarms that are still pending.
            SportboxApplication.getInstance().getPreferences().removeNotification(eventId);
            // A numeric id such as "4512" is used directly, so posting again for the same event
            // replaces its notification; a non-numeric id gets a random value from 0 to 999.
            int notificationId = 0;
            try {
                notificationId = Integer.parseInt(eventId);
            } catch (NumberFormatException ex) {
                notificationId = new Random().nextInt(1000);
            }

            Intent directionIntent = null;

            if ("android.intent.action.NOTIFY_FOR_EVENT_BROADCAST".equals(intentAction)) {
                // Send to Video Activity
                directionIntent = new Intent(context, VideoPlayerActivity.class);
                // The video player receives every extra the alarm carried, not only the id.
                Bundle argsForSend = intent.getExtras();
                directionIntent.putExtras(argsForSend);
            } else {
                //Send To Game Acitvity
                directionIntent = new Intent(context, GameActivity.class);
                directionIntent.putExtra(GameActivity.GAME_ID_VALUE, eventId);
            }

            //Build Back Stack
            Intent backIntent = new Intent(context, SplashActivity.class);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The splash intent is first in the array, so it sits under the target screen and
            // pressing back from the target lands on the splash. The notification id doubles as
            // the request code, which keeps the pending intents for different events apart.
            PendingIntent launchEventActivityPending = PendingIntent.getActivities(context, notificationId,
                    new Intent[]{backIntent, directionIntent}, Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.notif_icon)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.notif_list_icon))
                            .setSound(alarmSound)
                            .setContentTitle(eventTitle)
                            .setContentText(eventDescription)
                            .setAutoCancel(true);
            builder.setContentIntent(launchEventActivityPending);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
