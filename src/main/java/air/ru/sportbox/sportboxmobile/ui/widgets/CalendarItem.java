/*
 * Shows one game as a calendar row: its date, an optional year and time, scores, two team names,
 * and icons for the broadcasts available. setData takes the game and a team-id-to-name map from a
 * GameSpec, then initLayoutData fills every view from them. The same pass calls setActive, which
 * colors the date block for live games and records the flag that isActive returns. A tap sends the
 * game's id to a weakly held listener.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.GameSpec;
import air.ru.sportbox.sportboxmobile.dao.LinkedMaterials;
import air.ru.sportbox.sportboxmobile.ui.activities.GameActivity;
import air.ru.sportbox.sportboxmobile.utils.DateUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

public class CalendarItem extends LinearLayout implements View.OnClickListener {

    public interface OnCalendarItemClickListener {
        void onCalendarClickListener(String id);
    }

    private TextView mDate, mYear, mTime, mScoreTop, mTeamTop, mScoreBottom, mTeamBottom;
    private ImageView mPlaySound, mPlayVideo, mTextTranslation;

    private Game mGame;
    private HashMap<String, String> mTeams;
    /**
     * Mirrors the last setActive call. It stays false for a new row whose game has no state.
     */
    private boolean mIsActive;
    private WeakReference<OnCalendarItemClickListener> mOnCalendarItemClickListener;

    public CalendarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarItem(Context context) {
        super(context);
        init(context);
    }

    public void setOnCalendarItemClickListener(OnCalendarItemClickListener listener) {
        mOnCalendarItemClickListener = new WeakReference<>(listener);
    }

    private void init(Context context) {
        inflate(context, R.layout.calendar_item, this);
        setOnClickListener(this);

        mDate = (TextView) findViewById(R.id.date);
        mYear = (TextView) findViewById(R.id.year);
        mTime = (TextView) findViewById(R.id.time);
        mScoreTop = (TextView) findViewById(R.id.score_top);
        mTeamTop = (TextView) findViewById(R.id.name_team_top);
        mScoreBottom = (TextView) findViewById(R.id.score_bottom);
        mTeamBottom = (TextView) findViewById(R.id.name_team_bottom);
        mPlayVideo = (ImageView) findViewById(R.id.play_video);
        mPlaySound = (ImageView) findViewById(R.id.play_sound);
        mTextTranslation = (ImageView) findViewById(R.id.play_text);
    }

    /**
     * Both fields are set before initLayoutData reads them. The map must contain the participants'
     * team ids for the names to appear.
     */
    public void setData(GameSpec gameSpec) {
        mGame = gameSpec.getmGame();
        mTeams = gameSpec.getmTeams();
        initLayoutData();
    }

    /**
     * Changes only the date block's background: the live label color when active, light blue
     * otherwise.
     */
    public void setActive(boolean active) {
        mIsActive = active;
        if (active) {
            findViewById(R.id.lt_match_date).setBackgroundColor(getResources().getColor(R.color.live_label_bg));
        } else {
            findViewById(R.id.lt_match_date).setBackgroundColor(getResources().getColor(R.color.blue_light));
        }
    }

    public boolean isActive() {
        return mIsActive;
    }

    private void initLayoutData() {
        mDate.setText(DateUtils.getDateWithMonth(mGame.getDate(), mGame.isDateOnly()));
        String year = DateUtils.getYear(mGame.getDate(), mGame.isDateOnly());
        Calendar c = Calendar.getInstance();
        // The year is compared as text with the current year converted by String.valueOf. If the
        // strings differ, the year label is shown; if they match, it is removed with GONE.
        if (!year.equals(String.valueOf(c.get(Calendar.YEAR)))) {
            mYear.setText(year);
        } else {
            mYear.setVisibility(GONE);
        }

        // Date-only games hide the time label instead of filling it.
        if (mGame.isDateOnly()) {
            mTime.setVisibility(GONE);
        } else {
            mTime.setText(DateUtils.getTime(mGame.getDate(), mGame.isDateOnly()));
        }

        // Requires at least two participants. Only the first participant's result is checked: if
        // it is non-empty, both scores are shown, otherwise both score labels are hidden.
        if (!mGame.getParticipants()[0].getResult().isEmpty()) {
            mScoreTop.setText(mGame.getParticipants()[0].getResult());
            mScoreBottom.setText(mGame.getParticipants()[1].getResult());
        } else {
            mScoreBottom.setVisibility(GONE);
            mScoreTop.setVisibility(GONE);
        }

        String top_team_id = mGame.getParticipants()[0].getTeamId();
        String bottom_team_id = mGame.getParticipants()[1].getTeamId();

        // The team names are looked up by team id in the spec's map, not taken from the game
        // itself.
        mTeamTop.setText(mTeams.get(top_team_id));
        mTeamBottom.setText(mTeams.get(bottom_team_id));

        if (mGame.isHasTextTranslation()) {
            mTextTranslation.setVisibility(VISIBLE);
        } else {
            mTextTranslation.setVisibility(GONE);
        }

        // Example: for roles goal_video and audio_translation, both icons become visible. For only
        // text_translation, or only null roles, both stay hidden. The text icon is set separately
        // above from isHasTextTranslation.
        if (mGame.getLinkedMaterialses().length != 0) {
            // an icon stays visible once any material of its kind is found
            mPlayVideo.setVisibility(GONE);
            mPlaySound.setVisibility(GONE);
            LinkedMaterials[] linkedMaterialsList = mGame.getLinkedMaterialses();
            for (LinkedMaterials linkedMaterials : linkedMaterialsList) {
                if (linkedMaterials.getRole() != null) {
                    if (linkedMaterials.getRole().equals("video_translation") ||
                            linkedMaterials.getRole().equals("highlight_video") ||
                            linkedMaterials.getRole().equals("goal_video") ||
                            linkedMaterials.getRole().equals("review_video") ||
                            linkedMaterials.getRole().equals("moment_video")) {
                        mPlayVideo.setVisibility(VISIBLE);
                    }

                    if (linkedMaterials.getRole().equals("audio_translation")) {
                        mPlaySound.setVisibility(VISIBLE);
                    }
                }
            }
        } else {
            mPlayVideo.setVisibility(GONE);
            mPlaySound.setVisibility(GONE);
        }

        // A null state skips setActive, so the date block keeps the layout's background. Otherwise
        // the string must exactly match a GameActivityState constant name, because this valueOf
        // call is not guarded. Only live marks the row active.
        if (mGame.getState() != null) {
            GameActivity.GameActivityState state = GameActivity.GameActivityState.valueOf(mGame.getState());
            switch (state) {
                case live:
                    setActive(true);
                    break;
                default:
                    setActive(false);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnCalendarItemClickListener != null) {
            OnCalendarItemClickListener clickListener = mOnCalendarItemClickListener.get();
            if (clickListener != null) {
                clickListener.onCalendarClickListener(mGame.getId());
            }
        }
    }
}
