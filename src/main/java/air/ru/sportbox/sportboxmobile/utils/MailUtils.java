/*
 * Builds a mailto ACTION_SENDTO intent whose subject and body come from string resources, and
 * shows it through a chooser titled with the support menu label.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class MailUtils {

    /**
     * Opens a mail app with a letter to the support address. The body starts with the device
     * model and Android version.
     */
    public static void sendMailToSupport(Activity activity) {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", activity.getString(R.string.support_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT,
                activity.getString(R.string.support_mail_body, Build.MODEL, Build.VERSION.RELEASE));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_support)));
    }
}
