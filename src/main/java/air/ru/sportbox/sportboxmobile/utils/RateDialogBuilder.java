/*
 * Inflates dialog_rate once per builder and sends the title, message and icon setters to views
 * inside it instead of the dialog's own views, so the whole dialog body is this one layout. The
 * colour setters and setCustomView also write into that layout. Each setter returns this builder,
 * so calls chain before show().
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.R;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * AlertDialog builder with its own header (icon, coloured title and divider) above the message
 * and a custom view. The caller finds the custom view's buttons in the dialog that show() returns.
 */
public class RateDialogBuilder extends AlertDialog.Builder {

    private final View mDialogView;
    private final TextView mTitle;
    private final TextView mMessage;
    private final ImageView mIcon;

    public RateDialogBuilder(Context context) {
        super(context);
        // The layout is inflated without a parent; setView hands it to AlertDialog, which attaches
        // it when the dialog is created.
        mDialogView = View.inflate(context, R.layout.dialog_rate, null);
        mTitle = (TextView) mDialogView.findViewById(R.id.rate_dialog_title);
        mMessage = (TextView) mDialogView.findViewById(R.id.rate_dialog_message);
        mIcon = (ImageView) mDialogView.findViewById(R.id.rate_dialog_icon);
        setView(mDialogView);
    }

    @Override
    public RateDialogBuilder setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    public RateDialogBuilder setTitleColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    public RateDialogBuilder setDividerColor(int color) {
        // The divider is looked up on every call because, unlike the title and message, it is not
        // kept in a field.
        mDialogView.findViewById(R.id.rate_dialog_divider).setBackgroundColor(color);
        return this;
    }

    @Override
    public RateDialogBuilder setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    @Override
    public RateDialogBuilder setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    /**
     * Inflates the layout resId below the message.
     */
    public RateDialogBuilder setCustomView(int resId, Context context) {
        // Passing the container as root attaches the inflated layout to it, so calling this twice
        // adds two copies.
        ViewGroup container = (ViewGroup) mDialogView.findViewById(R.id.rate_dialog_custom);
        View.inflate(context, resId, container);
        return this;
    }
}
