/*
 * Tests VideoAdvView, a view that loads a VAST ad and plays it in a VideoView, against either the
 * news server's pre-roll or a small HttpServer made per test. Tracking is checked through request
 * counts: by event name on the news server, or by query on the /hit context. Events reach the test
 * through the listener added in show. show prepares the media by hand. child and video expect the
 * view's first child to hold the video at index 0, the close button at 1, mute at 2 and the
 * click-through link at 4.
 */
package com.dralavo.adv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import newsstub.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoAdvViewTest {
    /**
     * Events from every ad view the test creates. CopyOnWriteArrayList allows adding and reading
     * from different threads.
     */
    private final List<VideoAdvView.Event> mEvents = new CopyOnWriteArrayList<>();

    @Test
    public void closeShowsFromTheSkipTimeAndSkipsTheAd() throws Exception {
        NewsServer server = AppRun.server();
        // Counts are taken before playing, so the waits below look for increases.
        int close = server.getHits("vast:close"), skip = server.getHits("vast:skip");
        int first = server.getHits("vast:firstQuartile"), mid = server.getHits("vast:midpoint");
        // The pre-roll URL is the first entry of the marketing response's pre-roll list.
        String preroll = (String) ((List<?>) AppRun.fetch("marketing", Map.class).get("pre-roll")).get(0);
        VideoAdvView adv = show(URI.create(preroll));
        View closeButton = child(adv, 1);

        // the stand-in's preroll has skipTime2 00:00:05 in its wrapper
        video(adv).seekTo(3000);
        AppRun.waitFor(() -> server.getHits("vast:firstQuartile") > first);
        assertEquals(View.INVISIBLE, closeButton.getVisibility());
        video(adv).seekTo(5000);
        AppRun.waitFor(() -> server.getHits("vast:midpoint") > mid);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        // The close button's background must hold a loaded bitmap.
        assertNotNull(((BitmapDrawable) closeButton.getBackground()).getBitmap());

        // Closing reports the close event and must hit both the close and the skip tracking URLs
        // exactly once.
        closeButton.performClick();
        assertTrue(mEvents.contains(VideoAdvView.Event.close));
        AppRun.waitFor(() -> server.getHits("vast:close") == close + 1 && server.getHits("vast:skip") == skip + 1);
    }

    @Test
    public void everyWrapperOfAChainIsToldAndABrokenChainIsNoAd() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer ads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + ads.getAddress().getPort() + "/";
        Map<String, Integer> hits = countHits(ads);
        // outer wraps middle, and middle wraps inline. broken points at a path that is never
        // served, so its chain ends without an InLine.
        serve(ads, "outer.xml", wrapper(base, "middle.xml", "outer"));
        serve(ads, "middle.xml", wrapper(base, "inline.xml", "middle"));
        serve(ads, "broken.xml", wrapper(base, "missing.xml", "broken"));
        serve(ads, "inline.xml", "<VAST version=\"2.0\"><Ad id=\"i\"><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>"
                + "<Impression>" + base + "hit?inline</Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\""
                + " width=\"320\" height=\"180\">" + base + "ad.mp4</MediaFile></MediaFiles></Linear></Creative>"
                + "</Creatives></InLine></Ad></VAST>");
        ads.start();
        try {
            VideoAdvView adv = show(URI.create(base + "outer.xml"));
            assertEquals(base + "ad.mp4", shadowOf(video(adv)).getVideoURIString());
            // The two wrappers and the inline ad each have an Impression on /hit with their own
            // name, so all three must be hit once.
            AppRun.waitFor(() -> hits.size() == 3);
            assertEquals(Map.of("inline", 1, "middle", 1, "outer", 1), hits);

            adv.close(); // ends its progress task, which would hold AsyncTask's queue
            // A new view on the same context receives the broken chain and must report noadv
            // through its listener.
            VideoAdvView broken = new VideoAdvView(adv.getContext());
            broken.addEventListener((event, o) -> mEvents.add(event));
            broken.setAdvUri(URI.create(base + "broken.xml"));
            AppRun.waitFor(() -> mEvents.contains(VideoAdvView.Event.noadv));
        } finally {
            // stop(0) ends the server without a grace period, even when an assertion has failed.
            ads.stop(0);
        }
    }

    @Test
    public void aFailingFileGivesWayToTheNextAndOnlyTheLastOneIsAnError() throws Exception {
        HttpServer ads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + ads.getAddress().getPort() + "/";
        Map<String, Integer> hits = countHits(ads);
        serve(ads, "outer.xml", wrapper(base, "inline.xml", "outer")); // a wrapper without an Error URI
        // The inline ad lists two media files and an Error URL, and the mp4 is tried first.
        serve(ads, "inline.xml", "<VAST version=\"2.0\"><Ad id=\"i\"><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>"
                + "<Error>" + base + "hit?error</Error><Creatives><Creative><Linear><Duration>00:00:10</Duration>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"180\">"
                + base + "a.mp4</MediaFile><MediaFile delivery=\"progressive\" type=\"video/webm\" width=\"320\""
                + " height=\"180\">" + base + "b.webm</MediaFile></MediaFiles></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>");
        ads.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            VideoAdvView adv = new VideoAdvView(activity);
            adv.addEventListener((event, o) -> mEvents.add(event));
            activity.setContentView(adv);
            adv.setAdvUri(URI.create(base + "outer.xml"));
            ShadowVideoView video = shadowOf(video(adv));
            AppRun.waitFor(() -> video.getVideoURIString() != null);

            // An error on the first file moves playback to the second without an error event. An
            // error on the last file reports error and calls the Error URL.
            video.getOnErrorListener().onError(null, 1, 0);
            assertEquals(base + "b.webm", video.getVideoURIString());
            assertFalse(mEvents.contains(VideoAdvView.Event.error));
            video.getOnErrorListener().onError(null, 1, 0);
            assertTrue(mEvents.contains(VideoAdvView.Event.error));
            AppRun.waitFor(() -> hits.containsKey("error"));
        } finally {
            ads.stop(0);
        }
    }

    @Test
    public void aClickThroughPausesTheAdWithoutEndingItAndItsEndStopsIt() throws Exception {
        NewsServer server = AppRun.server();
        int third = server.getHits("vast:thirdQuartile");
        String preroll = (String) ((List<?>) AppRun.fetch("marketing", Map.class).get("pre-roll")).get(0);
        VideoAdvView adv = show(URI.create(preroll));
        // 8 s of a 10 s ad is past the third quartile.
        video(adv).seekTo(8000);
        AppRun.waitFor(() -> server.getHits("vast:thirdQuartile") == third + 1);

        adv.performClick(); // the stand-in's ad is clickable and has a click-through
        // The sleep and the main looper idle give the click-through handling time to run before
        // checking that the ad was neither completed nor hidden.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mEvents.contains(VideoAdvView.Event.complete));
        assertFalse(adv.isHide());

        adv.dispatchWindowVisibilityChanged(View.VISIBLE); // back from the browser
        shadowOf(video(adv)).getOnPreparedListener().onPrepared(null); // as a device's VideoView prepares it again
        // Tracking resumes after the new prepare, so the third quartile is reported a second time.
        // Reaching 10 s then completes the ad, hides the view and stops the video.
        AppRun.waitFor(() -> server.getHits("vast:thirdQuartile") == third + 2);
        video(adv).seekTo(10000);
        AppRun.waitFor(() -> mEvents.contains(VideoAdvView.Event.complete) && adv.isHide());
        assertEquals(ShadowVideoView.STOP, shadowOf(video(adv)).getCurrentVideoState());
    }

    @Test
    public void aClosedViewTracksTheNextAdItIsGiven() throws Exception {
        NewsServer server = AppRun.server();
        int first = server.getHits("vast:firstQuartile");
        String preroll = (String) ((List<?>) AppRun.fetch("marketing", Map.class).get("pre-roll")).get(0);
        VideoAdvView adv = show(URI.create(preroll));
        adv.close();

        // The old prepared listener is saved so the wait can tell when the closed view has
        // installed a new one for the next ad.
        ShadowVideoView video = shadowOf(video(adv));
        Object prepared = video.getOnPreparedListener();
        adv.setAdvUri(URI.create(preroll));
        AppRun.waitFor(() -> video.getOnPreparedListener() != prepared);
        // Preparing by hand and seeking to 3 s must report the first quartile again, showing that
        // a closed view still tracks a new ad.
        video.getOnPreparedListener().onPrepared(null);
        video(adv).seekTo(3000);
        AppRun.waitFor(() -> server.getHits("vast:firstQuartile") > first);
        adv.close(); // ends its progress task, which would hold AsyncTask's queue
    }

    @Test
    public void aMutedAdStaysMutedInThePlayerReopenedOnResume() throws Exception {
        AppRun.server();
        String preroll = (String) ((List<?>) AppRun.fetch("marketing", Map.class).get("pre-roll")).get(0);
        VideoAdvView adv = show(URI.create(preroll));
        Field player = VideoView.class.getDeclaredField("mMediaPlayer"); // Robolectric's VideoView opens none
        player.setAccessible(true);
        // A MediaPlayer is put into VideoView's private field so that muting has a player to act
        // on.
        player.set(video(adv), new MediaPlayer());
        child(adv, 2).performClick(); // mute
        // Hiding the window, then swapping in a new full-volume player, mimics a resume. When the
        // window shows again, the view must apply the mute to the new player, leaving its left
        // volume at 0.
        adv.dispatchWindowVisibilityChanged(View.INVISIBLE);

        MediaPlayer reopened = new MediaPlayer(); // as a device's VideoView opens the file again on resume
        reopened.setVolume(1f, 1f);
        player.set(video(adv), reopened);
        adv.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertEquals(0f, shadowOf(reopened).getLeftVolume(), 0f);
        adv.close();
    }

    @Test
    public void anAdWithACompanionBesideItsLinearPlays() throws Exception {
        HttpServer ads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + ads.getAddress().getPort() + "/";
        // A companion creative comes before the linear one, so the linear creative must still be
        // found and played, with its click-through link shown.
        serve(ads, "inline.xml", "<VAST version=\"2.0\"><Ad id=\"i\"><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>"
                + "<Creatives><Creative><CompanionAds><Companion width=\"300\" height=\"250\"><StaticResource"
                + " creativeType=\"image/png\">" + base + "c.png</StaticResource></Companion></CompanionAds></Creative>"
                + "<Creative><Linear><Duration>00:00:10</Duration><VideoClicks><ClickThrough>" + base + "site"
                + "</ClickThrough></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\""
                + " width=\"320\" height=\"180\">" + base + "ad.mp4</MediaFile></MediaFiles></Linear></Creative>"
                + "</Creatives></InLine></Ad></VAST>");
        ads.start();
        try {
            VideoAdvView adv = show(URI.create(base + "inline.xml"));
            assertEquals(View.VISIBLE, child(adv, 4).getVisibility()); // the link to the click-through
            adv.close();
        } finally {
            ads.stop(0);
        }
    }

    private static String wrapper(String base, String next, String name) {
        // Builds a VAST 2.0 wrapper whose VASTAdTagURI points at next and whose Impression hits
        // /hit with name as the query. Its Creatives element is empty.
        return "<VAST version=\"2.0\"><Ad id=\"" + name + "\"><Wrapper><AdSystem>s</AdSystem><VASTAdTagURI>" + base
                + next + "</VASTAdTagURI><Impression>" + base + "hit?" + name + "</Impression><Creatives/>"
                + "</Wrapper></Ad></VAST>";
    }

    /** Counts the server's /hit requests by their query. */
    private static Map<String, Integer> countHits(HttpServer server) {
        // ConcurrentHashMap is used because the server handles requests on its own threads while
        // the test reads the map.
        Map<String, Integer> hits = new ConcurrentHashMap<>();
        server.createContext("/hit", exchange -> {
            // merge starts a query at 1 and adds 1 on each repeat, so two requests for "outer"
            // leave 2.
            hits.merge(exchange.getRequestURI().getQuery(), 1, Integer::sum);
            // A length of -1 sends headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        return hits;
    }

    private static void serve(HttpServer server, String path, String body) {
        server.createContext("/" + path, exchange -> {
            // The length sent is the byte count of the UTF-8 body, not its character count.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** The view on screen with the ad from uri, its media prepared (10 s long) and started. */
    private VideoAdvView show(URI uri) {
        // Each view gets a fresh activity, and the view is attached before the ad is set so that
        // it is on screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoAdvView adv = new VideoAdvView(activity);
        adv.addEventListener((event, o) -> mEvents.add(event));
        activity.setContentView(adv);
        adv.setAdvUri(uri);
        ShadowVideoView video = shadowOf(video(adv));
        // The ad loads in the background, so the test waits until a video URI has been set.
        AppRun.waitFor(() -> video.getVideoURIString() != null);
        // Robolectric's VideoView neither learns a duration nor prepares by itself, so the 10 s
        // duration is set and onPrepared is called by hand. The view must then report start.
        video.setDuration(10000);
        video.getOnPreparedListener().onPrepared(null);
        AppRun.waitFor(() -> mEvents.contains(VideoAdvView.Event.start));
        return adv;
    }

    private static View child(VideoAdvView adv, int index) {
        // All controls sit inside the view's first child and are reached by index.
        return ((ViewGroup) adv.getChildAt(0)).getChildAt(index);
    }

    private static VideoView video(VideoAdvView adv) {
        return (VideoView) child(adv, 0);
    }
}
