/*
 * Shows one month of games for a team or a tournament. The header and the prev/next buttons move
 * cal, and each change sends a Volley request for games from day 1 to the last day of that month.
 * A team id wins over a tournament. The starting month comes from the tournament's first listed
 * game, or from the current date when there are no games. Responses fill the GamesList or show the
 * no-data text, and re-enable the month button that onClick disabled; tapping a game opens
 * GameActivity.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.GameSpec;
import air.ru.sportbox.sportboxmobile.dao.Games;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.ui.IAnimationControl;
import air.ru.sportbox.sportboxmobile.ui.activities.GameActivity;
import air.ru.sportbox.sportboxmobile.ui.widgets.GamesList;
import air.ru.sportbox.sportboxmobile.utils.DateUtils;
import air.ru.sportbox.sportboxmobile.utils.GameUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarFragment extends BaseLoadingFragment implements View.OnClickListener, GamesList.OnGamesListClickListener {

    public final static String TAG = CalendarFragment.class.getSimpleName();
    private static final String TOURNAMENT = TAG + ".TOURNAMENT";
    private static final String TEAM_ID = TAG + ".TEAM_ID";
    private static final String REASON_DATE_CONVERSION = "DATE_CONVERSION";
    private Tournament mTournament;
    private Button next;
    private Button prev;
    private TextView month;
    private TextView mNoData;
    private LinearLayout mScrollView;

    private GamesList mGamesList;
    /**
     * Static, so every instance shares it; only the tournament factory writes it, and the team
     * factory leaves the earlier value in place.
     */
    private static IAnimationControl mAnimationHandler;
    private String mTeamId;


    /**
     * Holds the displayed month; doRequestForGames also moves its day field, so after a request
     * cal points at the month's last day.
     */
    private Calendar cal;

    /**
     * Indexed by Calendar.MONTH, which is 0-based: index 0 gives Январь and index 11 gives
     * Декабрь.
     */
    private String[] months = {
            "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль",
            "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};

    public CalendarFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cal = Calendar.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            mTournament = args.getParcelable(TOURNAMENT);
            mTeamId = args.getString(TEAM_ID);
        }

        // Runs before any view exists, so the first onViewCreated already shows and loads the
        // tournament's month.
        setCalendarMonth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fr_calendar, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        month = (TextView) view.findViewById(R.id.calendar_center_date);
        mNoData = (TextView) view.findViewById(R.id.no_data);

        month.setText(months[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR));

        next = (Button) view.findViewById(R.id.right_button);
        prev = (Button) view.findViewById(R.id.left_button);
        mScrollView = (LinearLayout) view.findViewById(R.id.scroll);

        prev.setOnClickListener(this);
        next.setOnClickListener(this);

        addViewToScroll();

        // With neither identifier, no_data is shown, no request is sent and no progress appears.
        if (mTournament == null && TextUtils.isEmpty(mTeamId)) {
            mNoData.setVisibility(View.VISIBLE);
        } else {
            doRequestForGames();
        }

    }


    private void addViewToScroll() {

        mGamesList = new GamesList(getActivity());
        mGamesList.initPadding();
        mGamesList.setOnGamesListClickListener(this);
        mScrollView.addView(mGamesList);

    }

    private void doRequestForGames() {

        showProgress();
        // A team id takes precedence. Without one, mTournament must be non-null and its id must
        // parse as an integer.
        if (!TextUtils.isEmpty(mTeamId)) {
            // The end day is read after day 1 has been set, from the same month. For a 28-day
            // February the period runs from day 1 to day 28, and both dates keep cal's time of
            // day.
            SportboxApplication.getInstance().getNetworkHelper()
                    .getGamesByTeamIdAndPeriod(mTeamId, getDayOfMonthTime(1), getDayOfMonthTime(cal.getActualMaximum(Calendar.DAY_OF_MONTH)), new GetGamesByPeriodListener(), new GetGamesByPeriodErrorListener());
        } else {
            SportboxApplication.getInstance().getNetworkHelper()
                    .getGamesByTournamentIdAndPeriod(Integer.valueOf(mTournament.getId()), getDayOfMonthTime(1), getDayOfMonthTime(cal.getActualMaximum(Calendar.DAY_OF_MONTH)), new GetGamesByPeriodListener(), new GetGamesByPeriodErrorListener());
        }

    }

    /**
     * calendar is cal itself, so writing month and year back to their own values changes nothing,
     * while the day is written into cal; the returned Date is a copy of that moment.
     */
    private Date getDayOfMonthTime(int day) {

        Calendar calendar = cal;

        calendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));

        return calendar.getTime();
    }

    @Override
    public void onGamesListClickListener(String game_id) {

        Intent i = new Intent(getActivity(), GameActivity.class);
        i.putExtra(GameActivity.GAME_ID_VALUE, game_id);
        startActivity(i);
    }

    public void onTournamentSelected(Tournament data) {

        // The month is reset only when the tournament id changes. A null or equal id keeps the
        // current month. Requires data and the previous mTournament to be non-null.
        if (data.getId() != null && !data.getId().equals(mTournament.getId())) {
            mTournament = data;
            setCalendarMonth();
        } else {
            mTournament = data;
        }

        // The new request uses whichever month cal now holds, either reset for the new tournament
        // or kept.
        refreshData();
    }

    private void refreshData() {
        doRequestForGames();
    }


    /**
     * Stores animationHandler in the static field before building the fragment; the one-argument
     * overload passes null, which clears it for all instances.
     */
    public static CalendarFragment getInstance(IAnimationControl animationHandler, Tournament tournament) {
        mAnimationHandler = animationHandler;
        CalendarFragment f = new CalendarFragment();
        Bundle args = new Bundle();
        args.putParcelable(TOURNAMENT, tournament);
        f.setArguments(args);
        return f;
    }

    public static CalendarFragment getInstance(Tournament tournament) {
        return getInstance(null, tournament);
    }

    public static CalendarFragment getInstance(String teamId) {
        CalendarFragment f = new CalendarFragment();
        Bundle args = new Bundle();
        args.putString(TEAM_ID, teamId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.left_button:
                // The pressed button stays disabled until the response or error listener
                // re-enables it, so repeated taps cannot stack month changes and requests.
                prev.setClickable(false);
                previousMonth();
                break;
            case R.id.right_button:
                next.setClickable(false);
                nextMonth();
                break;
        }

    }

    private void previousMonth() {
        cal.add(Calendar.MONTH, -1);
        rebuildCalendar();
    }

    private void nextMonth() {
        cal.add(Calendar.MONTH, 1);
        rebuildCalendar();

    }

    private void rebuildCalendar() {

        // Before the view exists, month is null and only cal moves; onViewCreated later shows that
        // month and loads it.
        if (month != null) {
            month.setText(months[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR));
            // The old rows are removed right after the request is sent, and Volley delivers the
            // answer later, so the list stays empty until then.
            doRequestForGames();
            mGamesList.removeAllViews();
        }

    }

    public void setCalendarMonth() {

        // The start month comes from the first value the games map iterates, so the map must hold
        // at least one game; a ParseException is logged and leaves cal unchanged.
        if (mTournament != null && mTournament.getGames() != null) {
            try {
                cal.setTimeInMillis(DateUtils.getTimeMilliseconds(mTournament.getGames().values().iterator().next().getDate(),
                        mTournament.getGames().values().iterator().next().isDateOnly()));
            } catch (ParseException e) {
                Log.e(TAG, REASON_DATE_CONVERSION, e);
            }
        } else {
            cal.setTimeInMillis(new Date().getTime());
        }
    }

    @Override
    protected void showProgress() {

        super.showProgress();
        // mRootView is inherited from BaseLoadingFragment; while it is null, only the inherited
        // progress handling runs.
        if (mRootView != null)
            mRootView.findViewById(R.id.calendar_list).setVisibility(View.GONE);

    }

    @Override
    protected void hideProgress() {
        super.hideProgress();

        if (mRootView != null)
            mRootView.findViewById(R.id.calendar_list).setVisibility(View.VISIBLE);


    }

    class GetGamesByPeriodErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            // Both listeners stop the shared swipe animation first, whether or not this fragment
            // still has a view.
            if (mAnimationHandler != null)
                mAnimationHandler.stopSwipeAnimation();

            hideProgress();
            showNoData();

            // Кнопки переключения месяца снова доступны после неудачного запроса
            if (prev != null)
                prev.setClickable(true);
            if (next != null)
                next.setClickable(true);

            // Uses the application instance for the toast and string lookup, so it needs no
            // attached activity.
            Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall), Toast.LENGTH_SHORT).show();
        }
    }

    class GetGamesByPeriodListener implements Response.Listener<Games> {
        @Override
        public void onResponse(Games games) {

            if (mAnimationHandler != null)
                mAnimationHandler.stopSwipeAnimation();

            hideNoData();

            // The data is shown while the view exists, paused or not. Without a view it is
            // discarded; onViewCreated asks again with new, clickable buttons.
            if (getView() != null) {
                List<GameSpec> gameSpecs = GameUtils.getGameSpec(games);

                // A null or empty spec list shows no_data and does not call update, so mGamesList
                // keeps whatever rows it has.
                if (gameSpecs != null && !gameSpecs.isEmpty()) {
                    mNoData.setVisibility(View.GONE);
                    mGamesList.update(gameSpecs);
                } else {
                    mNoData.setVisibility(View.VISIBLE);
                }

                prev.setClickable(true);
                next.setClickable(true);
            }

            hideProgress();
        }


    }

}
