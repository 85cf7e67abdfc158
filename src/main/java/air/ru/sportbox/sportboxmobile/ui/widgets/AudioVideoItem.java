/*
 * Shows one linked-material row: a time, a text label chosen from the material's role, and an icon
 * for audio or text broadcasts. A caller must call setData first; it stores the material and fills
 * the views that init looked up from the inflated layout. setBackgroundColor takes the row's
 * position, not a color, and stripes even rows. A tap on the row passes the material's node id to
 * a weakly held listener, if one is set and still reachable.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.LinkedMaterials;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class AudioVideoItem extends LinearLayout implements View.OnClickListener {

    /**
     * The constant names must match the role strings exactly, because initLayoutData looks them up
     * with valueOf. Renaming a constant leaves rows of that role without a label.
     */
    public enum AudioVideoState {
        video_translation, audio_translation, highlight_video, goal_video, review_video, text_translation, moment_video
    }

    public interface OnAudioVideoClickListener {
        void onAudioVideoClickListener(String item_id);
    }

    private TextView mContent;
    private RelativeLayout mLayout;
    private TextView mTime;
    private ImageView mPlayVideo, mPlaySound, mPlayText;
    private LinkedMaterials mLinkedMaterials;
    /**
     * Held weakly, so the row does not keep its listener alive; once the listener is
     * garbage-collected, taps are ignored.
     */
    private WeakReference<OnAudioVideoClickListener> mOnAudioVideoClickListener;

    public AudioVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioVideoItem(Context context) {
        super(context);
        init(context);
    }

    public void setOnAudioVideoItemClickListener(OnAudioVideoClickListener listener) {
        mOnAudioVideoClickListener = new WeakReference<>(listener);
    }

    private void init(Context context) {
        // The layout is inflated into this view before the lookups, so findViewById finds its
        // children. The casts require these ids to be TextViews, ImageButtons and a RelativeLayout
        // in that layout.
        inflate(context, R.layout.view_video_translation_item, this);
        setOnClickListener(this);
        mTime = (TextView) findViewById(R.id.time);
        mContent = (TextView) findViewById(R.id.content);
        mPlayVideo = (ImageButton) findViewById(R.id.play_video);
        mPlaySound = (ImageButton) findViewById(R.id.play_audio);
        mPlayText = (ImageButton) findViewById(R.id.play_text);
        mLayout = (RelativeLayout) findViewById(R.id.video_translation_container);
    }

    /**
     * Must be called before the row can be tapped, because onClick reads the node id from the
     * stored material.
     */
    public void setData(LinkedMaterials linkedMaterials) {
        mLinkedMaterials = linkedMaterials;
        initLayoutData();
    }

    private void initLayoutData() {
        // The time is set before the role is checked, so a row with an unknown role still shows
        // its time.
        mTime.setText(mLinkedMaterials.getGoalTime());

        // valueOf throws IllegalArgumentException for an unknown role and NullPointerException for
        // a null role; such a row is shown without a label.
        AudioVideoState state;
        try {
            state = AudioVideoState.valueOf(mLinkedMaterials.getRole());
        } catch (IllegalArgumentException | NullPointerException e) {
            return;
        }
        // Only the audio and text roles make an icon visible here; every other role only sets the
        // label.
        switch (state) {
            case video_translation:
                mContent.setText("Видеотрансляция");
                break;
            case audio_translation:
                mContent.setText("Аудиотрансляция");
                mPlaySound.setVisibility(VISIBLE);
                break;
            case highlight_video:
                mContent.setText("Интересные моменты");
                break;
            case goal_video:
                mContent.setText("Гол");
                break;
            case review_video:
                mContent.setText("Обзор");
                break;
            case text_translation:
                mContent.setText("Текстовая трансляция");
                mPlayText.setVisibility(VISIBLE);
                break;
            case moment_video:
                mContent.setText("Момент матча");
                break;
        }
    }

    @Override
    public void setBackgroundColor(int position)  {
        if(position % 2 == 0){
            mLayout.setBackgroundResource(R.color.grey_light);
        }
    }

    @Override
    public void onClick(View v) {
        // Both checks are needed, because no listener may have been set, or the weakly held one
        // may have been collected.
        if (mOnAudioVideoClickListener != null) {
            OnAudioVideoClickListener clickListener = mOnAudioVideoClickListener.get();
            if (clickListener != null) {
                clickListener.onAudioVideoClickListener(mLinkedMaterials.getNodeId());
            }
        }
    }
}
