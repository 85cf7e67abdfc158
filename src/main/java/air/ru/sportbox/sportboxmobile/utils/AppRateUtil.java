/*
 * Decides when to ask the user to rate the app and records the answer in a private preferences
 * file. Each launch reported through appLaunched bumps a launch counter and, on the first launch,
 * stamps its time. Once there have been at least seven launches and three days have passed since
 * that stamp, the rating dialog opens with the same preferences editor, so its buttons can record
 * the outcome. Either the "already rated" or the "don't show again" flag stops all further
 * counting and prompting. performAppRateAction and isAppRated expose the same store link and rated
 * flag outside the launch flow, for example to the menu.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class AppRateUtil {
    private final static String PREF = "sb_apprater";

    /**
     * Read when the class is first loaded, so the application instance must already exist by then.
     */
    private final static String APP_PNAME = SportboxApplication.getInstance().getApplicationContext().getPackageName();

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    private static final String TAG_FIRSTLAUNCH_DATE = "date_firstlaunch";
    private static final String TAG_LAUNCH_COUNT = "launch_count";
    private static final String TAG_DONT_SHOW = "dontshowagain";
    private static final String TAG_ALREADY_RATED = "alreadyrated";


    public static void appLaunched(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Once either flag is set, the method returns before touching any counter.
        if (prefs.getBoolean(AppRateUtil.TAG_DONT_SHOW, false) || prefs.getBoolean(AppRateUtil.TAG_ALREADY_RATED, false))
            return;

        SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong(TAG_LAUNCH_COUNT, 0) + 1;
        editor.putLong(TAG_LAUNCH_COUNT, launchCount);

        // Zero means no launch has been recorded yet, so this launch becomes the first.
        Long firstLaunchDate = prefs.getLong(TAG_FIRSTLAUNCH_DATE, 0);
        if (firstLaunchDate == 0) {
            firstLaunchDate = System.currentTimeMillis();
            editor.putLong(TAG_FIRSTLAUNCH_DATE, firstLaunchDate);
        }

        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            // The wait is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. Example: a stored count of 6
            // becomes 7 here, and with a first launch four days ago both checks pass and the
            // dialog opens.
            if (System.currentTimeMillis() >= firstLaunchDate + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, editor);
            }
        }

        // The dialog does not block, so this commit writes the new count and date right away; the
        // button handlers commit their own changes later through the same editor.
        editor.commit();
    }

    /**
     * With a null editor the buttons only open the store or close the dialog, and nothing is
     * recorded. The buttons are looked up after show() because the custom view's children exist
     * only once the dialog is displayed.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        RateDialogBuilder dialogBuilder = new RateDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.rate_header))
                .setTitleColor(context.getResources().getColor(R.color.bg_nav_drawer_divider))
                .setDividerColor(context.getResources().getColor(R.color.bg_nav_drawer_divider))
                .setMessage(context.getResources().getString(R.string.rate_message))
                .setCustomView(R.layout.view_rate_buttons, context)
                .setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));


        final AlertDialog rateDialog = dialogBuilder.show();

        View rateButton = rateDialog.findViewById(R.id.btn_rate_ok);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + APP_PNAME)));
                if (editor != null) {
                    editor.putBoolean(TAG_ALREADY_RATED, true);
                    editor.commit();
                }
                rateDialog.dismiss();
            }
        });

        View notNowButton = rateDialog.findViewById(R.id.btn_rate_notnow);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // Only the first-launch stamp is reset, not the launch count, so the next
                    // prompt comes on the first launch at least three days after this tap.
                    Long firstLaunchDate = System.currentTimeMillis();
                    editor.putLong(TAG_FIRSTLAUNCH_DATE, firstLaunchDate);
                    editor.commit();
                }
                rateDialog.dismiss();
            }
        });

        View neverButton = rateDialog.findViewById(R.id.btn_rate_never);
        neverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean(TAG_DONT_SHOW, true);
                    editor.commit();
                }
                rateDialog.dismiss();
            }
        });
    }


    public static boolean isAppRated(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return prefs.getBoolean(TAG_ALREADY_RATED, false);
    }

    private static void setAppRated(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putBoolean(AppRateUtil.TAG_ALREADY_RATED, true);
            editor.commit();
        }
    }

    /**
     * Opens the store page only while the rated flag is unset, then sets it. That also stops the
     * launch prompts and lets MenuUtils disable the rate item.
     */
    public static void performAppRateAction(Activity activity) {
        if (!isAppRated(activity)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + SportboxApplication.getInstance().getApplicationContext().getPackageName())));
            setAppRated(activity);
        }
    }

}
