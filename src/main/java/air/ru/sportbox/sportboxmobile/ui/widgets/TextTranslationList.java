/*
 * Shows a match text feed with two tab-like buttons: live commentary (LIVE) and the event protocol
 * (PROTOCOL). update() appends the given lists to the stored ones, enables each button whose list
 * is non-empty, and rebuilds the list when at least one is enabled. updateFromService() adds only
 * the entries beyond the stored count, and only for the current tab, inserting each at the top.
 * reconstruct() clears and redraws the current tab from the stored list, sorting it by descending
 * order while the game is live. onClick switches tabs and rebuilds.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Event;
import air.ru.sportbox.sportboxmobile.dao.LiveCommentary;
import air.ru.sportbox.sportboxmobile.ui.activities.GameActivity.GameActivityState;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TextTranslationList extends LinearLayout implements View.OnClickListener {

    /**
     * Starts on PROTOCOL; update() switches to LIVE when the game state is announce.
     */
    private TextState mTextState = TextState.PROTOCOL;
    private GameActivityState mGameActivityState;

    private TextView mTextTranslation;
    private TextView mProtocol;

    private LinearLayout mContent;

    /**
     * update() appends to these lists without clearing them. updateFromService() uses their sizes
     * as the count of entries already shown.
     */
    private List<Event> mEvents = new ArrayList<Event>();
    private List<LiveCommentary> mLiveComments = new ArrayList<LiveCommentary>();

    public static enum TextState {
        LIVE, PROTOCOL
    }

    public TextTranslationList(Context context) {
        super(context);
        init();
    }

    public TextTranslationList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextTranslationList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called by every constructor; it must run before update(), which uses the buttons and
     * container found here.
     */
    public void init() {
        inflate(getContext(), R.layout.view_text_translation_list, this);

        // The container itself takes no clicks or focus; the two buttons handle input.
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setClickable(false);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        setPadding(padding, padding, padding, padding);

        setOrientation(LinearLayout.VERTICAL);

        mTextTranslation = (TextView) findViewById(R.id.button_text_translation);
        mProtocol = (TextView) findViewById(R.id.button_text_protocol);

        mContent = (LinearLayout) findViewById(R.id.content_translation);
    }

    /**
     * Both buttons get this listener only from update(), and only when their list is non-empty.
     * The isEnabled checks ignore a button that was disabled later.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_text_translation:
                if (mTextTranslation.isEnabled()) {
                    mTextState = TextState.LIVE;
                    changeColorButton(v);
                    reconstruct();
                }
                break;
            case R.id.button_text_protocol:
                if (mProtocol.isEnabled()) {
                    mTextState = TextState.PROTOCOL;
                    changeColorButton(v);
                    reconstruct();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null list leaves its button's state unchanged, an empty list disables the button, and a
     * non-empty list enables it and registers the click listener.
     */
    public void update(ArrayList<Event> events, ArrayList<LiveCommentary> liveComments,
            GameActivityState s) {
        mGameActivityState = s;
        if (events != null) {
            mEvents.addAll(events);
        }
        if (liveComments != null) {
            mLiveComments.addAll(liveComments);
        }
        // Set before reconstruct() below, so an announce state always opens on the live tab.
        if (mGameActivityState == GameActivityState.announce) {
            mTextState = TextState.LIVE;
        }
        if (events != null) {
            if (events.size() > 0) {
                mProtocol.setEnabled(true);
                mProtocol.setOnClickListener(this);
            } else {
                mProtocol.setEnabled(false);
            }
        }
        if (liveComments != null) {
            if (liveComments.size() > 0) {
                mTextTranslation.setEnabled(true);
                mTextTranslation.setOnClickListener(this);
            } else {
                mTextTranslation.setEnabled(false);
            }
        }
        // With both buttons disabled, the previous content stays on screen.
        if (mTextTranslation.isEnabled() || mProtocol.isEnabled()) {
            reconstruct();
        }
    }

    /**
     * Expects each incoming list to be the full list, with the stored entries as its prefix. With
     * 5 stored and 8 incoming, indexes 5, 6 and 7 are added, each at the top, so entry 7 ends up
     * first. Only the current tab's stored list grows.
     */
    public void updateFromService(ArrayList<LiveCommentary> liveComments,
            ArrayList<Event> events) {
        if (mTextState == TextState.LIVE) {
            if (liveComments != null) {
                LiveCommentary commentary;
                TextTranslationItem item;
                for (int i = mLiveComments.size(); i < liveComments.size(); i++) {
                    commentary = liveComments.get(i);
                    item = new TextTranslationItem(getContext());
                    // Striping uses the index in the incoming list, not the row's position on
                    // screen.
                    item.setBackgroundColor(i);
                    item.setData(commentary);
                    mContent.addView(item, 0);

                    mLiveComments.add(commentary);
                }
            }
        } else {
            if (events != null) {
                Event event;
                TextTranslationItem item;
                for (int i = mEvents.size(); i < events.size(); i++) {
                    event = events.get(i);
                    item = new TextTranslationItem(getContext());
                    item.setBackgroundColor(i);
                    item.setData(event);
                    mContent.addView(item, 0);

                    mEvents.add(event);
                }
            }
        }
    }

    /**
     * The clicked button gets the white, selected style. The other button is styled dark grey if
     * enabled, or grey with its disabled drawable if not.
     */
    private void changeColorButton(View v) {
        if (v.getId() == R.id.button_text_translation) {
            mTextTranslation.setTextColor(getResources().getColor(R.color.white));
            mTextTranslation.setBackgroundResource(R.drawable.text_translation_left_selected);
            if (mProtocol.isEnabled()) {
                mProtocol.setTextColor(getResources().getColor(R.color.grey_darkest));
                mProtocol.setBackgroundResource(R.drawable.text_translation_right);
            } else {
                mProtocol.setTextColor(getResources().getColor(R.color.grey));
                mProtocol.setBackgroundResource(R.drawable.text_translation_right_disable);
            }
        } else {
            if (mTextTranslation.isEnabled()) {
                mTextTranslation.setTextColor(getResources().getColor(R.color.grey_darkest));
                mTextTranslation.setBackgroundResource(R.drawable.text_translation_left);
            } else {
                mTextTranslation.setTextColor(getResources().getColor(R.color.grey));
                mTextTranslation.setBackgroundResource(R.drawable.text_translation_left_disable);
            }
            mProtocol.setTextColor(getResources().getColor(R.color.white));
            mProtocol.setBackgroundResource(R.drawable.text_translation_right_selected);
        }
    }

    /**
     * Sorts only in the live game state; otherwise entries are shown in stored order. Rows are
     * added top to bottom with striping by index.
     */
    private void reconstruct() {
        mContent.removeAllViews();
        if (mTextState == TextState.LIVE) {
            changeColorButton(mTextTranslation);
            if (mGameActivityState == GameActivityState.live) {
                Collections.sort(mLiveComments, new LiveCommentaryComparator());
            }
            LiveCommentary commentary;
            TextTranslationItem item;
            for (int i = 0; i < mLiveComments.size(); i++) {
                commentary = mLiveComments.get(i);
                item = new TextTranslationItem(getContext());
                item.setBackgroundColor(i);
                item.setData(commentary);
                mContent.addView(item);
            }
        } else {
            changeColorButton(mProtocol);
            if (mGameActivityState == GameActivityState.live) {
                Collections.sort(mEvents, new EventsComparator());
            }
            Event event;
            TextTranslationItem item;
            for (int i = 0; i < mEvents.size(); i++) {
                event = mEvents.get(i);
                item = new TextTranslationItem(getContext());
                item.setBackgroundColor(i);
                item.setData(event);
                mContent.addView(item);
            }
        }
    }

    /**
     * Compares b to a, so larger order values come first; orders 3, 7 and 5 sort as 7, 5, 3.
     * Integer.compareTo avoids the overflow that subtracting the values could cause.
     */
    public static class EventsComparator implements Comparator<Event> {
        @Override
        public int compare(Event a, Event b) {
            return Integer.valueOf(b.getOrder()).compareTo(Integer.valueOf(a.getOrder()));
        }
    }

    /**
     * Same descending-by-order rule as EventsComparator, applied to commentary entries.
     */
    public static class LiveCommentaryComparator implements Comparator<LiveCommentary> {
        @Override
        public int compare(LiveCommentary a, LiveCommentary b) {
            return Integer.valueOf(b.getOrder()).compareTo(Integer.valueOf(a.getOrder()));
        }
    }

}
