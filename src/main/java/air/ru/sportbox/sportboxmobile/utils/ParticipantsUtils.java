/*
 * Turns tournament-table rows (Total) and player statistics (PlayerSpec) into the display strings
 * for table cells. Every team figure is a StatsItem holding total, home and away values. The
 * TournamentTableState passed in picks which one is shown. The per-column getters all go through
 * getStatsData or the same three-way switch, so a new state must be added to each switch. Player
 * getters are plain conversions, except for a few fixed formats that join two counts into one
 * cell.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.dao.PlayerSpec;
import air.ru.sportbox.sportboxmobile.dao.StatsItem;
import air.ru.sportbox.sportboxmobile.dao.Total;
import air.ru.sportbox.sportboxmobile.ui.widgets.TournamentTable.TournamentTableState;

import android.text.Html;

public class ParticipantsUtils {

    private ParticipantsUtils() {}

    /**
     * Joins two values with a hyphen. For example, 30 goals scored and 12 missed give "30-12".
     */
    private static String SCORED_MISSED_FORMAT = "%s-%s";
    /**
     * The %d conversions need integral arguments. For example, 5 goals with 2 from penalties give
     * "5(2)".
     */
    private static String PLAYER_STAT_FORMAT = "%d(%d)";
    /**
     * Yellow cards, then red cards. For example, 3 and 1 give "3/1".
     */
    private static String CARDS_FORMAT = "%d/%d";

    public static String getPlaceInTournament(Total t) {
        return String.valueOf(t.getPlaceInTournament());
    }

    public static String getPlaysPlayed(Total t, TournamentTableState state) {
        return getStatsData(t.getPlaysPlayed(), state);
    }

    public static String getPlaysWon(Total t, TournamentTableState state) {
        return getStatsData(t.getPlaysWon(), state);
    }

    public static String getPlaysDraw(Total t, TournamentTableState state) {
        return getStatsData(t.getPlaysDraw(), state);
    }

    public static String getPlaysFailed(Total t, TournamentTableState state) {
        return getStatsData(t.getPlaysFailed(), state);
    }

    public static String getScore(Total t, TournamentTableState state) {
        return getStatsData(t.getScore(), state);
    }

    /**
     * Picks one StatsItem value by state and turns it into text with String.valueOf. TOTAL reads
     * getTotal, HOME reads getHome and GUEST reads getAway. For example, total 10, home 6 and away
     * 4 in the HOME state give "6". A null state throws NullPointerException from the enum switch.
     * Any state not listed here throws IllegalStateException.
     */
    public static String getStatsData(StatsItem s, TournamentTableState state) {
        String res;
        switch (state) {
            case TOTAL:
                res = String.valueOf(s.getTotal());
                break;

            case HOME:
                res = String.valueOf(s.getHome());
                break;

            case GUEST:
                res = String.valueOf(s.getAway());
                break;

            default:
                throw new IllegalStateException("TournamentTableState not implemented");
        }
        return res;
    }

    public static String getScoredMissed(Total t, TournamentTableState state) {
        return getScoredMissed(t.getGoalsScored(), t.getGoalsMissed(), state);
    }

    /**
     * Uses the same state rule as getStatsData, but reads the same side from both items. In the
     * GUEST state, away values 7 and 9 give "7-9".
     */
    public static String getScoredMissed(StatsItem s, StatsItem m, TournamentTableState state) {
        String res;
        switch (state) {
            case TOTAL:
                res = String.format(SCORED_MISSED_FORMAT, s.getTotal(), m.getTotal());
                break;

            case HOME:
                res = String.format(SCORED_MISSED_FORMAT, s.getHome(), m.getHome());
                break;

            case GUEST:
                res = String.format(SCORED_MISSED_FORMAT, s.getAway(), m.getAway());
                break;

            default:
                throw new IllegalStateException("TournamentTableState not implemented");
        }
        return res;
    }

    /**
     * Same switch as getStatsData, applied to the overtime-wins item of the row.
     */
    public static String getOvertimeWon(Total t, TournamentTableState state) {
        String res;
        switch (state) {
            case TOTAL:
                res = String.valueOf(t.getPlaysWonOvertime().getTotal());
                break;

            case HOME:
                res = String.valueOf(t.getPlaysWonOvertime().getHome());
                break;

            case GUEST:
                res = String.valueOf(t.getPlaysWonOvertime().getAway());
                break;

            default:
                throw new IllegalStateException("TournamentTableState not implemented");
        }
        return res;
    }

    /**
     * Same switch, applied to the overtime-losses item.
     */
    public static String getOvertimeFailed(Total t, TournamentTableState state) {
        String res;
        switch (state) {
            case TOTAL:
                res = String.valueOf(t.getPlaysFailedOvertime().getTotal());
                break;

            case HOME:
                res = String.valueOf(t.getPlaysFailedOvertime().getHome());
                break;

            case GUEST:
                res = String.valueOf(t.getPlaysFailedOvertime().getAway());
                break;

            default:
                throw new IllegalStateException("TournamentTableState not implemented");
        }
        return res;
    }

    public static String getNumber(PlayerSpec t) {
        return String.valueOf(t.getNumber());
    }

    /**
     * The name is parsed as HTML, so entities and tags in it are rendered rather than shown
     * literally. A null name becomes the text "null" before parsing.
     */
    public static CharSequence getName(PlayerSpec t) {
        return Html.fromHtml(String.valueOf(t.getName()));
    }

    public static String getMatches(PlayerSpec t) {
        return String.valueOf(t.getMatches());
    }

    /**
     * The football form adds the penalty count in parentheses. The hockey form below shows only
     * the plain count.
     */
    public static String getScoredFootball(PlayerSpec t) {
        return String.format(PLAYER_STAT_FORMAT, t.getScored(), t.getScoredWithPenalty());
    }

    public static String getScoredHockey(PlayerSpec t) {
        return String.valueOf(t.getScored());
    }

    public static String getMissedFootball(PlayerSpec t) {
        return String.format(PLAYER_STAT_FORMAT, t.getFailed(), t.getFailedWithPenalty());
    }

    public static String getMissedHockey(PlayerSpec t) {
        return String.valueOf(t.getFailed());
    }

    public static String getCards(PlayerSpec playerSpec) {
        return String.format(CARDS_FORMAT, playerSpec.getYellowCards(), playerSpec.getRedCards());
    }

    public static String getPenaltyTimeSum(PlayerSpec t) {
        return String.valueOf(t.getPenaltyTimeSum());
    }

    public static String getPasses(PlayerSpec t) {
        return String.valueOf(t.getPasses());
    }

}
