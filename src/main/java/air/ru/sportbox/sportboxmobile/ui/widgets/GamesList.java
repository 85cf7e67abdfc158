/*
 * Turns a list of GameSpec into stacked CalendarItem rows and passes the game id of a tapped row
 * to one listener. Each row reports its clicks to this list through OnCalendarItemClickListener,
 * and onCalendarClickListener forwards the id. Rows are built once per update and never refreshed,
 * so update must be called again to show new data.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.dao.GameSpec;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A vertical list of CalendarItem rows, one per game; a row's click is reported with its game id.
 */
public class GamesList extends LinearLayout implements CalendarItem.OnCalendarItemClickListener {

    public interface OnGamesListClickListener {
        void onGamesListClickListener(String gameId);
    }

    private OnGamesListClickListener mListener;

    /**
     * Both constructors force vertical orientation after super has read the XML, so an orientation
     * set in layout XML is overridden.
     */
    public GamesList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public GamesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 10dp padding on the left, top and right, for a list that stands alone on the screen.
     */
    public void initPadding() {
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(pixel, pixel, pixel, 0);
    }

    /**
     * No padding, for a list placed inside another widget.
     */
    public void initWithoutPadding() {
        setPadding(0, 0, 0, 0);
    }

    public void setOnGamesListClickListener(OnGamesListClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces all rows; null leaves the list empty.
     */
    public void update(List<GameSpec> games) {
        // Rows are rebuilt from scratch on every call, so a list of 20 games creates 20 new
        // CalendarItem views each time.
        removeAllViews();
        if (games == null) {
            return;
        }
        for (GameSpec game : games) {
            CalendarItem item = new CalendarItem(getContext());
            item.setData(game);
            // Rows hold this list only weakly; it stays reachable while attached.
            item.setOnCalendarItemClickListener(this);
            addView(item);
        }
    }

    @Override
    public void onCalendarClickListener(String id) {
        // A click that arrives while no listener is set is dropped silently.
        if (mListener != null) {
            mListener.onGamesListClickListener(id);
        }
    }
}
