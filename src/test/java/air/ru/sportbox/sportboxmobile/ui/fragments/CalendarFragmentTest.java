/*
 * Robolectric tests of the calendar fragment inside the results screen and the tournament card,
 * and of MatchCenterAdapter on its own. Expected games come from the stub server's games endpoint
 * for a month's range. ResultsFragmentTest.games turns them into the same text form it reads from
 * the screen. Two helpers reach the private Volley RequestQueue in NetworkHelper through
 * reflection and add an event listener, so tests can read the exact query a month sends or wait
 * until a request has finished.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.Games;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.network.NetworkHelper;
import air.ru.sportbox.sportboxmobile.ui.activities.GameActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.TournamentCardActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.MatchCenterAdapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    /**
     * The range strings go into the query unchanged, in the yyyy-MM-dd form the period test checks
     * the screen's own requests against.
     */
    static List<String> expected(int tournamentId, String from, String to) throws Exception {
        Games games = AppRun.fetch("games?tournament_id=" + tournamentId + "&date_min=" + from + "&date_max=" + to, Games.class);
        return ResultsFragmentTest.games(games.getGames(), games.getTeams());
    }

    static String month(View calendar) {
        return ResultsFragmentTest.text(calendar, R.id.calendar_center_date);
    }

    /** Taps the month button and waits for that month's games. */
    static void move(View calendar, int button, String month) {
        calendar.findViewById(button).performClick();
        // The wait needs both the new month label and a non-empty game list, so callers can move
        // only to months that have games.
        AppRun.waitFor(() -> month(calendar).equals(month) && !ResultsFragmentTest.games(calendar).isEmpty());
    }

    @Test
    public void monthShowsTheTournamentsGamesByDayMovesByMonthAndOpensAGame() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        // openResults opens the results at position 1, which the asserts below take to be
        // tournament 101.
        ResultsFragment results = ResultsFragmentTest.openResults(root, 1);
        results.getView().findViewById(R.id.calendar).performClick();
        AppRun.waitFor(() -> results.getView().findViewById(R.id.calendar_center_date) != null
                && !ResultsFragmentTest.games(results.getView().findViewById(R.id.scroll)).isEmpty());
        View calendar = results.getChildFragmentManager().findFragmentByTag(CalendarFragment.TAG).getView();

        // The calendar must open on this month, step one month back and two forward, and each time
        // show exactly that month's games.
        assertEquals("Январь 2027", month(calendar));
        assertEquals(expected(101, "2027-01-01", "2027-01-31"), ResultsFragmentTest.games(calendar));
        move(calendar, R.id.left_button, "Декабрь 2026");
        assertEquals(expected(101, "2026-12-01", "2026-12-31"), ResultsFragmentTest.games(calendar));
        move(calendar, R.id.right_button, "Январь 2027");
        move(calendar, R.id.right_button, "Февраль 2027");
        assertEquals(expected(101, "2027-02-01", "2027-02-28"), ResultsFragmentTest.games(calendar));

        Games february = AppRun.fetch("games?tournament_id=101&date_min=2027-02-01&date_max=2027-02-28", Games.class);
        // The games list is the first child of the scroll view. Its first row is expected to be
        // the month's first game in server order.
        ViewGroup list = (ViewGroup) ((ViewGroup) calendar.findViewById(R.id.scroll)).getChildAt(0);
        list.getChildAt(0).performClick();
        Intent game = shadowOf(root).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The game screen gets the game's id as a string extra, matched against the first game of
        // the same month's query.
        assertEquals(february.getGames()[0].getId(), game.getStringExtra(GameActivity.GAME_ID_VALUE));
    }

    @Test
    public void periodRunsFromTheFirstToTheLastDayOfTheShownMonth() throws Exception {
        AppRun.server();
        AppRun.start(RootActivity.class);
        // mRequestQueue is private, so reflection reads it from the application's NetworkHelper.
        // The listener then sees every request added to that queue from now on.
        Field queue = NetworkHelper.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        // A synchronized list, because the queue's callbacks add to it while the test reads it.
        List<Uri> asked = Collections.synchronizedList(new ArrayList<>());
        ((RequestQueue) queue.get(SportboxApplication.getInstance().getNetworkHelper())).addRequestEventListener(
                (request, event) -> {
                    // REQUEST_QUEUED is reported when a request is added, before any answer. After
                    // each move the last entry is therefore the query of the month just shown.
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/games?"))
                        asked.add(Uri.parse(request.getUrl()));
                });
        TournamentCardActivity card = Robolectric.buildActivity(TournamentCardActivity.class,
                TournamentCardActivity.getTournamentCardIntent("101")).setup().get();
        AppRun.waitFor(() -> card.findViewById(R.id.tab_container).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.calendar).performClick();
        AppRun.waitFor(() -> card.findViewById(R.id.calendar_center_date) != null
                && !ResultsFragmentTest.games(card.findViewById(R.id.scroll)).isEmpty());
        View calendar = card.getSupportFragmentManager().findFragmentByTag(CalendarFragment.TAG).getView();

        // Each row holds a month label and the first and last day its request must carry. The walk
        // goes one month forward, then two back.
        String[][] months = {{"Январь 2027", "2027-01-01", "2027-01-31"}, {"Февраль 2027", "2027-02-01", "2027-02-28"},
                {"Январь 2027", "2027-01-01", "2027-01-31"}, {"Декабрь 2026", "2026-12-01", "2026-12-31"}};
        for (int i = 0; i < months.length; i++) {
            // Step 0 checks the month the calendar opens on. i == 1 moves right, and the later
            // steps move left.
            if (i > 0)
                move(calendar, i == 1 ? R.id.right_button : R.id.left_button, months[i][0]);
            Uri last = asked.get(asked.size() - 1);
            // The month label is the assert message, so a failure names the step.
            assertEquals(months[i][0], "101", last.getQueryParameter("tournament_id"));
            assertEquals(months[i][0], months[i][1], last.getQueryParameter("date_min"));
            assertEquals(months[i][0], months[i][2], last.getQueryParameter("date_max"));
        }
    }

    @Test
    public void matchCenterShowsAGameWhoseGuestTeamIsMissingFromTheTeams() throws Exception {
        AppRun.server();
        Games games = AppRun.fetch("games?tournament_id=101&date_min=2027-02-01&date_max=2027-02-28", Games.class);
        Game game = games.getGames()[0];
        // The teams map is keyed by Integer, so the participants' team ids are converted before
        // lookup and removal. Removing the guest leaves a game whose second team has no Team
        // entry.
        Team home = games.getTeams().get(Integer.valueOf(game.getParticipants()[0].getTeamId()));
        games.getTeams().remove(Integer.valueOf(game.getParticipants()[1].getTeamId()));
        MatchCenterAdapter adapter = new MatchCenterAdapter(RuntimeEnvironment.getApplication());
        adapter.update(games);
        // getChildView gets no convert view and no parent for group 0, child 0. Its text must be
        // the home name plus a space, with nothing for the absent guest and no exception.
        assertEquals(home.getName() + " ", ((TextView) adapter.getChildView(0, 0, false, null, null)).getText().toString());
    }

    /** Urls of the requests with the given part that finish from now on, answered or failed. */
    public static List<Uri> finished(String part) throws Exception {
        // The same reflection as the period test. The returned list is live and keeps growing as
        // matching requests finish after the call.
        Field queue = NetworkHelper.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        List<Uri> asked = Collections.synchronizedList(new ArrayList<>());
        ((RequestQueue) queue.get(SportboxApplication.getInstance().getNetworkHelper())).addRequestEventListener(
                (request, event) -> {
                    // Volley reports REQUEST_FINISHED when a request ends, whether it got a
                    // response, an error or was cancelled, so waiting on it covers failed requests
                    // too.
                    if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains(part))
                        asked.add(Uri.parse(request.getUrl()));
                });
        return asked;
    }

    @Test
    public void teamCalendarShowsTheTeamsGamesOfThisMonth() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        // Registered before the fragment is added, so the team calendar's first games request is
        // caught.
        List<Uri> asked = finished("/games?");
        CalendarFragment team = CalendarFragment.getInstance("201");
        // commitNow adds the team calendar at once over the root's content, with no tournament
        // card around it.
        root.getSupportFragmentManager().beginTransaction().add(android.R.id.content, team).commitNow();
        AppRun.waitFor(() -> !asked.isEmpty());

        Uri last = asked.get(0);
        assertEquals("201", last.getQueryParameter("team_id"));
        // The team calendar must open on the current month. Locale.US keeps the digits ASCII, and
        // the day is fixed to 01.
        assertEquals(new SimpleDateFormat("yyyy-MM-01", Locale.US).format(new Date()), last.getQueryParameter("date_min"));
        // The exact query the fragment sent is replayed, so the expected games match whatever
        // range it asked for.
        Games games = AppRun.fetch("games?" + last.getEncodedQuery(), Games.class);
        assertEquals(ResultsFragmentTest.games(games.getGames(), games.getTeams()), ResultsFragmentTest.games(team.getView()));
    }

    @Test
    public void monthAnsweredWhilePausedShowsOnReturnAndTheButtonsWorkAgain() throws Exception {
        AppRun.server();
        AppRun.start(RootActivity.class);
        ActivityController<TournamentCardActivity> controller = Robolectric.buildActivity(TournamentCardActivity.class,
                TournamentCardActivity.getTournamentCardIntent("101")).setup();
        TournamentCardActivity card = controller.get();
        AppRun.waitFor(() -> card.findViewById(R.id.tab_container).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.calendar).performClick();
        AppRun.waitFor(() -> card.findViewById(R.id.calendar_center_date) != null
                && !ResultsFragmentTest.games(card.findViewById(R.id.scroll)).isEmpty());
        View calendar = card.getSupportFragmentManager().findFragmentByTag(CalendarFragment.TAG).getView();
        // The listener is added after the first month has loaded, so only the request sent by the
        // next tap is recorded.
        List<Uri> asked = finished("/games?");

        // The tap sends the next month's request, and the pause comes right after it, so the
        // answer arrives while the card is paused.
        calendar.findViewById(R.id.right_button).performClick();
        controller.pause();
        AppRun.waitFor(() -> !asked.isEmpty());
        controller.resume();
        // After resume, a wait whose condition is already true gives posted work a turn before the
        // label and rows are read.
        AppRun.waitFor(() -> true);
        assertEquals("Февраль 2027", month(calendar));
        assertEquals(expected(101, "2027-02-01", "2027-02-28"), ResultsFragmentTest.games(calendar));
        // left_button must be clickable again after the answer that came while paused, and a real
        // move back must load the earlier month.
        assertTrue(calendar.findViewById(R.id.left_button).isClickable());
        move(calendar, R.id.left_button, "Январь 2027");
        assertEquals(expected(101, "2027-01-01", "2027-01-31"), ResultsFragmentTest.games(calendar));
    }
}
