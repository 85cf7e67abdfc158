/*
 * Shows one tournament's standings table and, unless its template code is 2, its list of games,
 * and opens team or game screens from taps. Data comes either from the Tournaments passed to
 * getInstance or from getTournament's network request. On success that request redraws both
 * widgets, passes the tournament to a CalendarFragment found by tag, and hides the progress and
 * no-data views. onTournamentSelected clears what is shown and starts such a request. A static
 * IAnimationControl, set by getInstance, is told to stop its swipe animation when a request ends.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.dao.Tournaments;
import air.ru.sportbox.sportboxmobile.ui.IAnimationControl;
import air.ru.sportbox.sportboxmobile.ui.TournamentSelectionListener;
import air.ru.sportbox.sportboxmobile.ui.activities.GameActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.TeamActivity;
import air.ru.sportbox.sportboxmobile.ui.widgets.GamesList;
import air.ru.sportbox.sportboxmobile.ui.widgets.TournamentTable;
import air.ru.sportbox.sportboxmobile.utils.GameUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Fragment for displaying current tournament table and games
 * */
public class TournamentInfoFragment extends BaseLoadingFragment implements TournamentTable.ParticipantClickListener,
		GamesList.OnGamesListClickListener {
	/**
	 * Static, so it is shared by every instance and replaced by each getInstance call; the
	 * one-argument getInstance sets it to null.
	 */
	private static IAnimationControl mAnimationHandler;

	public static final String TAG = TournamentInfoFragment.class.getSimpleName();
	public static final String TOURNAMENTS_VALUE = TAG + ".TOURNAMENTS_VALUE";

	private Tournaments mTournaments;

	private TournamentTable mTournamentTable;
	private GamesList mTournamentGames;

	/**
	 * Stays -1 until onTournamentSelected parses an id. Only a value above -1 lets onViewCreated
	 * request the tournament when no data is held.
	 */
	private int mCurTournamentId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mTournaments = args.getParcelable(TOURNAMENTS_VALUE);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_tournamentinfo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mTournamentTable = (TournamentTable) view.findViewById(R.id.tournament_table);
		mTournamentTable.setListener(this);
		mTournamentGames = (GamesList) view.findViewById(R.id.tournament_games);
		mTournamentGames.initPadding();
		mTournamentGames.setOnGamesListClickListener(this);

		// With data already held the widgets are drawn at once. Otherwise progress shows, and a
		// request is made only if a tournament was selected earlier, as when the view is recreated
		// after clearData set mTournaments to null.
		if (mTournaments != null) {
			updateTournaments(mTournaments);
			hideNoData();
			hideProgress();
		} else {
			showProgress();
			if (mCurTournamentId > -1) {
				getTournament(mCurTournamentId);
			}
		}
	}

	/**
	 * Gets tournament by id from API<br>
	 * Gets tournament table and list of games<br>
	 * Updates tournament in CalendarFragment<br><br>
	 * 
	 * If anything goes wrong, displays noData
	 */

	public void getTournament(int id) {
		SportboxApplication.getInstance().getNetworkHelper().getTournamentsByTournamentId(id, new Response.Listener<Tournaments>() {

			@Override
			public void onResponse(Tournaments tournaments) {
				// A response that arrives after the fragment is detached is dropped, so
				// mTournaments keeps its earlier value.
				if (isAdded()) {
					updateTournaments(tournaments);
					updateTournamentInCalendar(tournaments.getTournament());
					hideNoData();
					hideProgress();
					if (mAnimationHandler != null) {
						mAnimationHandler.stopSwipeAnimation();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mAnimationHandler != null) {
					mAnimationHandler.stopSwipeAnimation();
				}
				hideProgress();
				showNoData();

				Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void updateTournaments(Tournaments tournaments) {
		mTournaments = tournaments;
		// mTournaments is set before the widgets are drawn, so a later onViewCreated redraws the
		// same data without a request.
		mTournamentTable.update(tournaments);
		
		// A template code of 2 hides the games list. Any other code, e.g. 1, fills it with the
		// game specs GameUtils builds from the same Tournaments.
		if (mTournaments.getTournament().getTemplateCode() != 2) {
			mTournamentGames.setVisibility(View.VISIBLE);
			mTournamentGames.update(GameUtils.getGameSpec(mTournaments));
		} else {
			mTournamentGames.setVisibility(View.GONE);
		}
	}

	private void updateTournamentInCalendar(Tournament tournament) {
		FragmentManager fm;

		// A nested fragment looks in its parent's child manager, otherwise in the activity's
		// manager. The CalendarFragment is found only if it is registered there under its TAG.
		if (getParentFragment() != null) {
			 fm = getParentFragment().getChildFragmentManager();
		} else {
			fm = getActivity().getSupportFragmentManager();
		}

		CalendarFragment tournamentCalendar = (CalendarFragment) fm.findFragmentByTag(CalendarFragment.TAG);
		// instanceof is false for null, so nothing happens when no fragment has that tag.
		if (tournamentCalendar instanceof TournamentSelectionListener) {
			tournamentCalendar.onTournamentSelected(tournament);
		}
	}
	
	/**
	 * Created instance of TournamentInfoFragment and setup arguments
	 * 
	 * @param animationHandler {@link IAnimationControl} for stopping Swipe animation
	 * @param tournaments info about current tournament
	 * 
	 * @return created fragment
	 * */
	public static TournamentInfoFragment getInstance(IAnimationControl animationHandler, Tournaments tournaments) {
		mAnimationHandler = animationHandler;

		TournamentInfoFragment fragment = new TournamentInfoFragment();
		Bundle args = new Bundle();
		args.putParcelable(TOURNAMENTS_VALUE, tournaments);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Created instance of TournamentInfoFragment and setup arguments
	 * 
	 * @param tournaments info about current tournament
	 * 
	 * @return created fragment
	 * */
	public static TournamentInfoFragment getInstance(Tournaments tournaments) {
		return getInstance(null, tournaments);
	}

	// -----------------------------------------------------------
	// TournamentSelectionListener

	/**
	 * Shows progress, removes everything from layout and requests tournament info
	 * */
	@Override
	public void onTournamentSelected(Tournament tournament) {
		try{
			// The id string is parsed as a decimal number, e.g. "15" gives 15. If the parse fails,
			// mCurTournamentId keeps its previous value.
			mCurTournamentId = Integer.valueOf(tournament.getId());
		} catch (Exception e) {
			
		}
		
		// The old table and games are removed before the new request, so they are not shown while
		// it runs.
		clearData();
		showProgress();

		getTournament(Integer.valueOf(tournament.getId()));
	}

	/**
	 * Click on participant in table
	 * */
	@Override
	public void onParticipantClick(String participantId) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.startActivity(TeamActivity.getTeamIntent(activity, participantId));
		}		
	}

	/**	
	 * Removes everything from tables
	 * and setup mTournaments to null
	 * */
	private void clearData() {
		// With mTournaments null, a view recreated before the response arrives shows progress
		// instead of old data.
		mTournaments = null;

		if (mTournamentTable != null) {
			mTournamentTable.clearContent();
		}

		if (mTournamentGames != null) {
			mTournamentGames.removeAllViews();
		}
	}

	// -----------------------------------------------------------
	// Games List Events

	@Override
	public void onGamesListClickListener(String gameId) {
		startGameActivity(gameId);
	}

	/**
	 * Game taps from either listener interface go through startGameActivity, so each opens
	 * GameActivity the same way.
	 */
	@Override
	public void onGameClick(String gameId) {
		startGameActivity(gameId);
	}

	private void startGameActivity(String gameId) {
		Intent intent = new Intent(getActivity(), GameActivity.class);
		intent.putExtra(GameActivity.GAME_ID_VALUE, gameId);
		startActivity(intent);
	}

}
