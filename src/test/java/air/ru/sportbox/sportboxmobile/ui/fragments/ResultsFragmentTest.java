/*
 * Exercises the results tab: a rubric is chosen in the drawer, the results tab is opened, and the
 * table and games on screen are compared with the server's tournament data. The helpers come in
 * pairs, one reading views and one reading data: table(View) with table(Tournaments), and
 * games(View) with games(Game[], Map). Each pair turns its input into the same strings, such as
 * "place team points" or "day home–away score", so plain list equality compares the two sides. Two
 * tests point http.proxyPort at a local port that gives no answer, to check how the page copes
 * with failed requests.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.dao.Participant;
import air.ru.sportbox.sportboxmobile.dao.SpinnerItem;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.dao.Tournaments;
import air.ru.sportbox.sportboxmobile.drawer.DrawerItem;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;
import air.ru.sportbox.sportboxmobile.ui.widgets.CalendarItem;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsFragmentTest {
    /**
     * Parses game dates whose offset has the numeric form, such as +0300, that the pattern letter
     * Z expects.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    /** Chooses a rubric in the drawer as a user does: open it, tap the rubric, close it. */
    public static void chooseRubric(RootActivity root, int id) {
        DrawerLayout drawer = (DrawerLayout) root.findViewById(R.id.drawer_layout);
        View drawerView = root.findViewById(R.id.navigation_drawer);
        // The drawer opens and closes without animation, so its state changes at once without
        // animation frames on the looper.
        drawer.openDrawer(drawerView, false);
        ExpandableListView list = (ExpandableListView) root.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Only top-level groups are searched; if no group has the id, nothing is tapped and the
        // drawer just closes.
        for (int g = 0; g < a.getGroupCount(); g++) {
            DrawerItem item = (DrawerItem) a.getGroup(g);
            if (item.getId() != id)
                continue;
            // A group-type entry is chosen through a click on tv_groupname in a group view built
            // by the adapter; any other entry is clicked as a list row at its group's flat
            // position.
            if (item.getType() == DrawerItem.TYPE.GROUP)
                a.getGroupView(g, false, null, list).findViewById(R.id.tv_groupname).performClick();
            else
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
            break;
        }
        drawer.closeDrawer(drawerView, false);
    }

    static ViewGroup tabs(RootActivity root) {
        // The strip's first child holds one view per tab, so its child count is the number of
        // tabs: three without results, four with them.
        return (ViewGroup) ((ViewGroup) root.findViewById(R.id.tabs)).getChildAt(0);
    }

    /** Chooses the rubric, taps the results tab and waits for the tournament's table. */
    public static ResultsFragment openResults(RootActivity root, int rubricId) {
        chooseRubric(root, rubricId);
        // A rubric with statistics adds the results tab as a fourth; the click waits for it so the
        // child at RESULT_FRAG_POSITION exists.
        AppRun.waitFor(() -> tabs(root).getChildCount() == 4);
        tabs(root).getChildAt(RootPagerAdapter.RESULT_FRAG_POSITION).performClick();
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        ResultsFragment results = (ResultsFragment) ((RootPagerAdapter) pager.getAdapter())
                .getItem(RootPagerAdapter.RESULT_FRAG_POSITION);
        // The view and the table appear asynchronously; the wait ends only when table() finds at
        // least one title or row.
        AppRun.waitFor(() -> results.getView() != null && results.getView().findViewById(R.id.tournament_table) != null
                && !table(results.getView().findViewById(R.id.tournament_table)).isEmpty());
        // The tab click must also have moved the pager to the results page.
        assertEquals(RootPagerAdapter.RESULT_FRAG_POSITION, pager.getCurrentItem());
        return results;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What a tournament table shows: group titles and rows "place team points". */
    public static List<String> table(View tableView) {
        List<String> res = new ArrayList<>();
        ViewGroup content = (ViewGroup) tableView.findViewById(R.id.content);
        // A table that is not visible counts as empty, because the visibility test sits in the
        // loop condition.
        for (int i = 0; tableView.getVisibility() == View.VISIBLE && i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            // An exact class match picks plain TextView children as group titles and skips
            // TextView subclasses.
            if (v.getClass() == TextView.class)
                res.add(((TextView) v).getText().toString());
            // Row 0 of each TableLayout is skipped; every other row gives its first cell, second
            // cell and last cell, joined by spaces.
            for (int r = 1; v instanceof TableLayout && r < ((TableLayout) v).getChildCount(); r++) {
                TableRow row = (TableRow) ((TableLayout) v).getChildAt(r);
                res.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText() + " "
                        + ((TextView) row.getChildAt(row.getChildCount() - 1)).getText());
            }
        }
        return res;
    }

    /** The server's table: group titles followed by their rows, in its order. */
    public static List<String> table(Tournaments t) {
        List<String> res = new ArrayList<>();
        // Without groups the loop runs once with group null and lists every participant. With
        // groups, each group title is followed by the participants whose stats hold that group's
        // key, in participant order.
        for (int g = 0; g < (t.getTournament().getGroups() == null ? 1 : t.getTournament().getGroups().size()); g++) {
            String group = t.getTournament().getGroups() == null ? null : t.getTournament().getGroups().get(g).getId();
            if (group != null)
                res.add(t.getTournament().getGroups().get(g).getTitle());
            for (Participant p : t.getTournament().getParticipants())
                if (group == null || p.getStats().getGroups().containsKey(group))
                    res.add(p.getStats().getTotal().getPlaceInTournament() + " "
                            + t.getTeams().get(Integer.valueOf(p.getTeamId())).getName() + " "
                            + p.getStats().getTotal().getScore().getTotal());
        }
        return res;
    }

    /** Game rows under the view: "day home–away score:score", scores blank before the game. */
    public static List<String> games(View v) {
        List<String> res = new ArrayList<>();
        // A CalendarItem gives one row. When score_top is not visible, the row ends with a bare
        // ":" in place of the score.
        if (v instanceof CalendarItem) {
            res.add(text(v, R.id.date) + " " + text(v, R.id.name_team_top) + "–" + text(v, R.id.name_team_bottom) + " "
                    + (v.findViewById(R.id.score_top).getVisibility() == View.VISIBLE
                    ? text(v, R.id.score_top) + ":" + text(v, R.id.score_bottom) : ":"));
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                res.addAll(games(((ViewGroup) v).getChildAt(i)));
        }
        return res;
    }

    /** The same rows for the server's games, by time. */
    public static List<String> games(Game[] games, Map<Integer, Team> teams) {
        // A copy is sorted, so the caller's array keeps its order, and games are ordered by their
        // instant whatever their offsets.
        List<Game> sorted = new ArrayList<>(Arrays.asList(games));
        sorted.sort(Comparator.comparing(g -> OffsetDateTime.parse(g.getDate(), ISO).toInstant()));
        List<String> res = new ArrayList<>();
        for (Game g : sorted) {
            Participant[] p = g.getParticipants();
            // The day is taken in the system zone, so a game at 22:00+0000 shows the next day's
            // dd.MM in a zone three hours ahead.
            res.add(OffsetDateTime.parse(g.getDate(), ISO).atZoneSameInstant(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("dd.MM")) + " "
                    + teams.get(Integer.valueOf(p[0].getTeamId())).getName() + "–"
                    + teams.get(Integer.valueOf(p[1].getTeamId())).getName() + " " + p[0].getResult() + ":" + p[1].getResult());
        }
        return res;
    }

    /** Title, table and (for a tournament without groups) the games shown for the tournament. */
    static void assertShows(View view, Tournaments expected) {
        Tournament t = expected.getTournament();
        assertEquals(t.getName(), text(view, R.id.title));
        assertEquals(table(expected), table(view.findViewById(R.id.tournament_table)));
        if (t.getGroups() == null)
            assertEquals(games(t.getGames().values().toArray(new Game[0]), expected.getTeams()),
                    games(view.findViewById(R.id.tournament_games)));
    }

    @Test
    public void statsRubricListsItsTournamentsAndShowsTheChosenOnesTableAndGames() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        // Before a rubric with statistics is chosen there are only three tabs.
        assertEquals(3, tabs(root).getChildCount());
        ResultsFragment results = openResults(root, 1);

        Tournament[] selector = AppRun.fetch("tournament?rubric_id=1", Tournaments.class).getTournamentsSelector();
        Spinner spinner = (Spinner) results.getView().findViewById(R.id.results_tournament_spinner);
        // The test data for rubric 1 must offer exactly two tournaments, and the spinner lists
        // them in the same order by name.
        assertEquals(2, selector.length);
        assertEquals(selector.length, spinner.getCount());
        for (int i = 0; i < selector.length; i++)
            assertEquals(selector[i].getName(), ((SpinnerItem) spinner.getItemAtPosition(i)).getTitle());
        // With no choice made, the first tournament in the selector is the one shown.
        assertShows(results.getView(), AppRun.fetch("tournament?tournament_id=" + selector[0].getId(), Tournaments.class));

        spinner.setSelection(1);
        Tournaments second = AppRun.fetch("tournament?tournament_id=" + selector[1].getId(), Tournaments.class);
        // Whole tables are compared, so the wait ends only once the page shows the second
        // tournament's rows.
        AppRun.waitFor(() -> table(results.getView().findViewById(R.id.tournament_table)).equals(table(second)));
        assertShows(results.getView(), second);
        results.getView().findViewById(R.id.more_info).performClick();
        Intent site = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site link only has to end with the tournament's url, so any prefix the app adds is
        // allowed.
        assertTrue(site.getDataString(), site.getDataString().endsWith(second.getTournament().getUrl()));

        // A rubric without statistics has no results page nor tab.
        chooseRubric(root, 3);
        AppRun.waitFor(() -> tabs(root).getChildCount() == 3);
        assertEquals(3, ((ViewPager) root.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(results.isAdded());
    }

    @Test
    public void newsOfATournamentChosenWhileTheirLoadFailedLoadWhenTheTabOpens() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        ResultsFragment results = openResults(root, 1);
        View view = results.getView();
        // News is opened once and then left for info, so the news list is gone before the failing
        // load.
        view.findViewById(R.id.news).performClick();
        AppRun.waitFor(() -> view.findViewById(R.id.list) != null && ((ViewGroup) view.findViewById(R.id.list)).getChildCount() > 0);
        view.findViewById(R.id.info).performClick();
        AppRun.waitFor(() -> view.findViewById(R.id.list) == null);

        // The list returned for the news path is polled below until it is non-empty, which marks
        // that a news request has ended.
        List<Uri> news = CalendarFragmentTest.finished("/materials/news");
        String proxyPort = System.getProperty("http.proxyPort");
        // While the socket stays open, the proxy port points at a local socket that is never read,
        // so the news request for the newly chosen tournament gets no answer. The old port is
        // restored in finally, even if the wait fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            ((Spinner) view.findViewById(R.id.results_tournament_spinner)).setSelection(1);
            AppRun.waitFor(() -> !news.isEmpty());
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // Opening news again must load the second tournament's news by its rubric id; the first
        // row's title is compared with page one from the server.
        view.findViewById(R.id.news).performClick();
        Tournament second = AppRun.fetch("tournament?rubric_id=1", Tournaments.class).getTournamentsSelector()[1];
        List<Material> expected = AppRun.fetch("materials/news?rubric_id=" + second.getRubricId()
                + "&page_number=1&page_size=30", Materials.class).getNodes();
        AppRun.waitFor(() -> view.findViewById(R.id.list) != null && ((ViewGroup) view.findViewById(R.id.list)).getChildCount() > 0);
        assertEquals(expected.get(0).getTitle(), text(((ViewGroup) view.findViewById(R.id.list)).getChildAt(0), R.id.title_label));
    }

    @Test
    public void failedTournamentsRequestEndsTheResultsPageLoading() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        View loading = openResults(root, 1).getView().findViewById(R.id.loading);
        // Offline: requests go to a port nothing listens on.
        String proxyPort = System.getProperty("http.proxyPort");
        // The socket is closed as the try block ends, so nothing listens on that port and the
        // requests fail.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
        try {
            // Rubric 2's tournament request fails; the loading view shows at once and must go back
            // to GONE rather than stay up.
            chooseRubric(root, 2);
            assertEquals(View.VISIBLE, loading.getVisibility());
            AppRun.waitFor(() -> loading.getVisibility() == View.GONE);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }
}
