/*
 * Shows one team's card. onCreate reads the team id from the launching intent, shows progress and
 * requests the team through the app's network helper. On success, TeamResponseListener stores the
 * result in mResponse, fills the header, reveals the tab row and opens the info tab. On failure,
 * TeamErrorListener shows the no-data state and a toast. The tab buttons share onClick, which
 * swaps fragments in R.id.content; the calendar, news and favourite actions read mResponse, so
 * they depend on the response having arrived.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Coach;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.TeamResponse;
import air.ru.sportbox.sportboxmobile.drawer.NavigationDrawerFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.TeamCalendarFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.TeamTableFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.TournamentNewsFragment;
import air.ru.sportbox.sportboxmobile.utils.GameUtils;
import air.ru.sportbox.sportboxmobile.utils.TeamsHelper;
import air.ru.sportbox.sportboxmobile.utils.TextUtils;
import air.ru.sportbox.sportboxmobile.utils.UIUtils;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

public class TeamActivity extends BaseLoadingActivity implements View.OnClickListener {

	private static final String	TAG					= TeamActivity.class.getSimpleName();
	/**
	 * Extra key, equal to "TeamActivity.TEAM_ID_VALUE"; getTeamIntent writes it and onCreate reads
	 * it.
	 */
	private static final String	TEAM_ID_VALUE		= TAG + ".TEAM_ID_VALUE";
	/**
	 * Set only by the response listener, so it is null until the request succeeds.
	 */
	private TeamResponse		mResponse;
	private TextView			mTeamName, mTeamCity, mTeamCoach;
	private ImageView			mTeamLogo, mCountryFlag;
	private String				mTeamId;
	private ViewGroup			mTabContainer;
	private RelativeLayout		mInfoButton, mCalendarButton, mNewsButton;
	/**
	 * Kept from onCreateOptionsMenu so that later callbacks can reach the favourite item.
	 */
	private Menu				mMenu;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The layout is set before the superclass's onCreate, so that call runs with the views
		// already in place.
		setContentView(R.layout.ac_team_layout);
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.team_card));
		mTeamName = (TextView) findViewById(R.id.team_name);
		mTeamCity = (TextView) findViewById(R.id.team_country_city);
		mCountryFlag = (ImageView) findViewById(R.id.country_flag);
		mTeamLogo = (ImageView) findViewById(R.id.team_logo);
		mTeamCoach = (TextView) findViewById(R.id.team_coach);
		mInfoButton = (RelativeLayout) findViewById(R.id.info);
		mCalendarButton = (RelativeLayout) findViewById(R.id.calendar);
		mNewsButton = (RelativeLayout) findViewById(R.id.news);
		mTabContainer = (ViewGroup) findViewById(R.id.tab_container);
		mInfoButton.setOnClickListener(this);
		mCalendarButton.setOnClickListener(this);
		mNewsButton.setOnClickListener(this);
		Intent intent = getIntent();
		if (null != intent) {
			// Stays null when the extra is absent; the request and the favourite checks then
			// receive null.
			mTeamId = intent.getStringExtra(TEAM_ID_VALUE);
		}
		showProgress();
		SportboxApplication.getInstance().getNetworkHelper()
		.getTeamByTeamId(mTeamId, new TeamResponseListener(), new TeamErrorListener());
	}

	class TeamResponseListener implements Response.Listener<TeamResponse> {

		@Override
		public void onResponse(final TeamResponse teamResponse) {
			startLoadBannerMarketing(teamResponse.getTeam().getUrl());
			mResponse = teamResponse;
			// Rebuilds the menu so that onPrepareOptionsMenu sees mResponse and shows the
			// favourite item.
			invalidateOptionsMenu();
			Team team = teamResponse.getTeam();
			Coach c = team.getCoach();
			mTeamName.setText(team.getName());
			mTeamCity.setText(TextUtils.getCountryName(team));
			Picasso.with(getApplicationContext())
			.load(team.getLogo().getFoto())
			.placeholder(R.drawable.placeholder_load_image)
			.priority(Picasso.Priority.NORMAL).into(mTeamLogo);

			Picasso.with(getApplicationContext())
			.load(team.getCountryFlagImage())
			.placeholder(R.drawable.placeholder_load_image)
			.priority(Picasso.Priority.NORMAL).into(mCountryFlag);
			// A team without a coach shows N/A.
			mTeamCoach.setText(c == null ? "N/A" : c.getFullname());
			mTabContainer.setVisibility(View.VISIBLE);
			setCommentsUrl(team.getCommentsPageUrl());
			setMoreInfoUrl(team.getUrl());
			setShareUrl(team.getUrl());
			// Opens the info tab as if tapped, so TeamTableFragment is built from the response
			// just loaded.
			TeamActivity.this.onClick(mInfoButton);
			hideProgress();
			hideNoData();
		}
	}

	/**
	 * Builds the intent other screens use to open this activity for a given team id.
	 */
	public static Intent getTeamIntent(final Context c, final String teamId) {
		Intent intent = new Intent(c, TeamActivity.class);
		intent.putExtra(TEAM_ID_VALUE, teamId);
		return intent;
	}

	@Override
	public void onClick(final View view) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Each tab's fragment is found by tag, and every one found is detached. Only the chosen
		// one is then attached, or added on first use, so re-selecting a tab reuses its fragment
		// instead of creating another.
		TournamentNewsFragment tournamentNews = (TournamentNewsFragment) fm
				.findFragmentByTag(TournamentNewsFragment.TAG);
		TeamCalendarFragment teamCalendar = (TeamCalendarFragment) fm
				.findFragmentByTag(TeamCalendarFragment.TAG);
		TeamTableFragment teamInfo = (TeamTableFragment) fm.findFragmentByTag(TeamTableFragment.TAG);
		if (null != tournamentNews) {
			ft.detach(tournamentNews);
		}
		if (null != teamCalendar) {
			ft.detach(teamCalendar);
		}
		if (null != teamInfo) {
			ft.detach(teamInfo);
		}
		switch (view.getId()) {
		case R.id.info:
			// The chosen tab's button gets false and the other two get true.
			UIUtils.changeButtonState(mInfoButton, false);
			UIUtils.changeButtonState(mCalendarButton, true);
			UIUtils.changeButtonState(mNewsButton, true);
			if (null == teamInfo) {
				ft.add(R.id.content, TeamTableFragment.getInstance(mResponse), TeamTableFragment.TAG);
			} else {
				ft.attach(teamInfo);
			}

			break;
		case R.id.calendar:
			UIUtils.changeButtonState(mInfoButton, true);
			UIUtils.changeButtonState(mCalendarButton, false);
			UIUtils.changeButtonState(mNewsButton, true);

			if (null == teamCalendar) {
				// The calendar needs the team's games and the response's team list, so mResponse
				// must already be set.
				ft.add(R.id.content,
						TeamCalendarFragment.getInstance(GameUtils.getGameSpec(mResponse.getTeam()
								.getGames(), mResponse.getTeams())), TeamCalendarFragment.TAG);
			} else {
				ft.attach(teamCalendar);
			}

			break;
		case R.id.news:
			UIUtils.changeButtonState(mInfoButton, true);
			UIUtils.changeButtonState(mCalendarButton, true);
			UIUtils.changeButtonState(mNewsButton, false);
			if (null == tournamentNews) {
				ft.add(R.id.content,
						TournamentNewsFragment.newInstance(mResponse.getTeam().getRubricId()),
						TournamentNewsFragment.TAG);
			} else {
				ft.attach(tournamentNews);
			}
			break;
		default:
			break;
		}
		try {
			// If the commit throws, the exception is swallowed: the button states have already
			// changed, but the fragments stay as they were.
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the return from MaterialDetailsActivity. The reported position (0 if missing)
		// picks a child of R.id.list, and the scroll view moves toward that child.
		if (requestCode == MaterialDetailsActivity.REQUEST_CODE && data != null) {
			int position = data.getIntExtra(MaterialDetailsActivity.MATERIAL_POSITION_EXTRA, 0);
			ViewGroup listView = (ViewGroup) findViewById(R.id.list);
			View newsContent = findViewById(R.id.content);
			View item = listView.getChildAt(position);
			if (null != item) {
				ScrollView scrollViewMain = (ScrollView) findViewById(R.id.results_scroll);
				// Scrolls to the child's top plus the content container's top; for example, 300
				// and 450 give 750.
				scrollViewMain.scrollTo(0, item.getTop() + newsContent.getTop());
			}
		}
	}

	class TeamErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(final VolleyError volleyError) {
			// Progress ends in the no-data state, and mResponse stays null, so the favourite item
			// stays hidden.
			Log.w(TAG, volleyError.toString());
			hideProgress();
			showNoData();
			Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance()
					.getResources().getString(R.string.msg_request_fall), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		mMenu = menu;
		inflater.inflate(R.menu.favourites_menu, menu);
		// Hidden until a response exists, because adding a favourite needs the team's name from
		// it.
		menu.findItem(R.id.action_favourite).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Uses the menu kept in mMenu; the star icon reflects whether mTeamId is already a
		// favourite.
		MenuItem fav = mMenu.findItem(R.id.action_favourite);

		if (null != mResponse) {
			fav.setVisible(true);
		}
		TeamsHelper helper = SportboxApplication.getInstance().getTeamsHelper();
		if (helper.checkIfTeamInFavour(mTeamId)) {
			fav.setIcon(getResources().getDrawable(R.drawable.star_active));
		} else {
			fav.setIcon(getResources().getDrawable(R.drawable.star_inactive));
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_favourite:
			TeamsHelper helper = SportboxApplication.getInstance().getTeamsHelper();

			if (helper.checkIfTeamInFavour(mTeamId)) {
				helper.removeFromFavourites(mTeamId);
				// Sets the icon on the menu's first item directly, so the star changes at once.
				mMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_inactive));
			} else {
				helper.addToFavourites(mTeamId, this.mResponse.getTeam().getName());
				mMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_active));
			}
			// The navigation drawer's menu is refreshed only when its fragment exists.
			NavigationDrawerFragment fragment = ((SportboxApplication) getApplication())
					.getNavigationDrawerFragment();
			if (null != fragment) {
				fragment.fillMenu();
			}
		// The favourite case has no return, so it continues here and returns the superclass's
		// result.
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
