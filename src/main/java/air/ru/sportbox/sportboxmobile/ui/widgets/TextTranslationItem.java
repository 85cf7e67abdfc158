/*
 * Renders one entry of a match text feed: a game-time label, a text body and an optional icon on
 * the left of the text. Callers pass either a LiveCommentary or an Event to setData, and each goes
 * through its own initLayoutData overload. Both overloads format the time the same way and pick
 * the icon through setIconIfExist. setBackgroundColor is repurposed to take a list position and
 * stripe alternate items.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Event;
import air.ru.sportbox.sportboxmobile.dao.LiveCommentary;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextTranslationItem extends LinearLayout {

    /**
     * Inner container of the inflated layout; setBackgroundColor stripes this view rather than the
     * item itself.
     */
    private RelativeLayout mLayout;

    private TextView mTime;

    private TextView mContent;

    /**
     * Constant names must match the icon-type strings exactly, because setIconIfExist converts
     * them with valueOf.
     */
    public enum IconState {
        icon_event_replace, icon_event_own_goal, icon_event_missed_penalty_goal, icon_event_appointed_penalty, icon_event_shot_post, icon_event_beginning_match, icon_event_end_match, icon_event_over_time, icon_event_warning, icon_event_yellow_red_card, icon_event_red_card, icon_event_corner, icon_event_offside, icon_event_crossbar, icon_event_puck, icon_event_penalty, icon_event_fight, icon_event_injury, icon_event_body_check, icon_event_yellow_card, icon_event_penalty_goal, icon_event_goal
    }

    public TextTranslationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextTranslationItem(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates the layout into this view, then looks up its children; the ids must exist in
     * view_text_translation_item.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_text_translation_item, this);
        mTime = (TextView) findViewById(R.id.time);
        mContent = (TextView) findViewById(R.id.content);
        mLayout = (RelativeLayout) findViewById(R.id.video_translation_container);
    }

    public void setData(LiveCommentary commentary) {
        initLayoutData(commentary);
    }

    public void setData(Event event) {
        initLayoutData(event);
    }

    /**
     * A commentary with order 1 has its time label hidden. INVISIBLE still reserves the label's
     * space in the layout.
     */
    private void initLayoutData(LiveCommentary commentary) {
        if (commentary.getOrder() != 1) {
            String timeTxt = "";
            // Time formatting: "12" becomes "12'", "45:30" stays as it is, and null or empty gives
            // an empty label.
            if (commentary.getGameTime() != null && !commentary.getGameTime().isEmpty()) {
                if (commentary.getGameTime().contains(":")) {
                    timeTxt = commentary.getGameTime();
                } else {
                    timeTxt = commentary.getGameTime() + "'";
                }
            }
            mTime.setText(timeTxt);
        } else {
            mTime.setVisibility(View.INVISIBLE);
        }
        // The order is passed on so that an order-1 commentary with no icon type keeps its current
        // drawable.
        setIconIfExist(commentary.getIconType(), commentary.getOrder());
        // The comment is shown unless it is empty, in which case the plain text is shown;
        // getComment() must not return null here.
        mContent.setText(commentary.getComment().isEmpty() ? commentary.getText() : commentary
                .getComment());
    }

    /**
     * Events always show their time and pass order 0, so an event with no icon type always gets
     * the empty drawable.
     */
    private void initLayoutData(Event event) {
        String timeTxt = "";

        if (event.getGameTime() != null && !event.getGameTime().isEmpty()) {
            if (event.getGameTime().contains(":")) {
                timeTxt = event.getGameTime();
            } else {
                timeTxt = event.getGameTime() + "'";
            }
        }
        mTime.setText(timeTxt);

        setIconIfExist(event.getIconType(), 0);

        mContent.setText(event.getText());
    }

    /**
     * Sets the left compound drawable of the content text from the icon type string. An empty or
     * null type sets the empty drawable, except for order 1, where nothing is set. The drawable
     * padding is applied in every case.
     */
    private void setIconIfExist(String type, int order) {
        Resources r = getResources();
        if (!TextUtils.isEmpty(type)) {
            // valueOf throws IllegalArgumentException for a string with no matching constant, so
            // icon types must be exact constant names.
            switch (IconState.valueOf(type)) {
                case icon_event_replace:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.icon_event_replace),
                            null, null, null);
                    break;
                case icon_event_own_goal:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.icon_event_own_goal),
                            null, null, null);
                    break;
                case icon_event_missed_penalty_goal:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.icon_event_missed_penalty_goal),
                            null, null, null);
                    break;
                case icon_event_penalty_goal:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.icon_event_penalty_goal),
                            null, null, null);
                    break;
                case icon_event_shot_post:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.icon_event_shot_post),
                            null, null, null);
                    break;
                case icon_event_beginning_match:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.for_all_beginning),
                            null, null, null);
                    break;
                case icon_event_end_match:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.for_all_end),
                            null, null, null);
                    break;
                case icon_event_over_time:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.for_all_over_time),
                            null, null, null);
                    break;
                // The warning, fight and body-check types all map to the same for_all_dangerous
                // drawable.
                case icon_event_warning:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.for_all_dangerous),
                            null, null, null);
                    break;
                case icon_event_yellow_red_card:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.icon_event_yellow_red_card),
                            null, null, null);
                    break;
                case icon_event_red_card:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.icon_event_red_card),
                            null, null, null);
                    break;
                case icon_event_corner:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.corner),
                            null, null, null);
                    break;
                case icon_event_offside:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(r.getDrawable(R.drawable.offside),
                            null, null, null);
                    break;
                case icon_event_crossbar:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(r.getDrawable(R.drawable.top),
                            null, null, null);
                    break;
                case icon_event_puck:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(r.getDrawable(R.drawable.hockey_puck),
                            null, null, null);
                    break;
                // The penalty type uses for_all_violation; the appointed-penalty type below has
                // its own penalty drawable.
                case icon_event_penalty:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(r
                            .getDrawable(R.drawable.for_all_violation),
                            null, null, null);
                    break;
                case icon_event_fight:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(r
                            .getDrawable(R.drawable.for_all_dangerous),
                            null, null, null);
                    break;
                case icon_event_injury:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(r
                            .getDrawable(R.drawable.for_all_trauma),
                            null, null, null);
                    break;
                case icon_event_body_check:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(r
                            .getDrawable(R.drawable.for_all_dangerous),
                            null, null, null);
                    break;
                case icon_event_appointed_penalty:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(r.getDrawable(R.drawable.penalty),
                            null, null, null);
                    break;
                case icon_event_yellow_card:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.icon_event_yellow_card),
                            null, null, null);
                    break;
                case icon_event_goal:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(R.drawable.icon_event_goal),
                            null, null, null);
                    break;
                default:
                    mContent.setCompoundDrawablesWithIntrinsicBounds(r
                            .getDrawable(R.drawable.empty),
                            null, null, null);
                    break;
            }
        } else if(order != 1) {
            mContent.setCompoundDrawablesWithIntrinsicBounds(r.getDrawable(R.drawable.empty),
                    null, null,
                    null);
        }

        // The value is in raw pixels, not dp, so the visible gap changes with screen density.
        mContent.setCompoundDrawablePadding(10);
    }

    /**
     * The argument is treated as a list position, not a colour. Even positions (0, 2, 4) give the
     * inner layout grey_light, odd positions keep the layout's own background, and super is never
     * called.
     */
    @Override
    public void setBackgroundColor(int position) {
        if (position % 2 == 0) {
            mLayout.setBackgroundResource(R.color.grey_light);
        }
    }

}
