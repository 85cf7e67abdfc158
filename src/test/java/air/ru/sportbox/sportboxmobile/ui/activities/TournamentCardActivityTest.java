/*
 * Robolectric tests of the tournament card screen against the stub server from AppRun.server. Each
 * test builds the card for a tournament id and waits on the views it reads. It then compares those
 * views with the server's own data, fetched through AppRun.fetch. Every test starts the server and
 * the root screen first, and open and newsAfterPause rely on that. The news pause test swaps the
 * JVM's http.proxyPort property for a while and puts it back in a finally block, so later requests
 * reach the server again.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Games;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.dao.Tournaments;
import air.ru.sportbox.sportboxmobile.drawer.DrawerItem;
import air.ru.sportbox.sportboxmobile.ui.fragments.CalendarFragmentTest;
import air.ru.sportbox.sportboxmobile.ui.fragments.ResultsFragmentTest;
import air.ru.sportbox.sportboxmobile.ui.fragments.TournamentNewsFragment;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TournamentCardActivityTest {

    /** The card as a game or a history item opens it, loaded. */
    static TournamentCardActivity open(String id) {
        // setup() runs create, start and resume, so the card is on screen. The wait then holds
        // until the tournament table view exists and has at least one row, which means the
        // tournament answer has been drawn.
        TournamentCardActivity card = Robolectric.buildActivity(TournamentCardActivity.class,
                TournamentCardActivity.getTournamentCardIntent(id)).setup().get();
        AppRun.waitFor(() -> card.findViewById(R.id.tournament_table) != null
                && !ResultsFragmentTest.table(card.findViewById(R.id.tournament_table)).isEmpty());
        return card;
    }

    /**
     * Casts the view found under parent to TextView, so a missing id or a view of another type
     * throws instead of giving a value.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so text shown by the card's fragments is found too.
     */
    static String text(TournamentCardActivity card, int id) {
        return text(card.getWindow().getDecorView(), id);
    }

    @Test
    public void cardShowsInfoTableByGroupsCalendarAndNewsAndOpensTheTeam() throws Exception {
        // The stub server and the root screen come first. The card is then built on its own, not
        // started from the root.
        AppRun.server();
        AppRun.start(RootActivity.class);
        TournamentCardActivity card = open("102");
        // The expected values come from the server's tournament endpoint for the same id, so the
        // asserts follow whatever data it serves rather than fixed strings.
        Tournaments expected = AppRun.fetch("tournament?tournament_id=102", Tournaments.class);
        assertEquals(expected.getTournament().getName(), text(card, R.id.title));
        assertEquals(expected.getTournament().getFullName(), text(card, R.id.sub_title));
        List<String> table = ResultsFragmentTest.table(card.findViewById(R.id.tournament_table));
        // Both sides go through ResultsFragmentTest.table, once from the fetched data and once
        // from the views, so the rows are compared in one text form with the group headings
        // included.
        assertEquals(ResultsFragmentTest.table(expected), table);
        assertTrue(table.containsAll(List.of("Группа A", "Группа B")));

        // Child 1 of the table's content is taken as the first group's table. The test expects its
        // row at index 2 to open the team of the tournament's participants[1].
        ViewGroup content = (ViewGroup) card.findViewById(R.id.tournament_table).findViewById(R.id.content);
        TableLayout groupA = (TableLayout) content.getChildAt(1);
        groupA.getChildAt(2).performClick();
        Intent team = shadowOf(card).getNextStartedActivity();
        Intent teamCard = TeamActivity.getTeamIntent(card, expected.getTournament().getParticipants()[1].getTeamId());
        assertEquals(teamCard.getComponent(), team.getComponent());
        // Intent has no value-based equals, so the component and every extra of the expected team
        // intent are compared one by one. Extras the started intent has beyond these are not
        // checked.
        for (String key : teamCard.getExtras().keySet())
            assertEquals(teamCard.getExtras().get(key), team.getExtras().get(key));

        card.findViewById(R.id.calendar).performClick();
        // The calendar tab loads after the click. The wait holds until the month label exists and
        // the scroll view lists at least one game.
        AppRun.waitFor(() -> card.findViewById(R.id.calendar_center_date) != null
                && !ResultsFragmentTest.games(card.findViewById(R.id.scroll)).isEmpty());
        Games december = AppRun.fetch("games?tournament_id=102&date_min=2026-12-01&date_max=2026-12-31", Games.class);
        // The card is expected to open its calendar on this month. Its games must match the
        // server's games for that whole month range.
        assertEquals("Декабрь 2026", text(card, R.id.calendar_center_date));
        assertEquals(ResultsFragmentTest.games(december.getGames(), december.getTeams()),
                ResultsFragmentTest.games(card.findViewById(R.id.scroll)));

        card.findViewById(R.id.news).performClick();
        // More than three rows must be present because the first three are compared with the first
        // page of 30 news of the tournament's rubric.
        AppRun.waitFor(() -> card.findViewById(R.id.list) != null && ((ViewGroup) card.findViewById(R.id.list)).getChildCount() > 3);
        List<Material> news = AppRun.fetch("materials/news?rubric_id=" + expected.getTournament().getRubricId()
                + "&page_number=1&page_size=30", Materials.class).getNodes();
        ViewGroup list = (ViewGroup) card.findViewById(R.id.list);
        for (int i = 0; i < 3; i++)
            assertEquals(news.get(i).getTitle(), text(list.getChildAt(i), R.id.title_label));
    }

    /** Rows of the root's drawer with the given title. */
    static int drawerRow(RootActivity root, String title) {
        // The drawer fragment's view is the ExpandableListView itself. The loop returns the first
        // group whose DrawerItem title equals title, or -1 when none does, so -1 means the
        // tournament is not in the drawer.
        ExpandableListAdapter a = ((ExpandableListView) root.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView()).getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            if (title.equals(((DrawerItem) a.getGroup(g)).getTitle()))
                return g;
        return -1;
    }

    @Test
    public void favouriteItemAddsAndRemovesTheTournamentShownInTheDrawer() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        TournamentCardActivity card = open("101");
        String name = AppRun.fetch("tournament?tournament_id=101", Tournaments.class).getTournament().getFullName();
        // The menu item is looked up once and kept. The icon asserts after each click read it
        // again, so the same item must change its icon in place.
        MenuItem favourite = shadowOf(card).getOptionsMenu().findItem(R.id.action_favourite);
        assertTrue(favourite.isVisible());
        assertEquals(-1, drawerRow(root, name));

        // The first click must store the tournament in the favourites map under its id as a
        // string, with the full name as value, and show the active star. The drawer then gains a
        // group with that name.
        shadowOf(card).clickMenuItem(R.id.action_favourite);
        assertEquals(name, SportboxApplication.getInstance().getPreferences().getFavouritesTournaments().get("101"));
        assertEquals(R.drawable.star_active, shadowOf(favourite.getIcon()).getCreatedFromResId());
        int row = drawerRow(root, name);
        ExpandableListView drawer = (ExpandableListView) root.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // The flat position is derived from the group's packed position, so the click lands on the
        // group row itself.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(row)), 0);
        Intent opened = shadowOf(root).getNextStartedActivity();
        assertEquals(TournamentCardActivity.class.getName(), opened.getComponent().getClassName());
        // The drawer's intent carries the id as an int extra, while the card here was opened from
        // the string "101". Both must name the same tournament.
        assertEquals(101, opened.getIntExtra(TournamentCardActivity.TOURNAMENT_VALUE, 0));

        // A second click on the same item must remove the key, restore the inactive star and take
        // the group out of the drawer.
        shadowOf(card).clickMenuItem(R.id.action_favourite);
        assertFalse(SportboxApplication.getInstance().getPreferences().getFavouritesTournaments().containsKey("101"));
        assertEquals(R.drawable.star_inactive, shadowOf(favourite.getIcon()).getCreatedFromResId());
        assertEquals(-1, drawerRow(root, name));
    }

    @Test
    public void moreInfoTappedWhileLoadingOrAfterAFailedLoadOpensNothing() throws Exception {
        AppRun.server();
        AppRun.start(RootActivity.class);
        // The server has no tournament 999999, so the load is expected to fail. The card is built
        // without open because open would wait for a table that never comes.
        TournamentCardActivity card = Robolectric.buildActivity(TournamentCardActivity.class,
                TournamentCardActivity.getTournamentCardIntent("999999")).setup().get();
        // The first tap comes while the request is still pending, the second after no_text shows
        // the failed load. Neither may start an activity or finish the card.
        card.findViewById(R.id.more_info).performClick();
        AppRun.waitFor(() -> card.findViewById(R.id.no_text).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.more_info).performClick();
        assertNull(shadowOf(card).getNextStartedActivity());
        assertFalse(card.isFinishing());
    }

    /** Opens the card's news tab while the card is paused, lets the news request end, then returns. */
    static View newsAfterPause(String id, boolean offline) throws Exception {
        // A controller is kept, rather than using open, so the test can pause and resume the card
        // itself.
        ActivityController<TournamentCardActivity> controller = Robolectric.buildActivity(TournamentCardActivity.class,
                TournamentCardActivity.getTournamentCardIntent(id)).setup();
        TournamentCardActivity card = controller.get();
        // tab_container becomes visible once the tournament has loaded, and only then is the news
        // tab tapped.
        AppRun.waitFor(() -> card.findViewById(R.id.tab_container).getVisibility() == View.VISIBLE);
        // The listener is registered before the tap, so it records the news request that finishes
        // from here on, answered or failed.
        List<Uri> news = CalendarFragmentTest.finished("/materials/news");
        controller.pause();
        // The current proxy port is saved so the finally block can put it back even if the wait
        // throws.
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port. Nothing on that socket answers HTTP, so in
        // offline mode the news request gets no answer and ends as a failure.
        try (ServerSocket closed = new ServerSocket(0)) {
            if (offline)
                System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            card.findViewById(R.id.news).performClick();
            // The request ends while the card is paused, so the fragment must keep its result
            // until resume.
            AppRun.waitFor(() -> !news.isEmpty());
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // After resume, a wait whose condition is already true gives posted main-thread work a
        // turn before the news fragment's view is read.
        controller.resume();
        AppRun.waitFor(() -> true);
        // findFragmentByTag returns null if the news fragment was never added, and getView would
        // then throw.
        return card.getSupportFragmentManager().findFragmentByTag(TournamentNewsFragment.TAG).getView();
    }

    @Test
    public void newsAnsweredOrFailedWhileTheCardIsPausedShowOnReturn() throws Exception {
        AppRun.server();
        AppRun.start(RootActivity.class);
        View news = newsAfterPause("102", false);
        // With an answer, the loading indicator must be gone and the list must show the rubric's
        // first news title.
        assertEquals(View.GONE, news.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.list).getVisibility());
        List<Material> expected = AppRun.fetch("materials/news?rubric_id="
                + AppRun.fetch("tournament?tournament_id=102", Tournaments.class).getTournament().getRubricId()
                + "&page_number=1&page_size=30", Materials.class).getNodes();
        assertEquals(expected.get(0).getTitle(), text(((ViewGroup) news.findViewById(R.id.list)).getChildAt(0), R.id.title_label));

        // Tournament 101 is loaded with the proxy pointed at the dead port. The failed request
        // must leave the empty view shown and the loading view gone.
        View failed = newsAfterPause("101", true);
        assertEquals(View.GONE, failed.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.empty).getVisibility());
    }
}
