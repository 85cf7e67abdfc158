/*
 * Declares one callback that receives the Tournament chosen by the user.
 */
package air.ru.sportbox.sportboxmobile.ui;

import air.ru.sportbox.sportboxmobile.dao.Tournament;

public interface TournamentSelectionListener {
    void onTournamentSelected(Tournament tournament);
}
