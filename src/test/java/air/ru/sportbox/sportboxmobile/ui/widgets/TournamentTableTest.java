/*
 * Checks TournamentTable, a view that renders a tournament's participants as rows, against the row
 * lists that ResultsFragmentTest.table builds from the fetched data and from the view. One test
 * feeds participants in reverse order, so matching rows prove the view does its own ordering. The
 * other taps the home button before any data arrives and checks that the choice survives the first
 * update.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import static org.junit.Assert.assertEquals;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Participant;
import air.ru.sportbox.sportboxmobile.dao.Tournaments;
import air.ru.sportbox.sportboxmobile.ui.fragments.ResultsFragmentTest;

import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TournamentTableTest {

    @Test
    public void rowsGoByPlaceSoPointsGoDownInEveryGroup() throws Exception {
        AppRun.server();
        for (String id : new String[]{"101", "102", "103"}) {
            Tournaments tournament = AppRun.fetch("tournament?tournament_id=" + id, Tournaments.class);
            List<String> expected = ResultsFragmentTest.table(tournament);
            // Reversing the server order means a match can only come from the table's own sorting,
            // not from the input order.
            List<Participant> reversed = new ArrayList<>(List.of(tournament.getTournament().getParticipants()));
            Collections.reverse(reversed);
            tournament.getTournament().setParticipants(reversed.toArray(new Participant[0]));

            // A fresh table per tournament keeps state from an earlier id from carrying over.
            TournamentTable table = new TournamentTable(RuntimeEnvironment.getApplication());
            table.update(tournament);
            List<String> rows = ResultsFragmentTest.table(table);
            assertEquals(id, expected, rows);
            // Within a group points must not rise: rows ending 9, 7, 7 pass, while 7 followed by 9
            // fails. The bound resets at each row starting with "Группа", so each group is checked
            // on its own.
            int last = Integer.MAX_VALUE;
            for (String row : rows) {
                if (row.startsWith("Группа")) {
                    last = Integer.MAX_VALUE;
                    continue;
                }
                // Points are the text after the row's last space, so every non-header row must end
                // with a number or parseInt throws.
                int points = Integer.parseInt(row.substring(row.lastIndexOf(' ') + 1));
                assertEquals(id + ": " + rows, true, points <= last);
                last = points;
            }
        }
    }

    @Test
    public void aHomeTapBeforeTheDataHasComeIsKeptForTheTable() throws Exception {
        AppRun.server();
        TournamentTable table = new TournamentTable(RuntimeEnvironment.getApplication());
        Button home = (Button) table.findViewById(R.id.at_home);
        // The tap comes before update, while the view has no rows, so the choice must be stored
        // and applied when the data arrives.
        home.performClick();
        Tournaments tournament = AppRun.fetch("tournament?tournament_id=101", Tournaments.class);
        table.update(tournament);
        // White text is taken as the selected state of the home button after the update.
        assertEquals(table.getResources().getColor(android.R.color.white), home.getCurrentTextColor());
        assertEquals(ResultsFragmentTest.table(tournament).size(), ResultsFragmentTest.table(table).size());
    }
}
