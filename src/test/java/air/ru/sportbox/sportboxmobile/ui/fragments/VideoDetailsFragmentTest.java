/*
 * Opens a video material's details from the video tab and checks the details fragment. An announce
 * shows its title, text, preview and announce label, and its watch menu item stores a notification
 * and schedules an alarm for the announce's time. For a recorded video, a tap on the preview
 * starts the player with a stream index chosen from the connection type and the wifi quality
 * preference, or starts nothing and shows a toast when there is no network. openDetails handles
 * the tab, the list and the details activity for every test, and tapPreview returns the intent
 * each tap starts.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.ui.CheckableLinearLayout;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Notification;
import air.ru.sportbox.sportboxmobile.dao.Stream;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.VideoPlayerActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;
import air.ru.sportbox.sportboxmobile.utils.AlarmReceiver;
import air.ru.sportbox.sportboxmobile.utils.VideoHelper;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsFragmentTest {

    @Test
    public void announceShowsItsDetailsAndSubscribesToAReminder() throws Exception {
        // Row 2 of the announces list.
        VideoDetailsFragment details = openDetails(true, 2);
        Material announce = details.mMaterial;
        View view = details.getView();
        assertEquals(announce.getTitle(), ((TextView) view.findViewById(R.id.title_label)).getText().toString());
        // The text is looked for inside the HTML handed to the WebView, because it has no view of
        // its own.
        assertTrue(shadowOf((WebView) view.findViewById(R.id.content_view)).getLastLoadDataWithBaseURL().data
                .contains(announce.getText()));
        ImageView preview = (ImageView) view.findViewById(R.id.preview_image);
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso hands images on after a delay
            return preview.getDrawable() != null;
        });
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_videoannounce).getVisibility());
        // The play icon is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.play_icon).getVisibility());

        shadowOf(details.getActivity()).clickMenuItem(R.id.action_watch);
        List<Notification> stored = SportboxApplication.getInstance().getPreferences().getNotifications();
        // One tap must store exactly one notification, holding the material's id as a string and
        // its title.
        assertEquals(1, stored.size());
        assertEquals(String.valueOf(announce.getId()), stored.get(0).getId());
        assertEquals(announce.getTitle(), stored.get(0).getTitle());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) details.getActivity()
                .getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The alarm must fire at the announce's timestamp, parsed with the same offset pattern
        // into milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(announce.getTimeStamp()).getTime(),
                alarm.triggerAtTime);
        assertEquals(String.valueOf(announce.getId()), shadowOf(alarm.operation).getSavedIntent()
                .getStringExtra(AlarmReceiver.EVENT_ID));
    }

    @Test
    public void playerGetsTheStreamTheConnectionCallsFor() throws Exception {
        VideoDetailsFragment details = openDetails(false, 5);
        List<Stream> streams = details.mMaterial.getVideo().getStreams();
        // -1 stands for no match; if several streams qualify, the loop keeps overwriting, so the
        // last one wins.
        int standard = -1, hd = -1;
        for (int i = 0; i < streams.size(); i++) {
            standard = streams.get(i).getDefaultFlag() > 0 ? i : standard;
            hd = VideoHelper.VIDEO_QUALITY.fromString(streams.get(i).getName()) == VideoHelper.VIDEO_QUALITY.HIGH ? i : hd;
        }
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) details.getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE));

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        // On a mobile network the player gets index 0, whatever the streams' flags.
        assertEquals(0, tapPreview(details).getIntExtra(VideoPlayerActivity.SELECTED_VIDEO_INDEX, -1));
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // On wifi with the quality preference untouched, the default-flagged stream is chosen;
        // once wifi quality is HIGH, the HD stream is chosen.
        assertEquals(standard, tapPreview(details).getIntExtra(VideoPlayerActivity.SELECTED_VIDEO_INDEX, -1));
        SportboxApplication.getInstance().getPreferences().setVideoQualityWifi(VideoHelper.VIDEO_QUALITY.HIGH);
        assertEquals(hd, tapPreview(details).getIntExtra(VideoPlayerActivity.SELECTED_VIDEO_INDEX, -1));

        connectivity.setActiveNetworkInfo(null);
        // With no active network no activity starts, so the next started intent is null, and a
        // toast shows the video_no text.
        assertNull(tapPreview(details));
        assertEquals(details.getString(R.string.video_no), ShadowToast.getTextOfLatestToast());
    }

    private static NetworkInfo network(int type) {
        // A network of the given type that is connected and available, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    private static Intent tapPreview(VideoDetailsFragment details) {
        details.getView().findViewById(R.id.video_preview).performClick();
        // The click runs at once, and getNextStartedActivity takes the intent out of the queue, so
        // each tap reads only its own intent.
        return shadowOf(details.getActivity()).getNextStartedActivity();
    }

    /** Taps the item of the video tab's list (all or announces) and returns its details. */
    private static VideoDetailsFragment openDetails(boolean announces, int position) throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        pager.setCurrentItem(RootPagerAdapter.VIDEO_FRAG_POSITION);
        VideoFragment video = (VideoFragment) ((RootPagerAdapter) pager.getAdapter())
                .getItem(RootPagerAdapter.VIDEO_FRAG_POSITION);
        // This toggle switches the list between all videos and announces.
        CheckableLinearLayout preview = (CheckableLinearLayout) video.getView().findViewById(R.id.preview_button);
        // A one-element array lets the lambda hand out the list it found, since a lambda can only
        // capture effectively final locals.
        ListView[] list = new ListView[1];
        AppRun.waitFor(() -> {
            // The start's own loads switch the tab back to all videos, as a user would see.
            if (announces && !preview.isChecked())
                preview.performClick();
            // The wait ends only when the list has a row at position and that row's media state is
            // "announce" exactly when announces were asked for, so the wait stops on the intended
            // list.
            return (list[0] = (ListView) video.getView().findViewById(R.id.lt_videolist)
                .findViewById(android.R.id.list)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getCount() > position && announces == "announce".equals(
                ((Material) list[0].getAdapter().getItem(position)).getMediaState());
        });
        Material material = (Material) list[0].getAdapter().getItem(position);
        list[0].performItemClick(null, position, position);
        MaterialDetailsActivity details = AppRun.next(root, MaterialDetailsActivity.class);
        // The details activity may hold several fragments; the one whose menu is visible is the
        // one on screen, and it must show the tapped material.
        for (Fragment f : details.getSupportFragmentManager().getFragments())
            if (f.isMenuVisible()) {
                assertEquals(material.getId(), ((VideoDetailsFragment) f).mMaterial.getId());
                return (VideoDetailsFragment) f;
            }
        throw new AssertionError("no details shown");
    }

    @Test
    public void withoutTheChosenQualityThePlayerGetsTheDefaultStream() throws Exception {
        VideoDetailsFragment details = openDetails(false, 5);
        List<Stream> streams = details.mMaterial.getVideo().getStreams();
        streams.remove(0); // a video offered in the standard quality and HD only
        shadowOf((ConnectivityManager) details.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // The LOW preference on wifi is set after stream 0 was removed from the material's stream
        // list.
        SportboxApplication.getInstance().getPreferences().setVideoQualityWifi(VideoHelper.VIDEO_QUALITY.LOW);
        int chosen = tapPreview(details).getIntExtra(VideoPlayerActivity.SELECTED_VIDEO_INDEX, -1);
        // The stream at the chosen index must carry the default flag.
        assertTrue(streams.get(chosen).getDefaultFlag() > 0);
    }
}
