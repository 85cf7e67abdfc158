/*
 * Shows one tournament's card. onCreate reads a tournament id from the launching intent and
 * requests that tournament over the network; a successful response fills the header, stores the
 * data and opens the info tab. Three tab buttons share one onClick that detaches the three content
 * fragments, found by tag, and then adds or re-attaches the chosen one. notifyChildren records the
 * current tournament and pushes it to whichever fragments exist, and swipe-to-refresh repeats that
 * push and reloads the marketing banner. The options menu toggles the tournament's favourite state
 * by id and rebuilds the navigation drawer menu.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.SpinnerItem;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.dao.Tournaments;
import air.ru.sportbox.sportboxmobile.drawer.NavigationDrawerFragment;
import air.ru.sportbox.sportboxmobile.ui.IAnimationControl;
import air.ru.sportbox.sportboxmobile.ui.TournamentSelectionListener;
import air.ru.sportbox.sportboxmobile.ui.fragments.CalendarFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.TournamentInfoFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.TournamentNewsFragment;
import air.ru.sportbox.sportboxmobile.ui.widgets.MoreInfo;
import air.ru.sportbox.sportboxmobile.utils.TextUtils;
import air.ru.sportbox.sportboxmobile.utils.TournamentsHelper;
import air.ru.sportbox.sportboxmobile.utils.UIUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TournamentCardActivity extends BaseLoadingActivity implements View.OnClickListener, MoreInfo.OnClickMoreInfo,
        SwipeRefreshLayout.OnRefreshListener, IAnimationControl {
    private static final String SWIPE_REFRESH_LAYOUT_ABSENCE = "Should contain SwipeRefreshLayout with id = swipe_refresh_layout";
    public static final String TAG = TournamentCardActivity.class.getSimpleName();
    /**
     * Intent extra key for the tournament id, built from the simple class name, so it reads
     * "TournamentCardActivity.TOURNAMENT_VALUE".
     */
    public static final String TOURNAMENT_VALUE = TAG + ".TOURNAMENT_VALUE";
    private Spinner mSpinner;
    /**
     * Null until the first successful response reaches setData, which sets it through
     * notifyChildren; the calendar and news tabs, "more info" and refresh all read it.
     */
    private Tournament mCurrentTournament;
    private Tournaments mTournaments;
    private TextView mTitleSpinner;
    private TextView mSubTitleSpinner;
    /**
     * Stays 0 when the intent carries no id, and 0 suppresses the network request in onCreate.
     */
    private int tournamentId;
    /**
     * Kept so the network callback can reveal the favourite item; it is still null if the response
     * arrives before the menu is created.
     */
    private Menu mMenu;

    private RelativeLayout mInfoButton;
    private RelativeLayout mCalendarButton;
    private RelativeLayout mNewsButton;
    private LinearLayout mTabContainer;
    private MoreInfo mMoreInfoView;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before the base class's onCreate runs, so the layout is already
        // in place during that setup.
        setContentView(R.layout.ac_result);
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getString(R.string.tour_card));
        Intent intent = getIntent();
        if (intent != null) {
            tournamentId = intent.getIntExtra(TOURNAMENT_VALUE, 0);
        }
        mSpinner = (Spinner) findViewById(R.id.results_tournament_spinner);
        mSpinner.setVisibility(View.GONE);
        mTabContainer = (LinearLayout) findViewById(R.id.tab_container);

        mMoreInfoView = (MoreInfo) findViewById(R.id.more_info);
        mMoreInfoView.setOnMoreClickListener(this);
        mMoreInfoView.setText(getString(R.string.more_info_tournament));
        findViewById(R.id.down_image).setVisibility(View.GONE);

        mTitleSpinner = (TextView) findViewById(R.id.title);
        mSubTitleSpinner = (TextView) findViewById(R.id.sub_title);
        mInfoButton = (RelativeLayout) findViewById(R.id.info);
        mCalendarButton = (RelativeLayout) findViewById(R.id.calendar);
        mNewsButton = (RelativeLayout) findViewById(R.id.news);
        mInfoButton.setOnClickListener(this);
        mCalendarButton.setOnClickListener(this);
        mNewsButton.setOnClickListener(this);

        // With no id nothing is requested, so mTournaments and mCurrentTournament stay null and
        // the tabs, refresh and "more info" have no data to show.
        if (tournamentId != 0) {
            showProgress();
            SportboxApplication.getInstance().getNetworkHelper().getTournamentsByTournamentId(tournamentId, new Response.Listener<Tournaments>() {

                @Override
                public void onResponse(Tournaments tournaments) {
                    hideNoData();
                    hideProgress();
                    // A response without a main tournament is treated as a failure: a toast shows
                    // the message with the id appended, and the activity closes.
                    if (tournaments == null || tournaments.getTournament() == null) {
                        Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall) + tournamentId, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    startLoadBannerMarketing(tournaments.getTournament().getUrl());
                    // setData must run before the info tab is opened, so the info fragment is
                    // created with the loaded data and mCurrentTournament is already set.
                    setData(tournaments);
                    onClick(mInfoButton);
                    // If the menu already exists, the favourite item is shown here; otherwise
                    // onCreateOptionsMenu shows it because mTournaments is now non-null.
                    if (null != mMenu) {
                        mMenu.findItem(R.id.action_favourite).setVisible(true);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Unlike an empty response, a network error keeps the activity open and shows
                    // the no-data view.
                    showNoData();
                    hideProgress();
                    Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall), Toast.LENGTH_SHORT).show();
                }
            });
        }
        setUpSwipeToRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from a material's details screen, scrolls the main scroll view to the
        // list child at the returned position (0 if the extra is missing).
        switch (requestCode) {
            case MaterialDetailsActivity.REQUEST_CODE:
                if (data != null) {
                    int position = data.getIntExtra(MaterialDetailsActivity.MATERIAL_POSITION_EXTRA, 0);
                    ViewGroup listView = (ViewGroup) findViewById(R.id.list);
                    View newsContent = findViewById(R.id.content_layout);
                    // getChildAt returns null for a position outside the list's children, and then
                    // no scrolling happens.
                    View item = listView.getChildAt(position);
                    if (item != null) {
                        ScrollView scrollViewMain = (ScrollView) findViewById(R.id.results_scroll);
                        // The offset is the item's top inside the list plus the news content's
                        // top; for example, 300 and 500 scroll to 800.
                        scrollViewMain.scrollTo(0, item.getTop() + newsContent.getTop());
                    }
                }
                break;
        }
    }

    private void setData(Tournaments tournaments) {
        // The same guard as the response callback, so a partial result never replaces loaded data.
        if (tournaments == null || tournaments.getTournament() == null) return;
        mTournaments = tournaments;
        mTabContainer.setVisibility(View.VISIBLE);
        SpinnerItem[] tournamentsList = new SpinnerItem[tournaments.getTournamentsSelector().length];
        for (int i = 0; i < tournaments.getTournamentsSelector().length; i++) {
            Tournament tournament = tournaments.getTournamentsSelector()[i];
            if (tournament.getTour() != null)
                tournamentsList[i] = new SpinnerItem(tournament.getName(), tournament.getTour().getTitle(), tournament.getRubricId());
            else
                tournamentsList[i] = new SpinnerItem(tournament.getName(), "", tournament.getRubricId());
        }

        mTitleSpinner.setText(mTournaments.getTournament().getName());
        mSubTitleSpinner.setText(mTournaments.getTournament().getFullName());
        setCommentsUrl(mTournaments.getTournament().getCommentsPageUrl());
        setShareUrl(mTournaments.getTournament().getUrl());
        // Keeps a tournament already chosen; on first load mCurrentTournament is null, so the main
        // tournament becomes current.
        notifyChildren(mCurrentTournament == null ? mTournaments.getTournament() : mCurrentTournament);

    }

    @Override
    public void onClick(View view) {
        // Every fragment found by tag is detached first, so at most the one chosen below is
        // attached in the content area; an unknown view id leaves all three detached.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        TournamentNewsFragment tournamentNews = (TournamentNewsFragment) fm.findFragmentByTag(TournamentNewsFragment.TAG);
        CalendarFragment tournamentCalendar = (CalendarFragment) fm.findFragmentByTag(CalendarFragment.TAG);
        TournamentInfoFragment tournamentInfo = (TournamentInfoFragment) fm.findFragmentByTag(TournamentInfoFragment.TAG);
        if (tournamentNews != null) {
            ft.detach(tournamentNews);
        }
        if (tournamentCalendar != null) {
            ft.detach(tournamentCalendar);
        }
        if (tournamentInfo != null) {
            ft.detach(tournamentInfo);
        }
        switch (view.getId()) {
            case R.id.info:
                handleInfoBtnClicked(ft, tournamentInfo);
                break;
            case R.id.calendar:
                handleCalendarBtnClicked(ft, tournamentCalendar);
                break;
            case R.id.news:
                handleNewsBtnClicked(ft, tournamentNews);
                break;
        }
        // Committing with state loss allowed lets a tab switch proceed after state is saved; if it
        // still throws IllegalStateException, the switch is silently dropped.
        try {
            ft.commitAllowingStateLoss();
        } catch (java.lang.IllegalStateException e) {
        }
    }

    private void handleInfoBtnClicked(FragmentTransaction ft, TournamentInfoFragment tournamentInfo) {
        // The selected tab's button gets false and the other two get true; each handler follows
        // the same pattern.
        UIUtils.changeButtonState(mInfoButton, false);
        UIUtils.changeButtonState(mCalendarButton, true);
        UIUtils.changeButtonState(mNewsButton, true);
        // The fragment is added under its tag only the first time, and later clicks re-attach that
        // instance.
        if (tournamentInfo == null) {
            ft.add(R.id.content, TournamentInfoFragment.getInstance(this, mTournaments), TournamentInfoFragment.TAG);
        } else {
            ft.attach(tournamentInfo);
        }
    }

    private void handleCalendarBtnClicked(FragmentTransaction ft, CalendarFragment tournamentCalendar) {
        UIUtils.changeButtonState(mInfoButton, true);
        UIUtils.changeButtonState(mCalendarButton, false);
        UIUtils.changeButtonState(mNewsButton, true);
        if (tournamentCalendar == null) {
            // The fragment is built only once, from the tournament current at that moment. Later
            // selections reach it through notifyChildren.
            ft.add(R.id.content, CalendarFragment.getInstance(this, mCurrentTournament), CalendarFragment.TAG);
        } else {
            ft.attach(tournamentCalendar);
        }
    }

    private void handleNewsBtnClicked(FragmentTransaction ft, TournamentNewsFragment tournamentNews) {
        UIUtils.changeButtonState(mInfoButton, true);
        UIUtils.changeButtonState(mCalendarButton, true);
        UIUtils.changeButtonState(mNewsButton, false);
        if (tournamentNews == null) {
            // The news fragment is built from the rubric id of the tournament current at that
            // moment.
            ft.add(R.id.content, TournamentNewsFragment.newInstance(this, TextUtils.getRubricId(mCurrentTournament)), TournamentNewsFragment.TAG);
        } else {
            ft.attach(tournamentNews);
        }
    }

    /**
     * Fragments not yet added are null, so the instanceof checks skip them. The tournament must be
     * non-null, because its comment and page URLs are read at the end.
     */
    private void notifyChildren(Tournament tournament) {
        mCurrentTournament = tournament;
        FragmentManager fm = getSupportFragmentManager();
        TournamentInfoFragment tournamentInfo = (TournamentInfoFragment) fm.findFragmentByTag(TournamentInfoFragment.TAG);
        CalendarFragment tournamentCalendar = (CalendarFragment) fm.findFragmentByTag(CalendarFragment.TAG);
        TournamentNewsFragment tournamentNews = (TournamentNewsFragment) fm.findFragmentByTag(TournamentNewsFragment.TAG);

        if (tournamentInfo instanceof TournamentSelectionListener) {
            tournamentInfo.onTournamentSelected(tournament);
        }
        if (tournamentCalendar instanceof TournamentSelectionListener) {
            tournamentCalendar.onTournamentSelected(tournament);
        }
        if (tournamentNews instanceof TournamentSelectionListener) {
            tournamentNews.onTournamentSelected(tournament);
        }

        setCommentsUrl(mCurrentTournament.getCommentsPageUrl());
        setMoreInfoUrl(mCurrentTournament.getUrl());

    }

    /**
     * The id string is parsed with Integer.valueOf, so text that is not a number throws
     * NumberFormatException before the intent is built.
     */
    public static Intent getTournamentCardIntent(String tournamentId) {
        Intent intent = new Intent(SportboxApplication.getInstance().getApplicationContext(), TournamentCardActivity.class);
        intent.putExtra(TOURNAMENT_VALUE, Integer.valueOf(tournamentId));
        return intent;
    }

    @Override
    public void onClickMoreInfo() {
        // Until a tournament has loaded there is no page to open.
        if (mCurrentTournament == null) {
            return;
        }
        Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(TextUtils.getSportBoxUrl(mCurrentTournament.getUrl())));
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        mMenu = menu;
        inflater.inflate(R.menu.favourites_menu, menu);
        // The favourite item is hidden until tournament data has loaded; the network callback
        // reveals it if the menu already exists.
        menu.findItem(R.id.action_favourite).setVisible(mTournaments != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        TournamentsHelper tournamentsHelper = SportboxApplication.getInstance().getTournamentsHelper();
        // The first menu item is taken to be the favourite star, and its icon mirrors the stored
        // favourite state for tournamentId.
        if (tournamentsHelper.checkIfTournamentInFavour(tournamentId)) {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_active));
        } else {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_inactive));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_favourite:
                TournamentsHelper tournamentsHelper = SportboxApplication.getInstance().getTournamentsHelper();
                // Toggles the stored state and the star icon together. Adding uses the loaded
                // tournament's full name, and the item is only visible once mTournaments is set.
                if (tournamentsHelper.checkIfTournamentInFavour(tournamentId)) {
                    tournamentsHelper.removeFromFavourites(tournamentId);
                    mMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_inactive));
                } else {
                    tournamentsHelper.addToFavourites(String.valueOf(tournamentId), mTournaments.getTournament().getFullName());
                    mMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_active));
                }

                // The drawer menu is rebuilt so it matches the changed favourites list; the case
                // then falls through, and the result is the superclass's return value.
                NavigationDrawerFragment navigationFragment = ((SportboxApplication) getApplication()).getNavigationDrawerFragment();
                if (navigationFragment != null) {
                    navigationFragment.fillMenu();
                }
                // falls through to the default handling

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * The layout must contain a SwipeRefreshLayout with this id; otherwise it throws
     * IllegalStateException with the message above.
     */
    protected void setUpSwipeToRefresh() {
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (mRefreshLayout == null) {
            throw new IllegalStateException(SWIPE_REFRESH_LAYOUT_ABSENCE);
        }
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorScheme(R.color.refresh_first, R.color.refresh_second, R.color.refresh_third, R.color.refresh_fourth);
    }

    @Override
    public void onRefresh() {

        // A pull before any tournament has loaded does nothing; otherwise the spinner starts, the
        // current tournament is pushed to the fragments again, and the banner reloads.
        if (mCurrentTournament != null && mRefreshLayout != null) {
            startSwipeAnimation();
            notifyChildren(mCurrentTournament);
            startLoadBannerMarketing(mCurrentTournament.getUrl());
        }
    }

    @Override
    public void startSwipeAnimation() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void stopSwipeAnimation() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Stops the spinner exactly as stopSwipeAnimation does, but it is public and not part of the
     * interface.
     */
    public void stopRefreshing() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }
}
