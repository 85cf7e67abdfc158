/*
 * Extends the platform video view with muting and pause tracking by reading the view's private
 * media player field through reflection, set up once in initView by both constructors. Mute and
 * unmute pass through setVolume, which stores the level only when a player exists, and start
 * reapplies that stored level each time. Pause remembers the position, and resume seeks back to it
 * before starting again.
 */
package com.dralavo.adv.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.lang.reflect.Field;

/**
 * VideoView that tracks its paused state ("isPaused()") and allows muting
 * through the underlying MediaPlayer.
 */
public class Player extends VideoView {
    private Field mediaPlayerField;
    private Boolean isPause;
    private int stopPosition;
    private int volume = 100;

    public Player(Context context) {
        super(context);
        initView();
    }

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        this.isPause = false;
        try {

            // If the field cannot be read, mediaPlayerField stays null and getMediaPlayer returns
            // null, so every volume change is skipped.
            this.mediaPlayerField = VideoView.class.getDeclaredField("mMediaPlayer");
            mediaPlayerField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MediaPlayer getMediaPlayer() {
        if (mediaPlayerField == null) {
            return null;
        } else {
            try {
                return (MediaPlayer) mediaPlayerField.get(this);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    public void mute() {
        setVolume(0);
    }

    public void unmute() {
        setVolume(100);
    }

    public int getVolume() {
        return volume;
    }

    private void setVolume(int value) {
        final MediaPlayer mp = getMediaPlayer();
        if (mp != null) {
            volume = value;
            int maxVolume = 100;
            float gain;

            // Maps the 0..100 level to a logarithmic gain: 100 gives log 0 and gain 1, 0 gives ln
            // 100 / ln 100 and gain 0, and 50 gives about 1 - 0.85 = 0.15.
            double log = maxVolume - value > 0 ? Math.log(maxVolume - value) : 0;
            gain = (float) (1 - log / Math.log(maxVolume));
            mp.setVolume(gain, gain);
        }
    }

    @Override
    public void start() {
        // resume() reopens the file in a new media player, which starts at full volume, so the
        // recorded volume is applied to whichever player is started.
        setVolume(volume);
        super.start();
    }

    @Override
    public void pause() {
        this.stopPosition = getCurrentPosition();
        super.pause();
        this.isPause = true;
    }

    @Override
    public void resume() {
        super.resume();
        seekTo(this.stopPosition);
        start();
        this.isPause = false;
    }

    public Boolean isPaused() {
        // A playing view clears the flag, so playback started without resume also reports not
        // paused.
        if (isPlaying()) {
            this.isPause = false;
        }
        return this.isPause;
    }
}
