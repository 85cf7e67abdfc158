/*
 * Tests for TeamActivity, started from the root activity and compared with a TeamResponse fetched
 * directly. The package-level helpers open, text and assertSameIntent are shared with
 * PlayerActivityTest. The tests walk the info, calendar and news tabs and open a player. They
 * check that the squad table groups players by role in the order roles first appear, with
 * sport-specific columns and legend. They also check that the favourite menu item adds a team to
 * and removes it from the drawer and the stored preferences.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.dao.PlayerInTeam;
import air.ru.sportbox.sportboxmobile.dao.TeamResponse;
import air.ru.sportbox.sportboxmobile.drawer.DrawerItem;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {

    static TeamActivity open(RootActivity root, String teamId) {
        root.startActivity(TeamActivity.getTeamIntent(root, teamId));
        TeamActivity team = AppRun.next(root, TeamActivity.class);
        // The squad table exists only once the team has loaded.
        AppRun.waitFor(() -> team.findViewById(R.id.team_table) != null);
        return team;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The started intent has the expected one's component and extras. */
    static void assertSameIntent(Intent expected, Intent actual) {
        assertEquals(expected.getComponent(), actual.getComponent());
        // Only the expected intent's extras are checked. Extra keys in the actual intent are
        // ignored.
        for (String key : expected.getExtras().keySet()) {
            assertEquals(expected.getExtras().get(key), actual.getExtras().get(key));
        }
    }

    @Test
    public void teamCardShowsInfoSquadCalendarNewsAndOpensAPlayer() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        TeamActivity team = open(root, "201");
        TeamResponse expected = AppRun.fetch("team?team_id=201", TeamResponse.class);
        assertEquals(expected.getTeam().getName(), text(team.findViewById(R.id.team_name)));
        assertEquals(expected.getTeam().getCoach().getFullname(), text(team.findViewById(R.id.team_coach)));
        // Child 1 of the table is the first role's rows group. Its child 0 is the header row, so
        // child 1 is the first player.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) ((ViewGroup) team.findViewById(R.id.team_table))
                .getChildAt(1)).getChildAt(1);
        PlayerInTeam first = expected.getTeam().getPlayers()[0];
        // Column 2 of a row holds the player's name, looked up in the response's players map.
        assertEquals(expected.getPlayers().get(first.getPlayerId()).getName(), text(firstRow.getChildAt(2)));

        team.findViewById(R.id.calendar).performClick();
        AppRun.waitFor(() -> team.findViewById(R.id.team_calendar) != null);
        // One calendar row per game of the team.
        assertEquals(expected.getTeam().getGames().length,
                ((ViewGroup) team.findViewById(R.id.team_calendar)).getChildCount());

        team.findViewById(R.id.news).performClick();
        // Waits for rows as well as for the list, since the news arrives after the tab is shown.
        AppRun.waitFor(() -> team.findViewById(R.id.list) != null
                && ((ViewGroup) team.findViewById(R.id.list)).getChildCount() > 0);
        ViewGroup news = (ViewGroup) team.findViewById(R.id.list);
        // The news is queried by the team's rubric id.
        List<Material> materials = AppRun.fetch("materials/news?term_id=" + expected.getTeam().getRubricId()
                + "&page_number=1&page_size=30", Materials.class).getNodes();
        // Every material has a row laid out.
        assertEquals(materials.size(), news.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(materials.get(i).getTitle(), text(news.getChildAt(i).findViewById(R.id.title_label)));
        }

        team.findViewById(R.id.info).performClick();
        AppRun.waitFor(() -> team.findViewById(R.id.team_table) != null);
        ((ViewGroup) ((ViewGroup) team.findViewById(R.id.team_table)).getChildAt(1)).getChildAt(1).performClick();
        assertSameIntent(PlayerActivity.getPlayerIntent(team, first.getPlayerId()),
                shadowOf(team).getNextStartedActivity());

        TeamActivity noCoach = open(root, "205");
        // This team has no coach, shown as N/A.
        assertEquals("N/A", text(noCoach.findViewById(R.id.team_coach)));
    }

    @Test
    public void squadIsGroupedByRoleInFirstSeenOrderWithTheSportsColumnsAndLegend() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        for (String id : new String[] {"202", "301"}) {
            TeamResponse expected = AppRun.fetch("team?team_id=" + id, TeamResponse.class);
            // Expected groups: roles in first-seen order, with names in squad order. Roles GK, DF,
            // GK give GK with players 1 and 3, then DF with player 2.
            List<String> roles = new ArrayList<>();
            List<List<String>> names = new ArrayList<>();
            for (PlayerInTeam p : expected.getTeam().getPlayers()) {
                if (!roles.contains(p.getRoleName())) {
                    roles.add(p.getRoleName());
                    names.add(new ArrayList<>());
                }
                names.get(roles.indexOf(p.getRoleName())).add(expected.getPlayers().get(p.getPlayerId()).getName());
            }
            // The test treats stats set code 2 as hockey and anything else as football.
            boolean hockey = expected.getTeam().getPlayersStatsFieldsSetCode() == 2;

            ViewGroup table = (ViewGroup) open(root, id).findViewById(R.id.team_table);
            // Each role has a title and a rows group, and one legend follows: 2 roles give 5
            // children.
            assertEquals(roles.size() * 2 + 1, table.getChildCount());
            for (int r = 0; r < roles.size(); r++) {
                assertEquals(roles.get(r), text(table.getChildAt(2 * r)));
                ViewGroup rows = (ViewGroup) table.getChildAt(2 * r + 1);
                // One more row than players, for the column header.
                assertEquals(names.get(r).size() + 1, rows.getChildCount());
                // The header row has 8 cells for hockey and 7 otherwise.
                assertEquals(hockey ? 8 : 7, ((ViewGroup) rows.getChildAt(0)).getChildCount());
                for (int k = 0; k < names.get(r).size(); k++) {
                    assertEquals(names.get(r).get(k), text(((ViewGroup) rows.getChildAt(k + 1)).getChildAt(2)));
                }
            }
            // The legend is the table's last child and depends on the sport.
            assertEquals(root.getString(hockey ? R.string.description_team_hockey : R.string.description_team_football),
                    text(table.getChildAt(table.getChildCount() - 1)));
        }
    }

    @Test
    public void favouriteItemAddsAndRemovesTheTeamShownInTheDrawer() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        ExpandableListView drawer = (ExpandableListView) root.findViewById(R.id.navigation_drawer);
        List<String> names = new ArrayList<>();
        for (String id : new String[] {"201", "302"}) {
            TeamActivity team = open(root, id);
            // The favourite item becomes visible only after the team has loaded.
            AppRun.waitFor(() -> shadowOf(team).getOptionsMenu().findItem(R.id.action_favourite).isVisible());
            shadowOf(team).clickMenuItem(R.id.action_favourite);
            names.add(text(team.findViewById(R.id.team_name)));
            assertTrue(SportboxApplication.getInstance().getTeamsHelper().checkIfTeamInFavour(id));
            // The icon is checked by the resource it was created from.
            assertEquals(R.drawable.star_active, shadowOf(shadowOf(team).getOptionsMenu()
                    .findItem(R.id.action_favourite).getIcon()).getCreatedFromResId());
        }
        assertTrue(drawerTitles(drawer).containsAll(names));
        // Exactly two stored favourites, which assumes none existed when the test began.
        assertEquals(2, SportboxApplication.getInstance().getPreferences().getFavouritesTeams().size());

        // Maps the drawer group to its flat list position. Subtracting the first visible position
        // turns that into the index of its child view.
        int group = drawerTitles(drawer).indexOf(names.get(1));
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        drawer.performItemClick(drawer.getChildAt(flat - drawer.getFirstVisiblePosition()), flat, 0);
        TeamActivity again = AppRun.next(root, TeamActivity.class);
        AppRun.waitFor(() -> again.findViewById(R.id.team_table) != null);
        assertEquals(names.get(1), text(again.findViewById(R.id.team_name)));
        // Tapping the item again on a favourite team removes it.
        shadowOf(again).clickMenuItem(R.id.action_favourite);
        assertFalse(SportboxApplication.getInstance().getTeamsHelper().checkIfTeamInFavour("302"));
        assertEquals(R.drawable.star_inactive, shadowOf(shadowOf(again).getOptionsMenu()
                .findItem(R.id.action_favourite).getIcon()).getCreatedFromResId());
        // The drawer drops the removed team and keeps the other, with no restart in between.
        assertFalse(drawerTitles(drawer).contains(names.get(1)));
        assertTrue(drawerTitles(drawer).contains(names.get(0)));
    }

    /**
     * Collects only the group titles; children are not visited.
     */
    private static List<String> drawerTitles(ExpandableListView drawer) {
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            titles.add(((DrawerItem) adapter.getGroup(g)).getTitle());
        }
        return titles;
    }
}
