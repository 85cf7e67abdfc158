/*
 * Receives a Tournaments bundle through onRefreshReady or saved state, fills the spinner from its
 * selector list, and keeps mCurrentTournament as the single current choice. Spinner selection, new
 * data and swipe refresh all route through notifyChildren, which updates the child tabs and the
 * more-info and comments views; onClick then decides which tab is attached. The host activity must
 * implement RefreshRequestInterface. Both the bundle and the current tournament are saved as
 * parcelables, so a recreated view restores them and reopens the info tab.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.SpinnerItem;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.dao.Tournaments;
import air.ru.sportbox.sportboxmobile.ui.IAnimationControl;
import air.ru.sportbox.sportboxmobile.ui.RefreshListenerInterface;
import air.ru.sportbox.sportboxmobile.ui.RefreshRequestInterface;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.SpinnerAdapter;
import air.ru.sportbox.sportboxmobile.ui.widgets.MoreInfo;
import air.ru.sportbox.sportboxmobile.ui.widgets.ShareCommentView;
import air.ru.sportbox.sportboxmobile.utils.ShareUtil;
import air.ru.sportbox.sportboxmobile.utils.TextUtils;
import air.ru.sportbox.sportboxmobile.utils.UIUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Tournament results screen: a spinner of tournaments and three tabs (info, calendar, news) hosted
 * as child fragments in R.id.content. notifyChildren keeps every existing tab on the current
 * tournament.
 */
public class ResultsFragment extends BaseLoadingFragment
		implements AdapterView.OnItemSelectedListener, View.OnClickListener, RefreshListenerInterface<Tournaments>,
		MoreInfo.OnClickMoreInfo, ShareCommentView.OnShareCommentListener, SwipeRefreshLayout.OnRefreshListener, IAnimationControl {
	public final static String TAG = ResultsFragment.class.getSimpleName();
	private Spinner mTournamentsSpinner;
	/**
	 * Tournament the tabs show; null until setData or restored state picks one, and reset to null
	 * by onRefreshReady so the new data's own tournament wins.
	 */
	private Tournament mCurrentTournament;
	private Tournaments mTournaments;
	private TextView mTitleSpinner;
	private TextView mSubTitleSpinner;
	private RelativeLayout mInfoButton;
	private RelativeLayout mCalendarButton;
	private RelativeLayout mNewsButton;
	private LinearLayout mTabContainer;
	private MoreInfo mMoreInfoView;
	private ShareCommentView mShareCommentView;
	/**
	 * Spinner index last handled by onItemSelected. It starts at 0, so a first callback for
	 * position 0 reloads nothing.
	 */
	private int mSelectedPosition;
	private SwipeRefreshLayout mRefreshLayout;
	private static final String SWIPE_REFRESH_LAYOUT_ABSENCE = "Should contain SwipeRefreshLayout with id = swipe_refresh_layout";
	public static final String TOURNAMENTS_TAG = "tournaments";
	public static final String TOURNAMENT_TAG = "tournament";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ac_result, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

		// Restored values replace the fields; on a fresh start they stay null and nothing is shown
		// until onRefreshReady delivers data.
		if(savedInstanceState != null){
			mTournaments = savedInstanceState.getParcelable(TOURNAMENTS_TAG);
			mCurrentTournament = savedInstanceState.getParcelable(TOURNAMENT_TAG);
		}
		if (mTournaments != null && mTournaments.getTournament() != null) {
			setData(mTournaments);

			// Заново открываем вкладку информации о турнире
			onClick(mInfoButton);
		}
		// Runs even when no data was restored, so the refresh layout is always wired; it throws if
		// the layout lacks the refresh view.
		setUpSwipeToRefresh(view);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code REQUEST_CODE carries the index of the list item to return to; a missing extra means
		// item 0. The scroll target adds the item's top to the content block's top, e.g. 120 + 400
		// scrolls to 520. An index with no child view leaves the scroll unchanged.
		if (requestCode == MaterialDetailsActivity.REQUEST_CODE) {
			if (data != null) {
				int position = data.getIntExtra(MaterialDetailsActivity.MATERIAL_POSITION_EXTRA, 0);

				ViewGroup listView = (ViewGroup) getView().findViewById(R.id.list);
				View newsContent = getView().findViewById(R.id.content_layout);

				View item = listView.getChildAt(position);
				if (item != null) {
					ScrollView scrollViewMain = (ScrollView) getView().findViewById(R.id.results_scroll);

					scrollViewMain.scrollTo(0, item.getTop() + newsContent.getTop());
				}
			}
		}
	}

	/**
	 * Binds views by id and registers this fragment as listener for the three tab buttons,
	 * more-info and share; a missing id makes the following call on that view throw.
	 */
	private void initViews(View view) {
		mTournamentsSpinner = (Spinner) view.findViewById(R.id.results_tournament_spinner);
		mTabContainer = (LinearLayout) view.findViewById(R.id.tab_container);
		mTitleSpinner = (TextView) view.findViewById(R.id.title);
		mSubTitleSpinner = (TextView) view.findViewById(R.id.sub_title);
		mInfoButton = (RelativeLayout) view.findViewById(R.id.info);
		mCalendarButton = (RelativeLayout) view.findViewById(R.id.calendar);
		mNewsButton = (RelativeLayout) view.findViewById(R.id.news);
		mMoreInfoView = (MoreInfo) view.findViewById(R.id.more_info);
		mMoreInfoView.setOnMoreClickListener(this);
		mMoreInfoView.setText(getString(R.string.more_info_tournament));
		mShareCommentView = (ShareCommentView) view.findViewById(R.id.share_comment);
		mShareCommentView.setShareCommentListener(this);

		mInfoButton.setOnClickListener(this);
		mCalendarButton.setOnClickListener(this);
		mNewsButton.setOnClickListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Either value may be null, and a null is read back as null in onViewCreated.
		outState.putParcelable(TOURNAMENTS_TAG, mTournaments);
		outState.putParcelable(TOURNAMENT_TAG, mCurrentTournament);
	}

	private void setData(Tournaments tournaments) {
		// Progress is hidden even for null data or data without a tournament, in which case
		// nothing else changes.
		hideProgress();
		Log.i("Ads", "Tournaments: setData");

		if (tournaments != null && tournaments.getTournament() != null) {
			mTournaments = tournaments;

			mTabContainer.setVisibility(View.VISIBLE);
			// One spinner row per selector entry, in the same order, so a spinner position indexes
			// getTournamentsSelector directly; a tournament without a tour gets an empty subtitle.
			SpinnerItem[] tournamentsList = new SpinnerItem[tournaments.getTournamentsSelector().length];

			for (int i = 0; i < tournaments.getTournamentsSelector().length; i++) {
				Tournament tournament = tournaments.getTournamentsSelector()[i];
				if (tournament.getTour() != null){
					tournamentsList[i] = new SpinnerItem(tournament.getName(), tournament.getTour().getTitle(),
							tournament.getId());
				} else {
					tournamentsList[i] = new SpinnerItem(tournament.getName(), "",
							tournament.getId());
				}
			}

			SpinnerAdapter spinnerAdapter = new SpinnerAdapter(SportboxApplication.getInstance().getApplicationContext(),
					R.layout.view_spinner_item, tournamentsList);
			mTournamentsSpinner.setAdapter(spinnerAdapter);
			mTournamentsSpinner.setOnItemSelectedListener(this);

			// A current tournament restored with the view stays chosen; otherwise the data's own
			// one is. Its id must be non-null. There is no break, so with repeated ids the last
			// match is selected.
			Tournament current = mCurrentTournament != null ? mCurrentTournament : tournaments.getTournament();
			for (int i = 0; i < tournamentsList.length; i++) {
				if (current.getId().equals(tournamentsList[i].getId())) {
					mTitleSpinner.setText(tournamentsList[i].getTitle());
					mSubTitleSpinner.setText(tournamentsList[i].getSubTitle());
					// The selection callback arrives later; its position check skips the reload
					// when it matches mSelectedPosition.
					mTournamentsSpinner.setSelection(i);
				}
			}
			spinnerAdapter.notifyDataSetChanged();
			// Runs once per data load with the chosen tournament, which also sets
			// mCurrentTournament and updates the more-info and comments views.
			notifyChildren(current);
		}
	}

	private void checkCommentsAvailable() {
		// mCurrentTournament must be non-null here; notifyChildren assigns it just before calling
		// this.
		mShareCommentView.setCommentsUrl(mCurrentTournament.getCommentsPageUrl());
	}

	private void checkMoreInfoAvailable() {
		// Hides the more-info link when the tournament has no URL, since onClickMoreInfo builds
		// its link from that URL.
		mMoreInfoView.setVisibility(mCurrentTournament.getUrl() == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		if (mSelectedPosition != position) {
			mSelectedPosition = position;
			SpinnerItem selected = (SpinnerItem) adapterView.getAdapter().getItem(position);
			mTitleSpinner.setText(selected.getTitle());
			mSubTitleSpinner.setText(selected.getSubTitle());

			if(mTournaments != null){
				for (Tournament tournament : mTournaments.getTournamentsSelector()) {
					// Matching is by name, not id, and stops at the first hit, so two tournaments
					// named alike always resolve to the first one in the selector.
					if (tournament.getName().equals(selected.getTitle())) {
						notifyChildren(tournament);
						// Reopens the info tab so it shows the new tournament; tabs that are
						// detached but still exist have already been updated by notifyChildren.
						onClick(mInfoButton);// refresh fragment
						break;
					}
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	public void onClick(View view) {
		// Each click first detaches every tab that exists, then adds or reattaches only the chosen
		// one, so one tab at most is attached in R.id.content; an unknown id leaves all of them
		// detached.
		FragmentManager fm = getChildFragmentManager();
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
		default:
			break;
		}
		// Allowing state loss keeps a click or refresh after onSaveInstanceState from throwing; a
		// tab switch lost this way is covered by onViewCreated reopening the info tab.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Each handler passes false for its own button and true for the other two. It then creates its
	 * tab on first use or reattaches the detached one.
	 */
	private void handleInfoBtnClicked(FragmentTransaction ft, TournamentInfoFragment tournamentInfo) {
		UIUtils.changeButtonState(mInfoButton, false);
		UIUtils.changeButtonState(mCalendarButton, true);
		UIUtils.changeButtonState(mNewsButton, true);

		if (tournamentInfo == null) {
			// The info tab is built from the whole Tournaments bundle, while calendar and news are
			// built from the current tournament only.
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
			// The news tab is created from TextUtils.getRubricId of the current tournament as it
			// stands when the tab is first opened.
			ft.add(R.id.content, TournamentNewsFragment.newInstance(this, TextUtils.getRubricId(mCurrentTournament)),
					TournamentNewsFragment.TAG);
		} else {
			ft.attach(tournamentNews);
		}
	}

	private void notifyChildren(Tournament tournament) {
		// Assigned first because checkMoreInfoAvailable and checkCommentsAvailable read the field,
		// not the argument.
		mCurrentTournament = tournament;

		FragmentManager fm = getChildFragmentManager();
		TournamentInfoFragment tournamentInfo = (TournamentInfoFragment) fm.findFragmentByTag(TournamentInfoFragment.TAG);
		CalendarFragment tournamentCalendar = (CalendarFragment) fm.findFragmentByTag(CalendarFragment.TAG);
		TournamentNewsFragment tournamentNews = (TournamentNewsFragment) fm.findFragmentByTag(TournamentNewsFragment.TAG);

		// Only tabs already created are told; a tab created later is built from the current fields
		// in the handler methods instead.
		if (tournamentInfo != null)
			tournamentInfo.onTournamentSelected(tournament);
		if (tournamentCalendar != null)
			tournamentCalendar.onTournamentSelected(tournament);
		if (tournamentNews != null)
			tournamentNews.onTournamentSelected(tournament);

		checkMoreInfoAvailable();
		checkCommentsAvailable();
	}

	@Override
	public void cleanRefresh() {
	}

	@Override
	public void onRefreshReady(Tournaments data) {
		// Clearing the current tournament makes setData choose the data's own tournament instead
		// of the previous pick.
		mTournaments = data;
		mCurrentTournament = null;

		// When the fragment is not added, the data is only stored; onViewCreated shows it once a
		// view is next created.
		if (isAdded()) {
			setData(data);

			// Заново открываем вкладку информации о турнире
			onClick(mInfoButton);
		}
	}

	@Override
	public void onAppendReady(Tournaments data, int curPage) {
	}

	@Override
	public void startRefreshing() {
		showProgress();
	}

	@Override
	public void onTournamentSelected(Tournament tournament) {
	}

	@Override
	public void onDetach() {
		// Сбрасываем mChildFragmentManager через рефлексию
		try {
			// Nulls the support Fragment's private child-manager field before detaching, so that a
			// later attach makes getChildFragmentManager build a new manager. If the field is
			// missing or inaccessible, the error is ignored and detaching proceeds.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException | IllegalAccessException e) {
		}

		super.onDetach();
	}

	@Override
	public void onClickMoreInfo() {
		// mCurrentTournament and its URL must be non-null. This holds while the more-info view is
		// visible, since checkMoreInfoAvailable hides it when there is no URL.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.getSportBoxUrl(mCurrentTournament.getUrl())));
		startActivity(intent);
	}

	@Override
	public void onShareClicked() {
		ShareUtil shareUtil = ShareUtil.init(getActivity());
		// Appends the tournament's URL to a fixed site prefix; mCurrentTournament must be set or
		// this throws.
		shareUtil.share("http://news.portal.example" + mCurrentTournament.getUrl());
	}

	/**
	 * Установка на корневое view компонента SwipeRefreshLayout
	 *
	 * @param view
	 *            rootView
	 */
	protected void setUpSwipeToRefresh(View view) {
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		if (mRefreshLayout == null) {
			throw new IllegalStateException(SWIPE_REFRESH_LAYOUT_ABSENCE);
		}
		mRefreshLayout.setOnRefreshListener(this);
		// The colors come from resources and are cycled in this order while the refresh spinner
		// animates.
		mRefreshLayout.setColorScheme(R.color.refresh_first, R.color.refresh_second, R.color.refresh_third,
				R.color.refresh_fourth);
	}

	@Override
	public void onRefresh() {
		// With no current tournament or refresh view, only the banner update runs. Otherwise the
		// tabs reload the same tournament, and the spinner keeps turning until stopSwipeAnimation
		// or stopRefreshing is called.
		if (mCurrentTournament != null && mRefreshLayout != null) {
			startSwipeAnimation();
			notifyChildren(mCurrentTournament);
		}
		((RefreshRequestInterface)getActivity()).updateBanner();
	}

	@Override
	public void startSwipeAnimation() {
		// The null checks let these calls arrive before setUpSwipeToRefresh has run without
		// throwing.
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
	 * Ends the swipe animation and the progress shown by startRefreshing, as setData does.
	 */
	@Override
	public void stopRefreshing() {
		hideProgress();
		if (mRefreshLayout != null) {
			mRefreshLayout.setRefreshing(false);
		}
	}
}
