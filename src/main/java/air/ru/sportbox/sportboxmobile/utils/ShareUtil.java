/*
 * Shows a share dialog for a URL, built from the dialog_share layout. It has buttons that launch
 * share activities, a button that copies the URL to the clipboard, and a close button. init wraps
 * the Activity that hosts the dialog and later receives the launched activities' results. Each
 * share call builds a new dialog and stores it in the dialog field, which every click listener
 * uses to dismiss it.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.ui.activities.ShareActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.ShareOnTwitterActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class ShareUtil {

    private Activity context;
    /**
     * Reassigned on each share call. The listeners read the field when clicked, so they dismiss
     * the most recent dialog.
     */
    private AlertDialog dialog;

    private ShareUtil(Activity context) {
        this.context = context;
    }

    public static ShareUtil init(Activity context) {
        return new ShareUtil(context);
    }

    public void share(final String url) {
        // Above API level 14, this lifts all StrictMode thread checks for the calling thread for
        // the rest of its life, not only for this dialog.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.share_on_social_networks));

        RelativeLayout view = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.dialog_share, null);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);

        dialogBuilder.setNegativeButton(context.getString(R.string.close_share_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created before the button listeners are attached. The negative-button
        // listener runs only after a click, by which time the field is set.
        dialog = dialogBuilder.create();
        ImageButton facebookButton = (ImageButton) view.findViewById(R.id.share_on_facebook);
        ImageButton vkontakteButton = (ImageButton) view.findViewById(R.id.share_on_vkontakte);
        ImageButton twitterButton = (ImageButton) view.findViewById(R.id.share_on_twitter);
        Button copyButton = (Button) view.findViewById(R.id.copy_to_clipboard);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Facebook button passes 1 and the VKontakte button passes 2. ShareActivity
                // reads that value from the SOCIAL_NETWORK extra.
                shareOn(url, 1);
                dialog.dismiss();
            }
        });

        vkontakteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOn(url, 2);
                dialog.dismiss();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTwitter(url);
                dialog.dismiss();
            }
        });

        // Copying does not dismiss the dialog. The toast uses the application context rather than
        // the Activity.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("url", url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance().getResources().getString(R.string.msg_copied), Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Passes the network number and the URL as extras. It starts the activity for a result with
     * request code 101, so the result comes back to the host Activity's onActivityResult.
     */
    private void shareOn(String url, int socialNetwork) {
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle args = new Bundle();
        args.putInt("SOCIAL_NETWORK", socialNetwork);
        args.putString("URL_SOCIAL_SHARE", url);

        intent.putExtras(args);

        context.startActivityForResult(intent, 101);
    }

    /**
     * Uses the same URL extra key and request code as shareOn, but starts the separate Twitter
     * activity and passes no network number.
     */
    private void shareOnTwitter(String url) {
        Intent intent = new Intent(context, ShareOnTwitterActivity.class);
        Bundle args = new Bundle();
        args.putString("URL_SOCIAL_SHARE", url);

        intent.putExtras(args);

        context.startActivityForResult(intent, 101);
    }
}
