/*
 * Tests for PlayerActivity, each started from the root activity and compared field by field with a
 * PlayerResponse fetched directly from the server. open() starts the card, takes the started
 * activity and waits until the tournament history exists, which marks a loaded card. The tests
 * check the profile, photo and histories, and the intents that rows and names start. They also
 * check that both histories keep the server's order and that games are grouped under tournament
 * titles. A last test checks a history row whose team and tournament are missing from the
 * response. The helpers text and assertSameIntent come from TeamActivityTest.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import static air.ru.sportbox.sportboxmobile.ui.activities.TeamActivityTest.assertSameIntent;
import static air.ru.sportbox.sportboxmobile.ui.activities.TeamActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.GamePlayer;
import air.ru.sportbox.sportboxmobile.dao.Player;
import air.ru.sportbox.sportboxmobile.dao.PlayerResponse;
import air.ru.sportbox.sportboxmobile.dao.TournamentPlayer;
import air.ru.sportbox.sportboxmobile.ui.fragments.TournamentHistoryFragment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static PlayerActivity open(RootActivity root, String playerId) {
        root.startActivity(PlayerActivity.getPlayerIntent(root, playerId));
        PlayerActivity player = AppRun.next(root, PlayerActivity.class);
        // The history container appears only once the player has loaded, so it serves as the
        // loaded signal.
        AppRun.waitFor(() -> player.findViewById(R.id.tournaments_history) != null);
        return player;
    }

    @Test
    public void playerCardShowsProfileStatsHistoriesAndOpensTheCards() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        PlayerActivity card = open(root, "2013");
        PlayerResponse expected = AppRun.fetch("player?player_id=2013", PlayerResponse.class);
        Player p = expected.getPlayer();
        assertEquals(p.getFullname(), text(card.findViewById(R.id.player_name)));
        // Weight is shown as the number, a space and the kilo unit string.
        assertEquals(p.getWeight() + " " + card.getString(R.string.kilo), text(card.findViewById(R.id.player_weigh)));
        assertEquals(p.getShirtNumber(), text(card.findViewById(R.id.player_number)));
        // This player is expected to show the football legend.
        assertEquals(card.getString(R.string.description_player_football), text(card.findViewById(R.id.description_view)));
        ImageView photo = (ImageView) card.findViewById(R.id.player_image);
        // Picasso hands decoded images on after a delay on the host's clock, so the clock is moved.
        AppRun.waitFor(() -> {
            // Each poll moves the main looper's clock on by 300 ms, so delayed posts can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return photo.getDrawable() != null;
        });

        ViewGroup tournaments = (ViewGroup) card.findViewById(R.id.tournaments_history);
        // One row for each history entry.
        assertEquals(p.getTournamentsHistory().length, tournaments.getChildCount());
        TournamentPlayer second = p.getTournamentsHistory()[1];
        View secondRow = tournaments.getChildAt(1);
        // The tournament name comes from the response's tournaments map, keyed by the entry's
        // tournament id.
        assertEquals(expected.getTournaments().get(second.getTournamentId()).getFullName(),
                text(secondRow.findViewById(R.id.tournament_name)));
        assertEquals(String.valueOf(second.getStats().getGamesCount()), text(secondRow.findViewById(R.id.matches_count)));
        secondRow.findViewById(R.id.tournament_name).performClick();
        // Tapping the name opens the tournament card with the id as a string. Only the component
        // and the expected extras are compared.
        assertSameIntent(TournamentCardActivity.getTournamentCardIntent(String.valueOf(second.getTournamentId())),
                shadowOf(card).getNextStartedActivity());

        card.findViewById(R.id.game_history).performClick();
        // The games list is built only after its tab is chosen.
        AppRun.waitFor(() -> card.findViewById(R.id.games_history) != null);
        ViewGroup games = (ViewGroup) card.findViewById(R.id.games_history);
        assertEquals(p.getPlayerGames().length, games.getChildCount());
        games.getChildAt(0).findViewById(R.id.team_name).performClick();
        // The first game's team name is expected to open the player's own team.
        assertSameIntent(TeamActivity.getTeamIntent(card, p.getTeamId()), shadowOf(card).getNextStartedActivity());

        card.findViewById(R.id.team_name).performClick();
        // The header's team name opens the team card itself; its team name must match the
        // response's teams map.
        TeamActivity team = AppRun.next(card, TeamActivity.class);
        AppRun.waitFor(() -> team.findViewById(R.id.team_table) != null);
        assertEquals(expected.getTeams().get(Integer.valueOf(p.getTeamId())).getName(),
                text(team.findViewById(R.id.team_name)));
    }

    @Test
    public void historiesKeepTheServersOrderAndGroupGamesByTournament() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        // Two players, each checked against its own response.
        for (String id : new String[] {"2024", "3012"}) {
            PlayerResponse expected = AppRun.fetch("player?player_id=" + id, PlayerResponse.class);
            Player p = expected.getPlayer();
            PlayerActivity card = open(root, id);
            ViewGroup tournaments = (ViewGroup) card.findViewById(R.id.tournaments_history);
            for (int i = 0; i < p.getTournamentsHistory().length; i++) {
                assertEquals(expected.getTournaments().get(p.getTournamentsHistory()[i].getTournamentId()).getFullName(),
                        text(tournaments.getChildAt(i).findViewById(R.id.tournament_name)));
            }
            card.findViewById(R.id.game_history).performClick();
            AppRun.waitFor(() -> card.findViewById(R.id.games_history) != null);
            ViewGroup games = (ViewGroup) card.findViewById(R.id.games_history);
            // null before the first row means the first game always starts a group.
            String previous = null;
            for (int i = 0; i < p.getPlayerGames().length; i++) {
                GamePlayer item = p.getPlayerGames()[i];
                Game game = expected.getGames().get(Integer.valueOf(item.getGameId()));
                View title = games.getChildAt(i).findViewById(R.id.tournament_name);
                // A title shows only where the tournament changes: ids A, A, B give VISIBLE, GONE,
                // VISIBLE.
                boolean first = !game.getTournamentId().equals(previous);
                assertEquals(first ? View.VISIBLE : View.GONE, title.getVisibility());
                if (first) {
                    assertEquals(expected.getTournaments().get(Integer.valueOf(game.getTournamentId())).getFullName(),
                            text(title));
                }
                previous = game.getTournamentId();
            }
        }
    }

    @Test
    public void aHistoryItemWhoseTeamAndTournamentTheResponseLacksShowsEmptyAndOpensNothing() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        PlayerResponse response = AppRun.fetch("player?player_id=2013", PlayerResponse.class);
        TournamentPlayer first = response.getPlayer().getTournamentsHistory()[0];
        // The references of the first history entry are removed, so its row finds neither its team
        // nor its tournament.
        response.getTeams().remove(first.getTeamId());
        response.getTournaments().remove(first.getTournamentId());
        // commitNow builds the fragment's view at once, with no activity request involved.
        root.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TournamentHistoryFragment.newInstance(response)).commitNow();

        View row = ((ViewGroup) root.findViewById(R.id.tournaments_history)).getChildAt(0);
        // A missing tournament gives an empty name.
        assertEquals("", text(row.findViewById(R.id.tournament_name)));
        row.findViewById(R.id.tournament_name).performClick();
        row.findViewById(R.id.team_name).performClick();
        // Neither tap started anything.
        assertNull(shadowOf(root).getNextStartedActivity());
    }
}
