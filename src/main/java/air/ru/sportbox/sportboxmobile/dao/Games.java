/*
 * Holds a page of games with shared team and tournament lookups filled by Gson; the maps use
 * Integer keys while Game carries string ids, so callers convert ids before looking them up.
 */
package air.ru.sportbox.sportboxmobile.dao;

import java.util.HashMap;

/**
 * A list of games with the teams and tournaments they refer to, keyed by integer id.
 */
public class Games {
    private Game[] games;
    private HashMap<Integer, Team> teams;
    private HashMap<Integer, Tournament> tournaments;

    public Game[] getGames() {
        return games;
    }

    public HashMap<Integer, Team> getTeams() {
        return teams;
    }

    public HashMap<Integer, Tournament> getTournaments() {
        return tournaments;
    }
}
