/*
 * Builds one row of a player's tournament history for ItemsList. getView picks a layout by the
 * item's template code and fills the sport-specific counters, then fills the team, tournament and
 * total views that both layouts share. TournamentsHistoryItem carries the stats, team, tournament
 * and template code together; it is made with get() and passed to ItemsList.update along with this
 * factory. The team logo loads asynchronously through Picasso into the row's flag view.
 */
package air.ru.sportbox.sportboxmobile.ui.adapters;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.PlayerStats;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.ui.activities.PlayerActivity;
import air.ru.sportbox.sportboxmobile.ui.widgets.ItemsList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Each call inflates a new view, and nothing is recycled between items.
 */
public class TournamentsHistoryFactory implements ItemsList.ViewFactory<TournamentsHistoryFactory.TournamentsHistoryItem> {

    private LayoutInflater mInflater;
    private Context mContext;


    /**
     * Keeps the context for the Picasso calls in getView and builds the inflater from it once,
     * reusing it for every row.
     */
    public TournamentsHistoryFactory(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Returns a fresh view that has no parent; ItemsList adds it and wires its clicks. An item
     * whose code is PlayerActivity.HOCKEY_TEMPLATE, or any other code that is not the football
     * one, falls to the else branch and shows passes and penalty time.
     */
    @Override
    public View getView(TournamentsHistoryItem historyItem) {

        View convertView;
        // Template code -4 selects tournament_item with penalty, card and own-goal counts. Every
        // other code uses tournament_item_hockey with pass count and penalty time.
        if(historyItem.getTemplateCode() == PlayerActivity.FOOTBALL_TEMPLATE){
            // There is no parent, so the root's layout_* attributes from XML are not applied.
            convertView = mInflater.inflate(R.layout.tournament_item, null, false);

            TextView penalty_scored = (TextView) convertView.findViewById(R.id.penalty_scored);
            // String.valueOf is needed because setText with a bare number would treat it as a
            // string resource id.
            penalty_scored.setText(String.valueOf(historyItem.stats.getPenaltyScoredCount()));

            TextView penalty_missed = (TextView) convertView.findViewById(R.id.penalty_missed);
            penalty_missed.setText(String.valueOf(historyItem.stats.getPenaltyMissedCount()));

            TextView yellow = (TextView) convertView.findViewById(R.id.yellow_cards);
            yellow.setText(String.valueOf(historyItem.stats.getYellowCardCount()));

            TextView red = (TextView) convertView.findViewById(R.id.red_cards);
            red.setText(String.valueOf(historyItem.stats.getRedCardCount()));

            TextView ownGoals = (TextView) convertView.findViewById(R.id.own_goals);
            ownGoals.setText(String.valueOf(historyItem.stats.getOwnGoalsCount()));
        } else {
            convertView = mInflater.inflate(R.layout.tournament_item_hockey, null, false);
            TextView passesScored = (TextView) convertView.findViewById(R.id.passes_scored);
            passesScored.setText(String.valueOf(historyItem.stats.getPassCount()));

            TextView fineMin = (TextView) convertView.findViewById(R.id.fine_min);
            // Penalty time is shown as the raw sum from the stats, with no unit conversion.
            fineMin.setText(String.valueOf(historyItem.stats.getPenaltyTimeSum()));
        }

        // These views and the flag image must exist in both layouts, because lookups are not
        // null-checked.
        TextView teamName = (TextView) convertView.findViewById(R.id.team_name);
        TextView tournamentName = (TextView) convertView.findViewById(R.id.tournament_name);
        ImageView teamFlag = (ImageView) convertView.findViewById(R.id.team_flag);

        TextView matches = (TextView) convertView.findViewById(R.id.matches_count);
        TextView goals = (TextView) convertView.findViewById(R.id.goals_scored);
        TextView goalsMissed = (TextView) convertView.findViewById(R.id.goals_missed);

        // A team or tournament that the response lacks leaves its views empty.
        if (historyItem.team != null) {
            // TODO: нормальные заглушки
            Picasso.with(mContext)
                    .load(historyItem.team.getLogo().getFoto())
                    .placeholder(R.drawable.placeholder_load_image)
                    .priority(Picasso.Priority.NORMAL)
                    .into(teamFlag);

            // The logo request is only queued by this point; Picasso shows the placeholder in
            // teamFlag until the image arrives, then replaces it.
            teamName.setText(historyItem.team.getName());
        }
        if (historyItem.tournament != null)
            tournamentName.setText(historyItem.tournament.getFullName());
        matches.setText(String.valueOf(historyItem.stats.getGamesCount()));
        goals.setText(String.valueOf(historyItem.stats.getGoalsScoredCount()));
        goalsMissed.setText(String.valueOf(historyItem.stats.getGoalsMissedCount()));

        return convertView;
    }

    /**
     * Fields are set only through get(). stats has no getter and is read directly by the factory.
     */
    public static class TournamentsHistoryItem {
        /**
         * The enclosing factory can read the private fields of this nested class, which is how
         * getView reaches stats and team without getters.
         */
        private PlayerStats stats;
        private Team team;
        private Tournament tournament;
        /**
         * getView compares this with PlayerActivity.FOOTBALL_TEMPLATE to choose the row layout.
         */
        private int templateCode;

        public Tournament getTournament(){
            return tournament;
        }

        public Team getTeam() {
            return team;
        }

        public int getTemplateCode() {
            return templateCode;
        }

        /**
         * stats is dereferenced in getView, and a team there also needs a logo; a null team or
         * tournament leaves its views empty.
         */
        public static TournamentsHistoryItem get(PlayerStats stats, Team team,
                                                 Tournament tournament, int templateCode) {
            TournamentsHistoryItem i = new TournamentsHistoryItem();
            i.stats = stats;
            i.team = team;
            i.tournament = tournament;
            i.templateCode = templateCode;
            return i;
        }
    }

}
