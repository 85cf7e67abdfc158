/*
 * Holds one game with the tournaments and teams it refers to, as Gson builds them from a response;
 * both maps use Integer keys, so the string ids in Game must be parsed before a lookup.
 */
package air.ru.sportbox.sportboxmobile.dao;

import java.util.HashMap;

/**
 * A game with its tournament and the teams it refers to, keyed by integer id.
 */
public class GameProfile {
    private Game game;
    private HashMap<Integer, Tournament> tournaments;
    private HashMap<Integer, Team> teams;

    public Game getGame() {
        return game;
    }

    public HashMap<Integer, Tournament> getTournaments() {
        return tournaments;
    }

    public HashMap<Integer, Team> getTeams() {
        return teams;
    }
}
