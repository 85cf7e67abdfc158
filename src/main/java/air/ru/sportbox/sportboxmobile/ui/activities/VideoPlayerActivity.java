/*
 * Plays a video or audio stream full-screen, with a preroll ad before it and a postroll ad after
 * it. The launching intent carries either the video itself or a material id that is fetched first;
 * either way, setUpViews wires the controller, ad view and surface. A stream is requested only
 * from onQualityChanged. The first stream with a URL starts the preroll, and the preroll's end
 * event calls playMedia, which builds a new MediaPlayer and prepares it; onPrepared then starts
 * playback at any saved position. When the controller reports completion, the postroll runs and
 * its end finishes the activity, with mIsPrerollPlayed and mIsVideoPlayed deciding each next step.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Stream;
import air.ru.sportbox.sportboxmobile.dao.Streams;
import air.ru.sportbox.sportboxmobile.dao.Video;
import air.ru.sportbox.sportboxmobile.ui.widgets.VideoController;
import air.ru.sportbox.sportboxmobile.utils.SbConnectionUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralavo.adv.player.VideoAdvView;
import com.dralavo.adv.player.i.IEventListener;
import com.yandex.metrica.YandexMetrica;

import java.net.URI;

public class VideoPlayerActivity extends Activity
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        VideoController.VideoControllerListener, IEventListener, MediaPlayer.OnInfoListener {

    private static final String TAG = VideoPlayerActivity.class.getSimpleName();
    /**
     * Intent extra keys are prefixed with the class's simple name. Whenever extras are present,
     * onCreate upper-cases MEDIA_TYPE_EXTRA, so callers are expected to supply it.
     */
    public static final String MEDIA_TYPE_EXTRA = TAG + ".TYPE_EXTRA";
    public static final String MATERIAL_ID_EXTRA = TAG + ".MATERIAL_ID_EXTRA";
    public static final String VIDEO_EXTRA = TAG + ".VIDEO_EXTRA";
    public static final String RUBRIC_PATH = TAG + ".RUBRIC_PATH";
    public static final String SELECTED_VIDEO_INDEX = TAG + ".SELECTED_VIDEO_INDEX";

    private SurfaceView mPreview;
    private View mRootView;
    private MediaPlayer mMediaPlayer;
    private View mProgressBar;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private Stream mCurrentStream;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Playback position in milliseconds, saved before the player is paused in onPause or reset for
     * a quality change. startVideoPlayback seeks to it once and then clears it.
     */
    private int mStoppedPosition;
    private Video mVideo;

    private VideoController mVideoController;
    private String mRubricPath;
    private int mSelectedVideoIndex;

    private MediaType mMediaType;

    private VideoAdvView mVideoAdView;
    /**
     * Set when the controller reports completion. It switches startAdsRoll to the postroll and
     * makes the end of that ad finish the activity.
     */
    private boolean mIsVideoPlayed;
    /**
     * Set when the preroll ends. After that, streams that arrive (such as a new quality) play
     * directly instead of going through an ad first.
     */
    private boolean mIsPrerollPlayed;

    public enum MediaType {
        ARCHIVE,
        LIVE,
        AUDIO,
        ANNOUNCE,
        UNKNOWN;

        /**
         * Matches constant names case-insensitively, so "live" gives LIVE. A null or unmatched
         * string such as "video" falls through to UNKNOWN.
         */
        public static MediaType getValueOf(String typeString) {
            for (MediaType type : MediaType.values()) {
                if (type.toString().equalsIgnoreCase(typeString)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The hardware volume keys adjust the music stream, the same stream the player is set to
        // in initMediaPlayer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.ac_video_player);

        Intent intent = getIntent();
        // Without extras there is nothing to play, so the activity closes at once.
        if (intent != null && intent.getExtras() != null) {
            String mediaTypeString = intent.getStringExtra(MEDIA_TYPE_EXTRA);
            mMediaType = MediaType.getValueOf(mediaTypeString.toUpperCase());
            mSelectedVideoIndex = intent.getIntExtra(SELECTED_VIDEO_INDEX, 0);
            mRubricPath = intent.getStringExtra(RUBRIC_PATH);
            // If a Video parcel is given, the views are built immediately. Otherwise the material
            // is fetched by id (default 0), and setUpViews runs from MaterialResponseListener.
            if (intent.hasExtra(VIDEO_EXTRA)) {
                mVideo = intent.getParcelableExtra(VIDEO_EXTRA);
                setUpViews();
            } else {
                int materialId = intent.getIntExtra(MATERIAL_ID_EXTRA, 0);
                getMaterial(materialId);
            }

        } else {
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rescales the surface to the new screen width while keeping the current video aspect
        // ratio.
        calculateDimensions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
        // Restores the system UI, and through its listener the controller, only once the preroll
        // has finished, so the controls stay off while an ad plays.
        if (mVideoController != null && mIsPrerollPlayed) {
            showControls();
        }

    }


    @Override
    protected void onPause() {
        YandexMetrica.onPauseActivity(this);
        // Once the views exist, pausing goes through the controller. The direct branch pauses the
        // player and stores its position for startVideoPlayback to seek back to.
        if (mVideoController != null) {
            mVideoController.pause();
        } else if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mStoppedPosition = mMediaPlayer.getCurrentPosition();
        }
        ((SportboxApplication) getApplication()).handleDowntimeStart();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        releaseMediaPlayer();
        doCleanUp();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        // Rebinds the display only when a player exists; a newly created player attaches a valid
        // surface itself in initMediaPlayer.
        if (mMediaPlayer != null && sh != null) {
            setUpSurface(sh);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (mMediaPlayer != null && surfaceHolder != null) {
            setUpSurface(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        startVideoPlayback();
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // The start of buffering shows the spinner and locks the controls. Returning false reports
        // the info as unhandled. The spinner is hidden again when the controller calls
        // showProgressBar(false).
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                showProgressBar();
                break;
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // A zero size is logged and ignored, so the previous dimensions stay and
        // calculateDimensions never gets a zero width from here.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
        } else {
            mVideoWidth = width;
            mVideoHeight = height;
            calculateDimensions();
            mVideoController.finishInitController();
        }
    }

    @Override
    public void onQualityChanged(String uuid) {
        // Saves the position and resets the current player, so the stream for the new quality
        // resumes at the same point. The reset player is released and replaced when
        // initMediaPlayer runs for that stream.
        if (mMediaPlayer != null) {
            mStoppedPosition = mMediaPlayer.getCurrentPosition();
            resetMediaPlayer();
        }
        getStream(uuid);
    }

    @Override
    public void onVideoCompleted() {
        Log.d(TAG, "onVideoCompleted called");
        // The flag must be set before startAdsRoll, which uses it to pick the postroll branch.
        mIsVideoPlayed = true;
        startAdsRoll();
    }

    @Override
    public void showProgressBar(boolean isShow) {
        if (isShow) {
            showProgressBar();
        } else {
            hideProgressBar();
        }
    }

    @Override
    public void toggleController(boolean isOpen) {
        if (isOpen) {
            showControls();
        } else {
            hideControls();
        }
    }

    private void showProgressBar() {
        mVideoController.disableSeekControls();
        mVideoController.disableVideoControls();
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        // Seeking is re-enabled only for ARCHIVE, ANNOUNCE and UNKNOWN. LIVE and AUDIO keep
        // seeking locked, matching playMedia.
        if (!mMediaType.equals(MediaType.LIVE) && !mMediaType.equals(MediaType.AUDIO)) {
            mVideoController.enableSeekControls();
        }
        mVideoController.enableVideoControls();
    }

    private void setUpViews() {
        Log.d(TAG, "setUpViews called");
        mProgressBar = findViewById(R.id.progress);
        mVideoAdView = (VideoAdvView) findViewById(R.id.video_adv);
        mVideoAdView.addEventListener(this);
        mVideoController = (VideoController) findViewById(R.id.video_controller);
        mVideoController.setVideoControllerListener(this);
        // Controls stay disabled until hideProgressBar enables them.
        mVideoController.disableVideoControls();
        if (mVideo != null && mVideo.getStreams() != null) {
            // The quality list is preselected with the index from the intent (default 0).
            mVideoController.setQualityList(mVideo.getStreams(), mSelectedVideoIndex);
        }
        mRootView = findViewById(R.id.root_view);
        mPreview = (SurfaceView) findViewById(R.id.surface);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick called");
                // The low-profile flag doubles as the "controls hidden" state: a tap shows the
                // controls when the flag is set and hides them otherwise. The listener below maps
                // the flag to the controller's visibility, so showControls and hideControls drive
                // the controller indirectly.
                int flag = mRootView.getSystemUiVisibility();
                if ((flag & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                    showControls();
                } else {
                    hideControls();
                }
            }
        });
        mRootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Log.d(TAG, "onClickUiVisibility called");
                if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                    mVideoController.hide();
                } else {
                    mVideoController.show();
                }
            }
        });

        // Registers this activity as the surface callback, so a player gets the display when the
        // surface is created or changed.
        setUpSurface(mPreview.getHolder());



    }
    private void showControls() {
        mRootView.setSystemUiVisibility(0);
    }
    private void hideControls() {
        mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private void initMediaPlayer() {
        Log.d(TAG, "initMediaPlayer called");
        // Each playback gets a new player, and the previous one is released first, so only one
        // exists at a time.
        releaseMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        // The display is attached here only if the surface is already valid; otherwise
        // surfaceCreated attaches it later.
        if (mSurfaceHolder.getSurface().isValid()) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnInfoListener(this);
        mVideoController.setMediaPlayer(mMediaPlayer);
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On any playback error, the spinner shows, the player is reset and the same
                // stream is played again. playMedia then builds another new player for that
                // attempt.
                showProgressBar();
                resetMediaPlayer();
                playMedia(mCurrentStream);
                return false;
            }
        });
        mMediaPlayer.setScreenOnWhilePlaying(true);
    }

    private void setUpSurface(SurfaceHolder sh) {
        Log.d(TAG, "setUpSurface called");
        mSurfaceHolder = sh;
        mSurfaceHolder.addCallback(this);
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(sh);
        }

    }

    private void calculateDimensions() {
        Log.d(TAG, "calculateDimensions called");
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        ViewGroup.LayoutParams videoLayoutParams = mPreview.getLayoutParams();
        videoLayoutParams.width = screenWidth;
        // Height follows the video aspect ratio scaled to the screen width; for example, 720/1280
        // × 1080 = 607.5, truncated to 607. Before any size is known, 0f/0 is NaN and the cast
        // yields a height of 0.
        videoLayoutParams.height = (int) (((float) mVideoHeight / mVideoWidth) * screenWidth);
        mPreview.setLayoutParams(videoLayoutParams);
    }

    private void getStream(String uuid) {
        // The spinner covers the request. The response goes to StreamResponseListener, and a
        // failure goes to ErrorListener, which closes the screen.
        showProgressBar();
        ((SportboxApplication) getApplication()).getNetworkHelper().getVideoStream(uuid, new StreamResponseListener(), new ErrorListener());
    }

    private void playMedia(Stream stream) {
        Log.d(TAG, "calculateDimensions called");
        // Live and audio streams lock seeking, and only audio shows the audio icon in place of the
        // picture.
        switch (mMediaType) {
            case LIVE:
                mVideoController.disableSeekControls();
                findViewById(R.id.img_audio_icon).setVisibility(View.GONE);
                break;
            case AUDIO:
                mVideoController.disableSeekControls();
                findViewById(R.id.img_audio_icon).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.img_audio_icon).setVisibility(View.GONE);
                break;
        }
        showControls();
        mRootView.setVisibility(View.VISIBLE);
        mPreview.setZOrderMediaOverlay(true);
        try {
            initMediaPlayer();
            String url = stream.getUrl();
            mMediaPlayer.setDataSource(url);
        } catch (Exception e) {
            performWreckageExit();
            return;
        }

        if (Build.VERSION.SDK_INT > 19) {
            // On newer API levels the player is prepared synchronously on a background thread. The
            // thread keeps the player it was started for; its failure closes the screen only while
            // that player is still the current one.
            final MediaPlayer player = mMediaPlayer;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        player.prepare();
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (player == mMediaPlayer) {
                                    performWreckageExit();
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            try {
                // On older API levels, preparation is asynchronous and onPrepared starts playback.
                // An IllegalStateException here is only logged.
                mMediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    private void performWreckageExit() {
        // Shows the "no video" message and then closes the activity.
        Toast.makeText(this, getResources().getString(R.string.video_no), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void startVideoPlayback() {
        // The surface buffer takes the last reported video size in pixels; the on-screen layout
        // size is set separately in calculateDimensions.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        // Seeks once to a saved position and clears it, so a later preparation starts from the
        // beginning unless a position is saved again.
        if (mStoppedPosition > 0) {
            mMediaPlayer.seekTo(mStoppedPosition);
            mStoppedPosition = 0;
        }
        mVideoController.play();
        if (mVideoController != null) {
            mVideoController.setVisibility(View.VISIBLE);
        }
        showControls();
        mVideoController.enableSpinner();
    }

    private void releaseMediaPlayer() {
        Log.d(TAG, "releaseMediaPlayer called");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void resetMediaPlayer() {
        Log.d(TAG, "resetMediaPlayer called");
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }

    }

    private void doCleanUp() {
        // Resets the reported size and the played flag. In onDestroy this runs after the player
        // has been released.
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoPlayed = false;
        if (mVideoController != null) {
            mVideoController.finish();
        }
    }

    private void startAdsRoll() {
        if (mVideoController != null) {
            mVideoController.setVisibility(View.GONE);
        }
        Log.d(TAG, "startAdsRoll called");
        // Hides the video area and enters low profile, so the ad has the screen to itself.
        mRootView.setVisibility(View.GONE);
        hideControls();
        String adUrl;
        if (!mIsVideoPlayed) {
            // The preroll URL is the preference base with the rubric path appended directly, with
            // no separator added.
            adUrl = SportboxApplication.getInstance().getPreferences().getPreroll() + mRubricPath;
            Log.d(">>>", "PRE ADS: " + adUrl);
        } else {
            if (mVideoAdView != null) {
                // For the postroll, the ad view that played the preroll is removed from the
                // container and a new one is added and re-registered. The postroll therefore
                // starts in a fresh view.
                ViewGroup parent = (ViewGroup) findViewById(R.id.container);
                parent.removeView(mVideoAdView);
                parent.invalidate();
                mVideoAdView = new VideoAdvView(this);
                parent.addView(mVideoAdView);
                mVideoAdView.addEventListener(this);
            }
            adUrl = SportboxApplication.getInstance().getPreferences().getPostroll() + mRubricPath;
            Log.d(">>>", "POST ADS: " + adUrl);
            if (mPreview != null) {
                mPreview.setVisibility(View.GONE);
            }
            if (mVideoController != null) {
                mVideoController.setVisibility(View.GONE);
            }
        }


        // URI.create throws IllegalArgumentException if the concatenated string is not a valid
        // URI.
        mVideoAdView.setAdvUri(URI.create(adUrl));
        mVideoAdView.setVisibility(View.VISIBLE);
        // hideProgressBar also re-enables the controller's controls.
        if (mProgressBar != null) {
            hideProgressBar();
        }


    }

    @Override
    public void listen(VideoAdvView.Event event, Object data) {
        // Events are ignored once the ad view is GONE, so after an end event has hidden it, later
        // events from the same view do nothing.
        synchronized (this) {
            if (mVideoAdView.getVisibility() != View.GONE) {
                Log.d(TAG, "listen called " + event.toString());
                if (event == VideoAdvView.Event.complete || event == VideoAdvView.Event.close || event == VideoAdvView.Event.error || event == VideoAdvView.Event.noadv) {
                    // A complete event only closes the ad. Playback continues only from the close,
                    // error or noadv branch.
                    if (event == VideoAdvView.Event.complete) {
                        mVideoAdView.close();
                    } else {
                        mVideoAdView.setVisibility(View.GONE);
                        mVideoAdView.hide();
                        showProgressBar();
                        // Before the main video, the end of the ad marks the preroll as played and
                        // starts the current stream. After the video, the end of the postroll
                        // closes the activity.
                        if (!mIsVideoPlayed) {
                            mIsPrerollPlayed = true;
                            playMedia(mCurrentStream);
                        } else {
                            finish();
                        }
                    }
                }
            }
        }
    }


    /**
     * Shared by the material and stream requests: any failure hides the spinner, shows a message
     * and closes the screen.
     */
    class ErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.d(TAG, "onErrorResponse called");
            if (mProgressBar != null) {
                hideProgressBar();
            }
            Log.w(TAG, volleyError.toString());
            // If a connection exists, the request-failed message is shown; otherwise the
            // no-internet message is shown.
            if (SbConnectionUtils.checkInternetConnection(SportboxApplication.getContext())) {
                Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance().getResources().getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
            VideoPlayerActivity.this.finish();
        }
    }

    private void getMaterial(int materialId) {
        Log.d(TAG, "getMaterial called");
        SportboxApplication app = (SportboxApplication) getApplication();
        // The material id is sent as a string node id.
        app.getNetworkHelper().getNodeByNodeId(String.valueOf(materialId), new MaterialResponseListener(), new ErrorListener());
    }


    class MaterialResponseListener implements Response.Listener<Material> {

        @Override
        public void onResponse(Material response) {
            Log.d(TAG, "MaterialResponseListener.onResponse called");
            // The video taken from the material supplies the stream list that setUpViews passes to
            // the controller's quality list.
            mVideo = response.getVideo();
            setUpViews();
        }
    }

    class StreamResponseListener implements Response.Listener<Streams> {

        @Override
        public void onResponse(Streams streams) {
            Log.d(TAG, "StreamResponseListener called");
            Stream stream = streams.getStream();
            Log.i(TAG, stream.toString());
            // A stream with a URL becomes the current one. On the first arrival the preroll runs;
            // once the preroll has played, the stream plays at once. A stream without a URL but
            // with a message shows that message and closes the screen. A stream with neither is
            // ignored.
            if (stream.getUrl() != null) {
                mCurrentStream = stream;
                if (mIsPrerollPlayed) {
                    playMedia(mCurrentStream);
                } else {
                    startAdsRoll();
                }
            } else if (stream.getMessage() != null) {
                Toast.makeText(getApplicationContext(), stream.getMessage(), Toast.LENGTH_SHORT).show();
                VideoPlayerActivity.this.finish();
            }
        }
    }
}
