/*
 * Provides an overlay of playback controls for a MediaPlayer: play/pause, 10-second rewind and
 * fast-forward, a seek bar, elapsed and total time labels, and a stream quality spinner. The host
 * must call setMediaPlayer before finishInitController, which sizes the seek bar from the duration
 * and starts polling. A Handler on the view's thread drives three repeating jobs: polling position
 * every 500 ms, arming a 10-second auto-hide, and asking the listener to hide the controller when
 * that fires. Seeks pause the player and show a progress indicator. When the seek completes,
 * playback resumes, and the next steady poll hides the indicator again.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Stream;
import air.ru.sportbox.sportboxmobile.utils.VideoHelper;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VideoController extends FrameLayout implements MediaPlayer.OnCompletionListener {
    private static final String TAG = VideoController.class.getSimpleName();

    /**
     * Delay in ms after the last interaction before FADE_OUT asks the listener to hide the
     * controller.
     */
    private static final int DEFAULT_TIMEOUT = 10000;

    /**
     * Jump in ms applied by the rewind and fast-forward buttons.
     */
    private static final int TIME_DIF = 10000;
    private static final float DISABLED_BUTTON_ALPHA = 0.5f;
    private static final float ENABLED_BUTTON_ALPHA = 1f;

    /**
     * Upper bound in ms on the position advance between two polls that still counts as normal
     * playback.
     */
    private static final int SMALL_DIF = 3000;

    private static final int UPDATE_PROGRESS_TIMEOUT = 500;

    /**
     * ONE_HOUR and ONE_MINUTE are counted in seconds, because formatTime works on whole seconds.
     */
    private static final int ONE_HOUR = 3600;
    private static final int ONE_MINUTE = 60;

    private static final int ONE_SECOND = 1000;

    private static final int ONE_MS = 1;

    /**
     * Message codes for mHandler: FADE_OUT hides the controller, SHOW_CONTROLS re-arms FADE_OUT,
     * and UPDATE_PROGRESS polls the position.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_CONTROLS = 2;
    private static final int UPDATE_PROGRESS = 3;

    private Context mContext;
    private View mRootView;
    private SeekBar mSeekBar;
    private Spinner mSpinner;
    private TextView mTimePassed;
    private TextView mTimeTotal;
    private ImageButton mPlayButton;
    private ImageButton mFFButton;
    private ImageButton mRewButton;
    private boolean mShowingControls;
    private MediaPlayer mMediaPlayer;

    private VideoControllerListener mControllerListener;

    /**
     * Last polled player position in ms, compared with the next poll by isPlaying.
     */
    private int mCurrentProgress;
    /**
     * True while the user drags the seek bar thumb, so that polling does not overwrite the thumb
     * or the elapsed label.
     */
    private boolean mSeeking;

    private List<Stream> mStreams;

    public VideoController(Context context) {
        super(context);
        initViews(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Fills the spinner with stream names in list order, so a spinner position indexes straight
     * into mStreams.
     */
    public void setQualityList(List<Stream> streams, int selected) {
        mStreams = streams;
        List<String> qualityNames = new ArrayList<>();
        for (Stream stream : streams) {
            qualityNames.add(stream.getName());
        }

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, qualityNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerArrayAdapter);
        mSpinner.setSelection(selected);

        // Touching the spinner cancels the pending auto-hide, so the controller does not vanish
        // while the dropdown is open.
        mSpinner.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                removeTimer();
                return false;
            }
        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                restartTimer();
                // The quality enum is looked up from the display name, then stored as the
                // preference. The listener receives the stream id at the same position, and the
                // spinner stays disabled until enableSpinner is called.
                final VideoHelper.VIDEO_QUALITY newQualityValue = VideoHelper.VIDEO_QUALITY.fromString(spinnerArrayAdapter.getItem(position));
                SportboxApplication.getInstance().getPreferences().setVideoQualityWifi(newQualityValue);
                mControllerListener.onQualityChanged(mStreams.get(position).getId());
                disableSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setVideoControllerListener(VideoControllerListener listener) {
        mControllerListener = listener;
    }

    public void enableSpinner() {
        mSpinner.setEnabled(true);
        mSpinner.setClickable(true);
        mSpinner.setAlpha(ENABLED_BUTTON_ALPHA);
        mSpinner.getSelectedView().setAlpha(ENABLED_BUTTON_ALPHA);
    }

    public void disableSpinner() {
        mSpinner.setEnabled(false);
        mSpinner.setClickable(false);
        mSpinner.setAlpha(DISABLED_BUTTON_ALPHA);
        mSpinner.getSelectedView().setAlpha(DISABLED_BUTTON_ALPHA);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        mMediaPlayer.setOnSeekCompleteListener(new SeekListener());
        mMediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Needs a player already set. The duration is cut to whole seconds, so the seek bar and its
     * labels count seconds while the player counts ms. For example, 125400 ms gives a max of 125
     * and a total of 2:05 in the resource format.
     */
    public void finishInitController() {
        final int duration = mMediaPlayer.getDuration() / ONE_SECOND;

        mSeekBar.setMax(duration);
        mTimeTotal.setText(formatTime(duration));

        // Starts the self-rescheduling poll loop in mHandler.
        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        restartTimer();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Shows the controller, cancels auto-hide and resets the button to the play icon, so the
        // finished video waits for the user.
        mPlayButton.setBackgroundResource(android.R.drawable.ic_media_play);
        if (mControllerListener != null) {
            mControllerListener.toggleController(true);
        }
        removeTimer();

        if (mControllerListener != null) {
            mControllerListener.onVideoCompleted();
        }
    }

    public void disableSeekControls() {
        mRewButton.setEnabled(false);
        mRewButton.setAlpha(DISABLED_BUTTON_ALPHA);

        mFFButton.setEnabled(false);
        mFFButton.setAlpha(DISABLED_BUTTON_ALPHA);

        mSeekBar.setEnabled(false);
    }

    public void enableSeekControls() {
        mRewButton.setEnabled(true);
        mRewButton.setAlpha(ENABLED_BUTTON_ALPHA);

        mFFButton.setEnabled(true);
        mFFButton.setAlpha(ENABLED_BUTTON_ALPHA);

        mSeekBar.setEnabled(true);
    }

    public void disableVideoControls() {
        mPlayButton.setEnabled(false);
        mPlayButton.setAlpha(DISABLED_BUTTON_ALPHA);
    }

    public void enableVideoControls() {
        mPlayButton.setEnabled(true);
        mPlayButton.setAlpha(ENABLED_BUTTON_ALPHA);
    }

    /**
     * Removes every pending message kind, including an UPDATE_PROGRESS that would otherwise
     * reschedule itself forever.
     */
    public void finish() {
        // Stops polling, re-arming and a pending auto-hide; call this before the player is released.
        mHandler.removeMessages(UPDATE_PROGRESS);
        mHandler.removeMessages(SHOW_CONTROLS);
        mHandler.removeMessages(FADE_OUT);
    }

    private void initViews(Context context) {
        mContext = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true returns this view itself, so mRootView is the
        // controller, and its animations and visibility apply to the whole overlay.
        mRootView = inflater.inflate(R.layout.view_video_controller, this, true);

        final ControllerClickListener controllerClickListener = new ControllerClickListener();

        mRewButton = (ImageButton) findViewById(R.id.rew);
        mRewButton.setOnClickListener(controllerClickListener);

        mFFButton = (ImageButton) findViewById(R.id.ff);
        mFFButton.setOnClickListener(controllerClickListener);

        mPlayButton = (ImageButton) findViewById(R.id.play);
        mPlayButton.setOnClickListener(controllerClickListener);

        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBarListener());

        mSpinner = (Spinner) findViewById(R.id.quality_selector);

        mTimePassed = (TextView) findViewById(R.id.time_passed);
        mTimeTotal = (TextView) findViewById(R.id.time_total);
    }

    /**
     * Animates in only when hidden. Each call still re-arms auto-hide, and a call while visible
     * just extends the timeout.
     */
    public void show() {
        if (!mShowingControls) {
            mRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_graph_panel_slide_in));
            mRootView.setVisibility(View.VISIBLE);
            mShowingControls = true;
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        }

        restartTimer();
    }

    /**
     * Does nothing when there is no player or it is paused, and any FADE_OUT already pending is
     * left as is. Otherwise SHOW_CONTROLS replaces the pending FADE_OUT with one DEFAULT_TIMEOUT
     * from now.
     */
    private void restartTimer() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mHandler.sendEmptyMessage(SHOW_CONTROLS);
        }
    }

    private void removeTimer() {
        mHandler.removeMessages(FADE_OUT);
    }

    public void hide() {
        mRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_graph_panel_slide_out));
        mRootView.setVisibility(View.GONE);
        mShowingControls = false;
        mHandler.removeMessages(FADE_OUT);
    }

    /**
     * Requires a listener to be set. Skips while the player is paused or the user drags, so the
     * seek bar stays where it is.
     */
    private void updateProgress() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying() && !mSeeking) {
                final int progress = mMediaPlayer.getCurrentPosition();

                // The progress indicator from a seek is hidden only after a poll shows normal
                // forward motion.
                if (isPlaying(progress)) {
                    mControllerListener.showProgressBar(false);
                }

                // Stored in ms, while the seek bar and label get whole seconds.
                mCurrentProgress = progress;
                updateTimer(mCurrentProgress / ONE_SECOND);
                mSeekBar.setProgress(mCurrentProgress / ONE_SECOND);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the player here releases it, and the ticks leave it
            // alone until another player is set.
            mMediaPlayer.release();
            mMediaPlayer = null;
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
    }

    private void updateTimer(int progress) {
        mTimePassed.setText(formatTime(progress));
    }

    // Playback is considered running when the position advanced by a small step since the last update
    private boolean isPlaying(int progress) {
        // Example: the last poll was 12000 and this one is 12480, a step of 480 under 3000, so
        // this is true. A jump from 12000 to 22000 after fast-forward is false, so the indicator
        // stays until the following poll.
        return progress > mCurrentProgress && (progress - mCurrentProgress) < SMALL_DIF;
    }

    /**
     * Takes a position in ms. Pausing before seekTo lets SeekListener tell the seek is done and
     * restart playback, and the listener shows an indicator meanwhile.
     */
    private void setProgress(int progress) {
        if (mMediaPlayer != null) {
            mControllerListener.showProgressBar(true);
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(progress);
        }
    }

    /**
     * Chooses by the player's real state, not the button icon, and with no player it falls through
     * to play, which then does nothing.
     */
    private void togglePlay() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mPlayButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mPlayButton.setBackgroundResource(android.R.drawable.ic_media_play);
        }
    }

    private void rew() {
        if (mMediaPlayer != null) {
            // Example: at 45000 ms this seeks to 35000. The result is passed on without clamping.
            setProgress(mMediaPlayer.getCurrentPosition() - TIME_DIF);
        }
    }

    private void ff() {
        if (mMediaPlayer != null) {
            setProgress(mMediaPlayer.getCurrentPosition() + TIME_DIF);
        }
    }

    /**
     * Takes whole seconds. Hours appear only when at least one hour is given. Example: 3725 gives
     * hh 1, a remainder of 125, then mm 2 and ss 5. Each part under 10 goes through the small-time
     * resource and the three go into the long format. For 125 seconds only mm and ss go into the
     * short format.
     */
    private String formatTime(int secondsTtl) {
        int hh = 0;

        if (secondsTtl >= ONE_HOUR) {
            hh = secondsTtl / ONE_HOUR;
            secondsTtl = secondsTtl % ONE_HOUR;
        }

        final int mm = secondsTtl / ONE_MINUTE;
        final int ss = secondsTtl % ONE_MINUTE;

        String mins = String.valueOf(mm);
        String secs = String.valueOf(ss);

        if (mm < 10) {
            mins = mContext.getString(R.string.video_controller_small_time_format, mm);
        }

        if (ss < 10) {
            secs = mContext.getString(R.string.video_controller_small_time_format, ss);
        }

        String result;

        if (hh > 0) {
            String hours = String.valueOf(hh);
            if (hh < 10) {
                hours = mContext.getString(R.string.video_controller_small_time_format, hh);
            }
            result = mContext.getString(R.string.video_controller_long_time_format, hours, mins, secs);
        } else {
            result = mContext.getString(R.string.video_controller_time_format, mins, secs);
        }

        return result;
    }

    public interface VideoControllerListener {
        public void toggleController(boolean show);

        public void onQualityChanged(final String id);

        public void onVideoCompleted();

        public void showProgressBar(boolean visibility);
    }

    /**
     * Built with no Looper, so it is bound to the thread that constructs the view. All timer and
     * poll work, and the UI calls it makes, run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    mControllerListener.toggleController(false);
                    break;
                // Only arms auto-hide while the controls are showing. removeMessages first keeps a
                // single FADE_OUT pending at a time.
                case SHOW_CONTROLS:
                    if (mShowingControls) {
                        removeMessages(FADE_OUT);
                        sendMessageDelayed(obtainMessage(FADE_OUT), DEFAULT_TIMEOUT);
                    }
                    break;
                case UPDATE_PROGRESS:
                    if (!mSeeking) {
                        updateProgress();
                    }
                    // Reschedules even while seeking, and even after updateProgress released the
                    // player, so polling goes on until finish removes it.
                    sendMessageDelayed(obtainMessage(UPDATE_PROGRESS), UPDATE_PROGRESS_TIMEOUT);
                    break;
                default:
                    break;
            }
        }
    };

    class ControllerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Runs before the action, so for play/pause the check sees the state before toggling.
            // Pressing pause while playing still arms a fresh auto-hide.
            restartTimer();
            switch (v.getId()) {
                case R.id.rew:
                    rew();
                    break;
                case R.id.ff:
                    ff();
                    break;
                case R.id.play:
                    togglePlay();
                    break;
                default:
                    break;
            }
        }
    }

    class SeekListener implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            // Resumes after seeks started by setProgress, which always pauses first. A seek that
            // ends with the player already running is left alone.
            if (!mediaPlayer.isPlaying()) {
                play();
            }
        }
    }

    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Holds the fromUser flag of the latest progress change, which onStopTrackingTouch reads
         * later.
         */
        private boolean mFromUser;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mFromUser = fromUser;

            if (mFromUser) {
                // Only the label follows the drag. The player is not touched until the thumb is
                // released.
                updateTimer(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Sets mSeeking to stop polling from moving the thumb, and cancels auto-hide for the
            // length of the drag.
            mSeeking = true;
            removeTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            restartTimer();
            // Seeks only if the last progress change came from the user.
            if (mFromUser) {
                // The seek bar counts seconds, so this converts back to ms for seekTo. Example:
                // progress 95 becomes 95000.
                int progress = seekBar.getProgress() * ONE_SECOND;
                // A seek to position 0 is replaced by 1 ms
                progress = progress == 0 ? ONE_MS : progress;
                setProgress(progress);
            }
            // Cleared last, after the seek request, so the next poll can move the thumb again.
            mSeeking = false;
        }
    }
}
