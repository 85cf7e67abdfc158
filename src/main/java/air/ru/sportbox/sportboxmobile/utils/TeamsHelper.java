/*
 * Keeps an in-memory id-to-name map of favourite teams, loaded from PrefUtils when the helper is
 * built. Each add or remove writes the whole map back. Each instance has its own copy, so changes
 * made through another instance are not seen until a new helper is built.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.SportboxApplication;

import java.util.HashMap;

public class TeamsHelper {

    private PrefUtils mPreferences;
    private HashMap<String, String> mFavourTeams;

    public TeamsHelper(SportboxApplication sportboxApplication) {
        mPreferences = sportboxApplication.getPreferences();
        mFavourTeams = mPreferences.getFavouritesTeams();
    }

    public boolean checkIfTeamInFavour(String id) {
        boolean result = false;
        if (mFavourTeams.keySet().contains(id)) {
            result = true;
        }
        return result;
    }

    /**
     * Saves the map even when the id was absent, so every call ends in a commit.
     */
    public void removeFromFavourites(String id) {
        if (mFavourTeams.keySet().contains(id)) {
            mFavourTeams.remove(id);
        }
        mPreferences.setFavouritesTeams(mFavourTeams);
    }

    public void addToFavourites(String id, String teamName) {
        mFavourTeams.put(id, teamName);
        mPreferences.setFavouritesTeams(mFavourTeams);
    }

    /**
     * Returns the live cached map. Changes made to it are saved only on the next add or remove.
     */
    public HashMap<String, String> getFavourTeams() {
        return mFavourTeams;
    }

}
