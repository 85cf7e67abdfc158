/*
 * Tests the game card screen against the test server. open starts the root screen, hands the card
 * a GameService binder registered by hand, and returns only after the card's scroll view is
 * visible. game fetches the expected game from the server; rows, text and assertStarted read the
 * shown rows, texts and started intents from the card. The tests cover what the card shows and
 * what it opens, periodic reload while a live card is open, score style and actions for each game
 * state, a video with an unknown role, and team taps before the game has loaded.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Event;
import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.GameProfile;
import air.ru.sportbox.sportboxmobile.dao.LinkedMaterials;
import air.ru.sportbox.sportboxmobile.dao.LiveCommentary;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.network.GameService;
import air.ru.sportbox.sportboxmobile.ui.widgets.AudioVideoList;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** The card as the match centre opens it, after the app's start; loaded. */
    public static ActivityController<GameActivity> open(String gameId) throws Exception {
        AppRun.server();
        // Robolectric binds no real service: the card gets this one's binder.
        GameService service = Robolectric.buildService(GameService.class).create().get();
        // The binding is registered on the application's shadow, so any later bindService for this
        // component receives the service's binder; the package and class must match what the card
        // binds to for the mapping to apply.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("air.ru.sportbox.sportboxmobile", GameService.class.getName()), service.onBind(null));
        RootActivity root = AppRun.start(RootActivity.class);
        Intent intent = new Intent(root, GameActivity.class).putExtra(GameActivity.GAME_ID_VALUE, gameId);
        ActivityController<GameActivity> card = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // The scroll view becomes visible once the game is shown, so callers can assert on the
        // card as soon as open returns.
        AppRun.waitFor(() -> card.get().findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
        return card;
    }

    /**
     * Shorthand for a TextView's text as a String.
     */
    static String text(TextView view) {
        return view.getText().toString();
    }

    /** The rows shown by the text translation list. */
    static List<String> rows(GameActivity card) {
        // Reads the content TextView of each child of the translation container, in child order
        // from top to bottom.
        ViewGroup list = (ViewGroup) card.findViewById(R.id.content_translation);
        List<String> res = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            res.add(text(list.getChildAt(i).findViewById(R.id.content)));
        return res;
    }

    /**
     * Fetches the game the server returns for this id; for a live game the result depends on the
     * server's current minute offset.
     */
    static Game game(String id) throws Exception {
        return AppRun.fetch("game?game_id=" + id, GameProfile.class).getGame();
    }

    /**
     * getNextStartedActivity consumes the intent, so consecutive calls check intents in the order
     * they were started. Only the component and the extras present in expected are compared; any
     * other extras in the started intent are ignored.
     */
    static void assertStarted(Intent expected, GameActivity card) {
        Intent started = shadowOf(card).getNextStartedActivity();
        assertEquals(expected.getComponent(), started.getComponent());
        for (String key : expected.getExtras().keySet())
            assertEquals(expected.getExtras().get(key), started.getExtras().get(key));
    }

    @Test
    public void cardShowsTheGameItsProtocolAndTranslationAndOpensTeamTournamentAndVideo() throws Exception {
        GameActivity card = open("101017").get();
        GameProfile expected = AppRun.fetch("game?game_id=101017", GameProfile.class);
        Game game = expected.getGame();
        // Tournaments and teams are maps keyed by integer id; each team is looked up by its
        // participant's team id.
        Tournament tournament = expected.getTournaments().get(101);
        Team left = expected.getTeams().get(Integer.parseInt(game.getParticipants()[0].getTeamId()));
        Team right = expected.getTeams().get(Integer.parseInt(game.getParticipants()[1].getTeamId()));
        assertEquals(tournament.getFullName(), text(card.findViewById(R.id.title)));
        assertEquals(tournament.getTour().getTitle(), text(card.findViewById(R.id.sub_title)));
        assertEquals(left.getName() + " " + right.getName(), text(card.findViewById(R.id.left_team)) + " " + text(card.findViewById(R.id.right_team)));
        assertEquals(left.getCityName(), text(card.findViewById(R.id.city_left_team)));
        assertEquals(game.getResult(), text(card.findViewById(R.id.score)));
        // The expected date parses the server string with its offset, converts it to the device
        // zone and formats it as day, full month name, year and time. A +0300 time shown in a
        // +0000 zone therefore reads three hours earlier.
        assertEquals(OffsetDateTime.parse(game.getDate(), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"))
                .atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd MMMM yyyy HH:mm")),
                text(card.findViewById(R.id.date)));

        // The protocol opens first, newest event on top; the translation tab shows the commentary.
        List<String> events = new ArrayList<>();
        // Inserting each event at index 0 reverses the server order, so the newest event comes
        // first, as in the card's top row.
        for (Event e : game.getEvents())
            events.add(0, e.getText());
        // At least two events are required, otherwise the order check would prove nothing.
        assertTrue(events.size() > 1);
        assertEquals(events, rows(card));
        // The translation tab fills the same container with the commentary, also newest first.
        card.findViewById(R.id.button_text_translation).performClick();
        List<String> comments = new ArrayList<>();
        for (LiveCommentary c : game.getLiveCommentaries())
            comments.add(0, c.getComment());
        assertEquals(comments, rows(card));

        // The left team name and the right flag each open that team's card, the spinner layout
        // opens tournament 101's card, and each check consumes one started intent in order.
        card.findViewById(R.id.left_team).performClick();
        assertStarted(TeamActivity.getTeamIntent(card, left.getId()), card);
        card.findViewById(R.id.team_right_flag).performClick();
        assertStarted(TeamActivity.getTeamIntent(card, right.getId()), card);
        card.findViewById(R.id.spinner_layout).performClick();
        assertStarted(TournamentCardActivity.getTournamentCardIntent("101"), card);
        // The first child of the content container is the video list; tapping its first row opens
        // the node of the first linked material.
        ViewGroup videos = (ViewGroup) ((ViewGroup) card.findViewById(R.id.content)).getChildAt(0);
        videos.getChildAt(0).performClick();
        assertStarted(NodeActivity.getNodeIntent(game.getLinkedMaterialses()[0].getNodeId()), card);
    }

    /**
     * The time of the last task queued on the main looper, in uptime milliseconds; a value after
     * the current uptime means work is still scheduled for later.
     */
    private static long lastScheduled() {
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis();
    }

    @Test
    public void liveCardReloadsTheGameWhileOpenAndStopsWhenLeft() throws Exception {
        ActivityController<GameActivity> controller = open("101017");
        GameActivity card = controller.get();
        card.findViewById(R.id.button_text_translation).performClick();
        int before = rows(card).size();
        try {
            // The server's game is moved ten minutes on, so it answers with more commentary; the
            // finally block resets the offset to 0 whatever happens.
            AppRun.server().setMinutesLater(10);
            // Advancing the main looper by 30 s must trigger the card's reload with no tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Game game = game("101017");
            List<LiveCommentary> comments = game.getLiveCommentaries();
            assertTrue(comments.size() > before);
            // The card must show as many rows as the server's commentary, with the last comment on
            // top, and the updated score.
            AppRun.waitFor(() -> rows(card).size() == comments.size());
            assertEquals(comments.get(comments.size() - 1).getComment(), rows(card).get(0));
            assertEquals(game.getResult(), text(card.findViewById(R.id.score)));

            // A task is still scheduled in the future, so reloading continues while the card stays
            // open.
            assertTrue(lastScheduled() > SystemClock.uptimeMillis());

            // Leaving unbinds, and no reload is scheduled any more.
            controller.pause().stop().destroy();
            // Exactly one service connection is unbound, and nothing is left scheduled after the
            // current time.
            assertEquals(1, shadowOf(card.getApplication()).getUnboundServiceConnections().size());
            assertTrue(lastScheduled() <= SystemClock.uptimeMillis());
        } finally {
            AppRun.server().setMinutesLater(0);
        }
    }

    @Test
    public void scoreAndActionsFollowTheGameState() throws Exception {
        // The live game shows a white score on the live label colour, has the update action, and
        // has no watch action.
        GameActivity live = open("101017").get();
        TextView score = live.findViewById(R.id.score);
        assertEquals(game("101017").getResult(), text(score));
        assertEquals(live.getResources().getColor(R.color.white), score.getCurrentTextColor());
        assertEquals(live.getResources().getColor(R.color.live_label_bg), ((ColorDrawable) score.getBackground()).getColor());
        // Each action's presence is checked by whether a view with that id exists in the window.
        assertTrue(live.findViewById(R.id.action_update) != null && live.findViewById(R.id.action_watch) == null);

        // A hockey game decided in overtime: final score with its note, no live label.
        GameActivity overtime = open("103015").get();
        // The overtime game shows a blue score, its comment visible in scorePeriod, and neither
        // action.
        Game game = game("103015");
        score = overtime.findViewById(R.id.score);
        TextView note = overtime.findViewById(R.id.scorePeriod);
        assertEquals(game.getResult(), text(score));
        assertEquals(overtime.getResources().getColor(R.color.blue), score.getCurrentTextColor());
        assertEquals(game.getComment(), text(note));
        assertEquals(View.VISIBLE, note.getVisibility());
        assertTrue(overtime.findViewById(R.id.action_update) == null && overtime.findViewById(R.id.action_watch) == null);

        // The announced game has only the watch action.
        GameActivity announce = open("101018").get();
        assertEquals(game("101018").getResult(), text(announce.findViewById(R.id.score)));
        assertTrue(announce.findViewById(R.id.action_update) == null && announce.findViewById(R.id.action_watch) != null);
    }

    @Test
    public void aVideoOfARoleTheAppDoesNotKnowIsListedWithoutALabel() throws Exception {
        // The server is started only for game(); the list is built directly, with no card.
        AppRun.server();
        LinkedMaterials[] links = game("101017").getLinkedMaterialses();
        // Giving the first link an unknown role must still produce one row per link, with an empty
        // label and the goal time still shown.
        links[0].setRole("photo_gallery");
        AudioVideoList list = new AudioVideoList(RuntimeEnvironment.getApplication());
        list.update(links);
        assertEquals(links.length, list.getChildCount());
        assertEquals("", text((TextView) list.getChildAt(0).findViewById(R.id.content)));
        assertEquals(links[0].getGoalTime(), text((TextView) list.getChildAt(0).findViewById(R.id.time)));
    }

    @Test
    public void teamTapsWhileTheGameIsLoadingOpenNothing() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        // The server takes the request but has not answered yet.
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 picks a free port, and try-with-resources closes the socket afterwards; the
        // socket is never read, so requests routed through this proxy port get no answer and the
        // card stays loading.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            Intent intent = new Intent(root, GameActivity.class).putExtra(GameActivity.GAME_ID_VALUE, "101017");
            GameActivity card = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, card.findViewById(R.id.loading).getVisibility());
            card.findViewById(R.id.left_team).performClick();
            card.findViewById(R.id.team_right_flag).performClick();
            // Team taps made before the game arrives must start no activity.
            assertNull(shadowOf(card).getNextStartedActivity());
        } finally {
            // The saved port is restored even if an assertion fails, so later requests reach the
            // server again.
            System.setProperty("http.proxyPort", proxyPort);
        }
    }
}
