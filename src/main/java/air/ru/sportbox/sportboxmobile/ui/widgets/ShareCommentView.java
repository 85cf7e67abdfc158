/*
 * Builds, in code, a horizontal bar of two equal-width text buttons, both handled by this view's
 * onClick. A tap on share goes to the listener set by the screen. A tap on comments opens
 * mCommentsUrl with an ACTION_VIEW intent, so setCommentsUrl decides both whether that button
 * shows and where it leads.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar with a "share" button, reported to OnShareCommentListener, and a "comments" button that
 * opens the comments page on the site. The comments button shows only once a comments URL is set.
 */
public class ShareCommentView extends LinearLayout implements View.OnClickListener {

    public interface OnShareCommentListener {
        void onShareClicked();
    }

    private final TextView mShare;
    private final TextView mComments;
    private String mCommentsUrl;
    private OnShareCommentListener mListener;

    public ShareCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Buttons are added in order, so share sits on the left and comments on the right.
        mShare = addButton(context, R.string.share_on_social_networks);
        mComments = addButton(context, R.string.share_comment_comments);
        mComments.setVisibility(GONE);
    }

    private TextView addButton(Context context, int textId) {
        TextView button = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setText(textId);
        button.setOnClickListener(this);
        // Width 0 with weight 1 splits the bar equally between the visible buttons; while comments
        // is GONE, share takes the whole width.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setShareCommentListener(OnShareCommentListener listener) {
        mListener = listener;
    }

    /**
     * Null or empty hides the comments button.
     */
    public void setCommentsUrl(String commentsUrl) {
        mCommentsUrl = commentsUrl;
        mComments.setVisibility(android.text.TextUtils.isEmpty(commentsUrl) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Any click other than one on mShare is taken as the comments button, since these two
        // buttons are the only views given this listener.
        if (v == mShare) {
            if (mListener != null) {
                mListener.onShareClicked();
            }
        } else {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mCommentsUrl)));
        }
    }
}
