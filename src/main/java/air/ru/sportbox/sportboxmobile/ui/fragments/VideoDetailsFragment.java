/*
 * Shows one video material's details and lets the user set or cancel an alarm for a broadcast that
 * has not started yet. onCreateOptionsMenu parses the material's timestamp into
 * broadcastDateMillis and shows the watch action only when that time is still ahead.
 * onOptionsItemSelected reuses that field to build the alarm intent, add or remove the
 * notification in preferences, and schedule or cancel the alarm with AlarmManager. onCreateView
 * lays out the preview in one of three ways: announce text, no video, or playable with an optional
 * live label. A tap on a playable preview picks a stream and starts VideoPlayerActivity at that
 * stream's index.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Notification;
import air.ru.sportbox.sportboxmobile.dao.Stream;
import air.ru.sportbox.sportboxmobile.ui.activities.VideoPlayerActivity;
import air.ru.sportbox.sportboxmobile.utils.AlarmReceiver;
import air.ru.sportbox.sportboxmobile.utils.DateUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.net.ConnectException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * VideoDetailsFragment.
 *
 * <p/>
 * fragment to show detailed description with video view
 */
public class VideoDetailsFragment extends BaseMaterialDetailsFragment {
    private static final String TAG = VideoDetailsFragment.class.getSimpleName();
    private static final String REASON_DATE_CONVERSION = "DATE_CONVERSION";
    /**
     * Assigned only when the broadcast time is still ahead; for past or unparseable times the menu
     * method returns before findItem, so this stays null.
     */
    private MenuItem mActionWatch;
    /**
     * Written in onCreateOptionsMenu and read by onOptionsItemSelected as the alarm trigger time,
     * so the menu must be created first; 0 means the timestamp could not be parsed.
     */
    private long broadcastDateMillis;

    public static BaseMaterialDetailsFragment newInstance(final Material pMaterial) {
        BaseMaterialDetailsFragment fragment = new VideoDetailsFragment();
        putMaterialToArgs(fragment, pMaterial);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks, and the watch action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.game_update, menu);

        // parsing timeStamp to get timeMillis
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Reset on every menu creation so that a failed parse cannot leave a value from an earlier
        // pass.
        broadcastDateMillis = 0;
        try {
            Date date = dateParser.parse(mMaterial.getTimeStamp());
            broadcastDateMillis = date.getTime();
        } catch (ParseException e) {
            Log.e(TAG, REASON_DATE_CONVERSION, e);

        }

        // A failed parse leaves 0, which is never after the current time, so unparseable and past
        // broadcasts both leave the action as inflated.
        if (broadcastDateMillis <= System.currentTimeMillis())
            return;
        mActionWatch = menu.findItem(R.id.action_watch);
        mActionWatch.setVisible(true);

        // The icon and checked state follow whether preferences already hold a notification keyed
        // by the material id as a string, so a set alarm still shows as set when the screen is
        // reopened.
        if (SportboxApplication.getInstance().getPreferences().checkNotificationIfExists(String.valueOf(mMaterial.getId()))) {
            mActionWatch.setIcon(getResources().getDrawable(R.drawable.clock_watch_checked));
            mActionWatch.setChecked(true);
        } else {
            mActionWatch.setIcon(getResources().getDrawable(R.drawable.clock_watch_event));
            mActionWatch.setChecked(false);
        }


    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Built on every selection, including other menu items; its id is the same material-id
        // string that onCreateOptionsMenu looks up in preferences.
        final Notification notification = new Notification(String.valueOf(mMaterial.getId()),
                "android.intent.action.NOTIFY_FOR_EVENT_BROADCAST", mMaterial.getTitle(), getString(R.string.broadcast), broadcastDateMillis);

        Intent notificationIntent = new Intent(notification.getAction());
        notificationIntent.putExtra(AlarmReceiver.EVENT_ID, notification.getId());
        notificationIntent.putExtra(AlarmReceiver.EVENT_TITLE, notification.getTitle());
        notificationIntent.putExtra(AlarmReceiver.EVENT_DESCRIPTION, notification.getDescription());
        // The receiver gets either the whole video object or, when there is none, only the
        // material id.
        if (mMaterial.getVideo() != null)
            notificationIntent.putExtra(VideoPlayerActivity.VIDEO_EXTRA, mMaterial.getVideo());
        else
            notificationIntent.putExtra(VideoPlayerActivity.MATERIAL_ID_EXTRA, mMaterial.getId());

        notificationIntent.putExtra(VideoPlayerActivity.MEDIA_TYPE_EXTRA, mMaterial.getMediaState());

        // A checked action means an alarm was set earlier, so this tap cancels it; an unchecked
        // one sets it.
        if (item.getItemId() == R.id.action_watch) {
            if (mActionWatch.isChecked()) {
                mActionWatch.setIcon(getResources().getDrawable(R.drawable.clock_watch_event));
                mActionWatch.setChecked(false);

                SportboxApplication.getInstance().getPreferences().removeNotification(notification.getId());
                // The same action and request code (the material id) as in the set branch make
                // getBroadcast return a PendingIntent matching the scheduled one, because extras
                // take no part in that match, so cancel removes the earlier alarm.
                PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getActivity(), mMaterial.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(alarmPendingIntent);
            } else {
                SportboxApplication.getInstance().getPreferences().addNotification(notification);
                mActionWatch.setIcon(getResources().getDrawable(R.drawable.clock_watch_checked));
                mActionWatch.setChecked(true);
                PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getActivity(), mMaterial.getId(), notificationIntent, 0);
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires at the wall-clock broadcast start and wakes the device if it is
                // asleep.
                alarmManager.set(AlarmManager.RTC_WAKEUP, broadcastDateMillis, alarmPendingIntent);

                Toast.makeText(getActivity(), getString(R.string.event_notification_set_up), Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View preview = root.findViewById(R.id.video_preview);
        View startPlay = root.findViewById(R.id.play_icon);

        // The announce state is checked before video presence: the play icon is hidden, and the
        // text shows the timestamp's day with its full month name, plus its time.
        if (mMaterial.getMediaState().equalsIgnoreCase(VideoPlayerActivity.MediaType.ANNOUNCE.toString())) {
            startPlay.setVisibility(View.INVISIBLE);
            TextView tvAnnounce = (TextView) root.findViewById(R.id.tv_videoannounce);
            mMaterial.getDate(getActivity());
            tvAnnounce.setText(getString(R.string.msg_announce, DateUtils.getNumberDate(mMaterial.getTimeStamp(), false) + " " +
                    DateUtils.getFullMonth(mMaterial.getTimeStamp(), false), DateUtils.getTime(mMaterial.getTimeStamp(), false)));
            tvAnnounce.setVisibility(View.VISIBLE);

        } else if (mMaterial.getVideo() == null) {
            preview.setVisibility(View.GONE);
            startPlay.setVisibility(View.INVISIBLE);
        } else {
            TextView tvLive = (TextView) root.findViewById(R.id.live_label);
            // The live label is shown only for the LIVE state; other states leave it as inflated.
            if (mMaterial.getMediaState().equalsIgnoreCase(VideoPlayerActivity.MediaType.LIVE.toString())) {
                tvLive.setVisibility(View.VISIBLE);
            }
            startPlay.setVisibility(View.VISIBLE);
            // Only this branch makes the preview clickable, so startVideoPlayer runs only when a
            // video object exists.
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideoPlayer();
                }
            });

        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, using the material's URL for the banner request.
        startLoadBannerMarketing(mMaterial.getUrl());
    }

    /**
     * Start videoPlayer and pass needed params
     */
    private void startVideoPlayer() {
        List<Stream> listStream = getVideoStreams();
        // A null list means getVideoStreams has already shown the no-video toast, so nothing more
        // is done here.
        if (listStream != null) {
            try {
                // The helper returns a stream id; the loop turns it into a list position. For
                // example, ids [a, b, c] with b chosen give index 1, and an id that matches
                // nothing leaves index 0, the first stream.
                String selectedStreamId = SportboxApplication.getInstance().getVideoHelper().getBestStreamSrc(listStream);
                int selectedIndex = 0;
                for (int i = 0; i < listStream.size(); i++) {
                    if (listStream.get(i).getId().equals(selectedStreamId)) {
                        selectedIndex = i;
                        break;
                    }
                }

                Intent videoPlayerIntent = new Intent(getActivity(), VideoPlayerActivity.class);
                videoPlayerIntent.putExtra(VideoPlayerActivity.MEDIA_TYPE_EXTRA, mMaterial.getMediaState());
                videoPlayerIntent.putExtra(VideoPlayerActivity.VIDEO_EXTRA, mMaterial.getVideo());
                videoPlayerIntent.putExtra(VideoPlayerActivity.RUBRIC_PATH, mMaterial.getUrl());
                videoPlayerIntent.putExtra(VideoPlayerActivity.SELECTED_VIDEO_INDEX, selectedIndex);
                startActivity(videoPlayerIntent);
            } catch (ConnectException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.video_no), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns a non-empty stream list, or null after showing the no-video toast, covering both a
     * missing video and an empty or null stream list.
     */
    private List<Stream> getVideoStreams() {
        if (mMaterial.getVideo() != null) {
            List<Stream> listStream = mMaterial.getVideo().getStreams();
            if (listStream != null && listStream.size() > 0) {
                return listStream;
            }
        }
        showNoVideoMessage();
        return null;
    }

    /**
     * Show message if video does not exist
     */
    private void showNoVideoMessage() {
        Toast.makeText(getActivity(), getResources().getString(R.string.no_video), Toast.LENGTH_SHORT).show();
    }
}
