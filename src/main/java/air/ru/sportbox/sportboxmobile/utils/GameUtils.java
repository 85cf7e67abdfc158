/*
 * Wraps game records into GameSpec objects that pair each game with a map from team id to team
 * name, built from the team table delivered with the games. The list builders sort their results
 * by game date with GamesComparator. The grouping builder instead files games under a group title
 * and leaves each group in input order. All paths share getTeams for the name lookup.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.GameSpec;
import air.ru.sportbox.sportboxmobile.dao.Games;
import air.ru.sportbox.sportboxmobile.dao.Participant;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.Tournaments;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GameUtils {
    private static final String TAG = GameUtils.class.getSimpleName();

    /**
     * Walks the array in order, then sorts ascending by date; games whose dates cannot be parsed
     * compare as equal.
     */
    public static ArrayList<GameSpec> getGameSpec(Game[] games, HashMap<Integer, Team> teams) {
        ArrayList<GameSpec> res = new ArrayList<>();
        for (Game game : games) {
            GameSpec gameSpec = new GameSpec();
            gameSpec.setmGame(game);
            gameSpec.setmTeams(getTeams(game, teams));
            res.add(gameSpec);
        }
        Collections.sort(res, new GamesComparator());
        return res;
    }

    public static List<GameSpec> getGameSpec(Games games) {
        return getGameSpec(games.getGames(), games.getTeams());
    }

    /**
     * Example: a participant with team id "15" adds the entry "15" mapped to the name of
     * teams.get(15). Participants without a team id are skipped, so a game with none yields an
     * empty map.
     */
    public static HashMap<String, String> getTeams(Game game, HashMap<Integer, Team> teams) {
        HashMap<String, String> res = new HashMap<>();
        for (Participant participant : game.getParticipants()) {
            if (participant.getTeamId() == null) {
                continue;
            }
            // Each team id must be numeric and present in teams. The map is keyed by Integer
            // while the result is keyed by the id string.
            res.put(participant.getTeamId(), teams.get(Integer.parseInt(participant.getTeamId())).getName());
        }
        return res;
    }

    public static List<GameSpec> getGameSpec(Tournaments tournaments) {
        // The games come from a map keyed by id, so their order is unspecified until the sort;
        // null entries are skipped.
        HashMap<Integer, Game> games = tournaments.getTournament().getGames();
        List<GameSpec> res = new ArrayList<>();
        for (Game game : games.values()) {
            if (game == null) {
                continue;
            }
            GameSpec gameSpec = new GameSpec();
            gameSpec.setmGame(game);
            gameSpec.setmTeams(getTeams(game, tournaments.getTeams()));
            res.add(gameSpec);
        }
        Collections.sort(res, new GamesComparator());
        return res;
    }

    public static HashMap<String, List<GameSpec>> getGameSpecForGroup(Games games) {
        HashMap<String, List<GameSpec>> gamesListHashMap = new HashMap<>();
        for (Game game : games.getGames()) {
            // An empty group title falls back to the tour name, so untitled games are grouped by
            // tour.
            String groupTitle = game.getGameGroupTitle().isEmpty() ? game.getTourName() : game.getGameGroupTitle();
            GameSpec gameSpec = new GameSpec();
            gameSpec.setmGame(game);

            gameSpec.setmTeams(GameUtils.getTeams(game, games.getTeams()));

            // The first game of a group creates its list; later games with the same title are
            // appended to it.
            if (!gamesListHashMap.keySet().contains(groupTitle)) {
                gamesListHashMap.put(groupTitle, new ArrayList<GameSpec>());
            }

            gamesListHashMap.get(groupTitle).add(gameSpec);
        }
        return gamesListHashMap;
    }

    /**
     * Orders GameSpecs by the date strings of their games, earliest first.
     */
    public static class GamesComparator implements Comparator<GameSpec> {
        /**
         * Both formats are static, so every comparator shares one instance of each.
         */
        private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        private static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public int compare(GameSpec game, GameSpec game2) {
            Date d1;
            Date d2;
            int res = 0;
            try {
                d1 = dateTimeFormat.parse(game.getmGame().getDate());
                d2 = dateTimeFormat.parse(game2.getmGame().getDate());

                res = d1.compareTo(d2);

            } catch (ParseException e) {

                // Reached when either date is not in the full timestamp form. Both dates are then
                // read by their leading date only, so "2015-06-01T18:00:00+0300" and "2015-06-01"
                // compare as equal.
                try {
                    d1 = dateOnlyFormat.parse(game.getmGame().getDate());
                    d2 = dateOnlyFormat.parse(game2.getmGame().getDate());

                    res = d1.compareTo(d2);
                } catch (ParseException e1) {
                }
            }

            // Stays 0 when neither format parses both dates, leaving such pairs unordered relative
            // to each other.
            return res;

        }
    }
}
