/*
 * A text view that shows a legend chosen by a table template code. setTableTemplate maps each
 * known code to a string resource, and init gives every instance the same 5dp padding and dark
 * grey text.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.ui.activities.PlayerActivity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The legend under a stats table: what each column abbreviation means for the table's template.
 */
public class DescriptionView extends TextView {

    public DescriptionView(Context context) {
        super(context);
        init();
    }

    public DescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Converts 5dp to pixels for the screen density and truncates it to int; at 1.5x density,
        // 7.5px becomes 7.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setTextColor(getResources().getColor(R.color.grey_dark));
    }

    /**
     * Codes: tournament table field sets (OVERTIME_TEMPLATE, any other is regular), TeamTable's
     * FOOTBALL_/HOCKEY_TEMPLATE and PlayerActivity's FOOTBALL_/HOCKEY_TEMPLATE.
     */
    public void setTableTemplate(int template) {
        // The case labels come from three classes, so their values must all differ or the switch
        // would not compile. Any code not listed, including the regular tournament one, falls to
        // the default legend.
        switch (template) {
            case TournamentTable.OVERTIME_TEMPLATE:
                setText(R.string.description_tournament_overtime);
                break;
            case TeamTable.FOOTBALL_TEMPLATE:
                setText(R.string.description_team_football);
                break;
            case TeamTable.HOCKEY_TEMPLATE:
                setText(R.string.description_team_hockey);
                break;
            case PlayerActivity.FOOTBALL_TEMPLATE:
                setText(R.string.description_player_football);
                break;
            case PlayerActivity.HOCKEY_TEMPLATE:
                setText(R.string.description_player_hockey);
                break;
            default:
                setText(R.string.description_tournament_regular);
                break;
        }
    }
}
