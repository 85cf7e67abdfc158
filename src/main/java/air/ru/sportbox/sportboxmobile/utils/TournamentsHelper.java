/*
 * Keeps an in-memory id-to-name map of favourite tournaments, loaded from PrefUtils when the
 * helper is built. Each add or remove writes the whole map back through PrefUtils.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.SportboxApplication;

import java.util.HashMap;

public class TournamentsHelper {

    private PrefUtils mPreferences;
    private HashMap<String, String> mFavourTournaments;

    public TournamentsHelper(SportboxApplication sportboxApplication) {
        mPreferences = sportboxApplication.getPreferences();
        mFavourTournaments = mPreferences.getFavouritesTournaments();
    }

    /**
     * Stored keys are strings, so the Integer id is converted first. For example, 15 looks up
     * "15", and a null id looks up "null".
     */
    public boolean checkIfTournamentInFavour(Integer id) {
        boolean result = false;
        if (mFavourTournaments.keySet().contains(String.valueOf(id))) {
            result = true;
        }
        return result;
    }

    /**
     * Like TeamsHelper, this saves the map even when nothing was removed.
     */
    public void removeFromFavourites(Integer id) {
        if (mFavourTournaments.keySet().contains(String.valueOf(id))) {
            mFavourTournaments.remove(String.valueOf(id));
        }
        mPreferences.setFavouritesTournaments(mFavourTournaments);
    }

    /**
     * Takes the id as a String, unlike the check and remove methods. The key must be the decimal
     * form of the Integer for those methods to find it later.
     */
    public void addToFavourites(String id, String tournamentName) {
        mFavourTournaments.put(id, tournamentName);
        mPreferences.setFavouritesTournaments(mFavourTournaments);
    }

    public HashMap<String, String> getFavourTournaments() {
        return mFavourTournaments;
    }
}
