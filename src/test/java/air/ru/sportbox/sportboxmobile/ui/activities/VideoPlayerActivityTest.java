/*
 * Robolectric tests of the video player screen. openVideoPlayer walks the app's path from the
 * video list through the material details to the player, while reminder builds an intent with only
 * a material id. start inflates the player's layout with a SurfaceView whose holder has a Surface.
 * ShadowMediaPlayer's create listener collects every player made after the player is reached, and
 * prepareAd and skipAd drive the preroll's VideoView by hand. VAST tracking hits are read from the
 * NewsServer and measured against counts taken before the test, so hits left by earlier tests
 * don't count.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Stream;
import air.ru.sportbox.sportboxmobile.dao.Streams;
import air.ru.sportbox.sportboxmobile.dao.Video;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;
import air.ru.sportbox.sportboxmobile.ui.fragments.VideoFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.VideoView;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newsstub.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * Shadows of the MediaPlayers created after openVideoPlayer registers its listener, in
     * creation order. Index 0 is the first stream played.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
    /**
     * Server hit counts per VAST event, read before the app runs, so hits() reports only this
     * test's hits.
     */
    private final Map<String, Integer> mHitsBefore = new HashMap<>();
    /**
     * Set by every test that starts the server. hits() reads it, so a test must set it before
     * calling hits().
     */
    private NewsServer mServer;

    /** Robolectric's SurfaceView holder has no Surface, a device's has one. */
    static class SurfaceViewWithSurface extends SurfaceView {
        /**
         * The holder's Surface is made once per view, so every getSurface call hands the player
         * the same object.
         */
        private final SurfaceHolder mHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            private final Surface mSurface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return mSurface;
            }
        };

        /**
         * This is the constructor the inflater calls, so the factory in start can build the view
         * from the layout's attributes.
         */
        SurfaceViewWithSurface(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public SurfaceHolder getHolder() {
            return mHolder;
        }
    }

    @Test
    public void prerollFromTheWrapperPlaysThenTheVideoThenThePostrollSaysNoAd() throws Exception {
        VideoPlayerActivity player = openVideoPlayer(5);
        ShadowVideoView ad = prepareAd(player);
        assertEquals(URI.create(SportboxApplication.getInstance().getPreferences().getPreroll()).resolve("ad.mp4")
                .toString(), ad.getVideoURIString());
        // Impression, creativeView and start, for both the inline ad and the wrapper, must each be
        // reported exactly once after the prepared ad starts.
        AppRun.waitFor(() -> hits("impression") == 1 && hits("wrapper_impression") == 1 && hits("creativeView") == 1
                && hits("start") == 1 && hits("wrapper_start") == 1);
        // With the 10 s duration set in prepareAd, 3000 ms is 30 %, past the first quartile at
        // 2500 ms. 8000 ms is 80 %, past the midpoint at 5000 and the third quartile at 7500, and
        // 10000 ms is the end. The midpoint is passed on the way to 8000 and checked only at the
        // end.
        adVideo(player).seekTo(3000);
        AppRun.waitFor(() -> hits("firstQuartile") == 1);
        adVideo(player).seekTo(8000);
        AppRun.waitFor(() -> hits("thirdQuartile") == 1);
        adVideo(player).seekTo(10000);
        AppRun.waitFor(() -> hits("complete") == 1);
        assertEquals(1, hits("midpoint"));

        // After complete, the player must go on to the content video. It is played by the first
        // MediaPlayer made, from the URL the server gives for the chosen stream.
        ShadowMediaPlayer video = playingVideo();
        assertEquals(DataSource.toDataSource(streamUrl(player)), video.getDataSource());
        // Completing the content video must finish the player, with no further ad keeping it open.
        video.invokeCompletionListener();
        AppRun.waitFor(player::isFinishing);
    }

    @Test
    public void playerPlaysTheChosenStreamWithPlayPauseAndSeek() throws Exception {
        VideoPlayerActivity player = openVideoPlayer(6);
        skipAd(player);

        ShadowMediaPlayer video = playingVideo();
        assertEquals(DataSource.toDataSource(streamUrl(player)), video.getDataSource());
        // The play button toggles: the first click pauses the shadow player, the second starts it
        // again.
        player.findViewById(R.id.play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, video.getState());
        player.findViewById(R.id.play).performClick();
        assertTrue(video.isReallyPlaying());
        // ff must move the position to at least 10000 ms and keep playing. The 60 s media info
        // registered in openVideoPlayer leaves room for that jump.
        player.findViewById(R.id.ff).performClick();
        AppRun.waitFor(() -> video.isReallyPlaying() && video.getCurrentPositionRaw() >= 10000);
    }

    @Test
    public void reminderLoadsTheMaterialAndAMissingOneShowsTheError() throws Exception {
        mServer = AppRun.server();
        AppRun.start(RootActivity.class); // the app has run before: its ad URLs are stored
        // Material 11204 is fetched directly. The player gets only its id and must load the
        // material and its streams itself.
        Material material = AppRun.fetch("node?node_id=11204", Material.class);
        VideoPlayerActivity player = start(reminder(material.getId()));
        Spinner quality = (Spinner) player.findViewById(R.id.quality_selector);
        // One spinner entry per stream shows that the material has arrived and the player was set
        // up from it.
        AppRun.waitFor(() -> quality.getCount() == material.getVideo().getStreams().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the frame that lays out the spinner
        // The preroll's URI being set shows that the ad request also runs for a player opened by
        // id.
        AppRun.waitFor(() -> shadowOf(adVideo(player)).getVideoURIString() != null);

        // The server has no material 999999. The player must finish and toast msg_request_fall.
        VideoPlayerActivity missing = start(reminder(999999));
        AppRun.waitFor(missing::isFinishing);
        assertEquals(missing.getString(R.string.msg_request_fall), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheMaterialHasArrivedClosesThePlayer() throws Exception {
        mServer = AppRun.server();
        AppRun.start(RootActivity.class);
        ActivityController<VideoPlayerActivity> left = Robolectric.buildActivity(VideoPlayerActivity.class,
                reminder(999999)).setup();
        // The screen is paused, stopped and destroyed before the material request is answered. The
        // wait needs the answer that comes after destroy to still leave the activity finishing.
        left.pause().stop().destroy();
        AppRun.waitFor(left.get()::isFinishing); // the late answer
    }

    @Test
    public void anotherQualityReleasesThePlayerOfTheOneBefore() throws Exception {
        VideoPlayerActivity player = openVideoPlayer(6);
        skipAd(player);
        ShadowMediaPlayer first = playingVideo();
        Spinner quality = (Spinner) player.findViewById(R.id.quality_selector);
        // The modulo wraps the next position, so with 3 streams and index 2 selected the new index
        // is 0.
        quality.setSelection((quality.getSelectedItemPosition() + 1) % quality.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the frame that reports the selection
        // The new stream gets a new MediaPlayer, the last one in mPlayers. The first player must
        // then be in END, the state the shadow enters on release.
        AppRun.waitFor(() -> mPlayers.size() > 1 && mPlayers.get(mPlayers.size() - 1).isReallyPlaying());
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
    }

    /** A player whose stream can't be reached: preparing it fails, as on a device. */
    @Implements(MediaPlayer.class)
    public static class ShadowUnreachableMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void prepare() {
            // The shadow's prepare declares no IOException, so it is thrown through fail with E
            // inferred as RuntimeException. The cast is erased, so the real IOException reaches
            // the caller unchanged.
            ShadowUnreachableMediaPlayer.<RuntimeException>fail(new IOException("Prepare failed.: status=0x1"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void fail(Throwable e) throws E {
            throw (E) e;
        }
    }

    @Test
    @Config(shadows = ShadowUnreachableMediaPlayer.class)
    public void aStreamThatCannotBePreparedClosesThePlayerSayingSo() throws Exception {
        // With every prepare failing, the player must finish after the ad is skipped and toast
        // video_no.
        VideoPlayerActivity player = openVideoPlayer(6);
        skipAd(player);
        AppRun.waitFor(player::isFinishing);
        assertEquals(player.getString(R.string.video_no), ShadowToast.getTextOfLatestToast());
    }

    /** Lets the preroll play to its close button and taps it. */
    private static void skipAd(VideoPlayerActivity player) {
        // The close button is child 1 beside the ad's VideoView at child 0, both inside the first
        // child of video_adv.
        prepareAd(player);
        View close = ((ViewGroup) ((ViewGroup) player.findViewById(R.id.video_adv)).getChildAt(0)).getChildAt(1);
        // The button is expected to be visible once the 10 s ad reaches 5000 ms. Seeking there
        // lets the test wait for it without real time passing.
        adVideo(player).seekTo(5000);
        AppRun.waitFor(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
    }

    /** The alarm's intent for a material without its video, as the details screen builds it. */
    private static Intent reminder(int materialId) {
        // Only the material id and the archive media type are set, with no video extra, so the
        // player has to request the material itself.
        return new Intent(SportboxApplication.getInstance(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.MATERIAL_ID_EXTRA, materialId)
                .putExtra(VideoPlayerActivity.MEDIA_TYPE_EXTRA, "archive");
    }

    /** Taps the video list's item, then the preview of its details. */
    private VideoPlayerActivity openVideoPlayer(int position) throws Exception {
        // The baseline counts are read before the root starts, so every hit sent during this test
        // falls after them.
        mServer = AppRun.server();
        for (String event : new String[]{"impression", "wrapper_impression", "creativeView", "start",
                "wrapper_start", "firstQuartile", "midpoint", "thirdQuartile", "complete"})
            mHitsBefore.put(event, mServer.getHits("vast:" + event));
        RootActivity root = AppRun.start(RootActivity.class);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        pager.setCurrentItem(RootPagerAdapter.VIDEO_FRAG_POSITION);
        VideoFragment videos = (VideoFragment) ((RootPagerAdapter) pager.getAdapter()).getItem(1);
        // A one-element array lets the lambda store the list it finds, for use after the wait.
        ListView[] list = new ListView[1];
        // The wait holds until the video list exists, has an adapter, and has more than position
        // items, so getItem(position) is in range.
        AppRun.waitFor(() -> (list[0] = (ListView) videos.getView().findViewById(R.id.lt_videolist)
                .findViewById(android.R.id.list)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getCount() > position);
        Material material = (Material) list[0].getAdapter().getItem(position);
        // Each stream URL is registered with 60 s of media info. ShadowMediaPlayer needs media
        // info for a data source before it can play it.
        for (Stream stream : material.getVideo().getStreams())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppRun.fetch("stream?id=" + stream.getId(),
                    Streams.class).getStream().getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        list[0].performItemClick(null, position, position);
        MaterialDetailsActivity details = AppRun.next(root, MaterialDetailsActivity.class);
        // Of the details' fragments, only the one whose menu is visible, the shown page, gets its
        // preview tapped.
        for (Fragment f : details.getSupportFragmentManager().getFragments())
            if (f.isMenuVisible())
                f.getView().findViewById(R.id.video_preview).performClick();
        // Only the players made from here on: a late stream answer in an earlier test's screen adds none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        // The player starts from the intent the details screen sent, so its extras are the app's
        // own.
        return start(shadowOf(details).getNextStartedActivity());
    }

    /** Starts the player as the app asked, its layout's SurfaceView with a Surface. */
    private static VideoPlayerActivity start(Intent intent) {
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent);
        // The factory must be set before setup because onCreate inflates the layout. Returning
        // null for every other tag leaves those to the default inflation.
        controller.get().getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // The parent-taking form ignores the parent and delegates, so both inflater entry
                // points give the same view.
                return onCreateView(name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return name.equals("SurfaceView") ? new SurfaceViewWithSurface(context, attrs) : null;
            }
        });
        return controller.setup().get();
    }

    private static VideoView adVideo(VideoPlayerActivity player) {
        // The VideoView is taken as child 0 of the first child of video_adv, the place skipAd also
        // relies on.
        return (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(R.id.video_adv)).getChildAt(0)).getChildAt(0);
    }

    /** Waits for the preroll's media file and lets it be prepared, 10 s long. */
    private static ShadowVideoView prepareAd(VideoPlayerActivity player) {
        // The shadow never prepares by itself. The test therefore sets a 10 s duration and calls
        // the prepared listener with null, which the player's listener must accept, and then waits
        // for the view to report START.
        ShadowVideoView ad = shadowOf(adVideo(player));
        AppRun.waitFor(() -> ad.getVideoURIString() != null);
        ad.setDuration(10000);
        ad.getOnPreparedListener().onPrepared(null);
        AppRun.waitFor(() -> ad.getCurrentVideoState() == ShadowVideoView.START);
        return ad;
    }

    private ShadowMediaPlayer playingVideo() {
        // The first player made is taken as the content video. The wait holds until it is really
        // playing, not just in a started state.
        AppRun.waitFor(() -> !mPlayers.isEmpty() && mPlayers.get(0).isReallyPlaying());
        return mPlayers.get(0);
    }

    private static String streamUrl(VideoPlayerActivity player) throws Exception {
        Intent intent = player.getIntent();
        // The chosen stream is the one at SELECTED_VIDEO_INDEX in the intent's Video. Its URL is
        // then asked from the server's stream endpoint, as it was when the media info was
        // registered.
        List<Stream> streams = ((Video) intent.getParcelableExtra(
                VideoPlayerActivity.VIDEO_EXTRA)).getStreams();
        String id = streams.get(intent.getIntExtra(VideoPlayerActivity.SELECTED_VIDEO_INDEX, -1)).getId();
        return AppRun.fetch("stream?id=" + id, Streams.class).getStream().getUrl();
    }

    private int hits(String event) {
        // An event with no baseline counts from 0, so the raw server count is returned for it.
        return mServer.getHits("vast:" + event) - mHitsBefore.getOrDefault(event, 0);
    }

    @Test
    public void aTapOnTheSeekBarThatDoesNotMoveItLeavesTheProgressRunning() throws Exception {
        VideoPlayerActivity player = openVideoPlayer(6);
        skipAd(player);
        playingVideo();
        // The call stands in for the MediaPlayer's report of a 640 by 360 picture. The 2 s of idle
        // then let the progress updates run.
        player.onVideoSizeChanged(null, 640, 360); // the player's report of the picture size starts the progress
        SeekBar seek = (SeekBar) player.findViewById(R.id.seek_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A finger down on the thumb and up again without a move, as the seek bar reports it.
        SeekBar.OnSeekBarChangeListener touch = shadowOf(seek).getOnSeekBarChangeListener();
        // Start and stop tracking come with no progress change between them. The next 3 s of idle
        // must raise the progress above what it was, showing the updates run again.
        touch.onStartTrackingTouch(seek);
        touch.onStopTrackingTouch(seek);
        int before = seek.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(seek.getProgress() > before);
    }
}
