/*
 * Lists the tournaments a player has taken part in, built from a PlayerResponse, and opens a
 * tournament card or a team screen from a tapped item. newInstance puts the response into the
 * arguments. onCreate takes it from the saved state if there is one, else from the arguments, then
 * turns each tournament-history entry into an item by looking up its team and tournament in the
 * response's maps. onViewCreated hands those items and a TournamentsHistoryFactory to the
 * ItemsList, and onSaveInstanceState keeps the response so the list can be rebuilt after
 * recreation.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.PlayerResponse;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.dao.TournamentPlayer;
import air.ru.sportbox.sportboxmobile.ui.activities.TeamActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.TournamentCardActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.TournamentsHistoryFactory;
import air.ru.sportbox.sportboxmobile.ui.adapters.TournamentsHistoryFactory.TournamentsHistoryItem;
import air.ru.sportbox.sportboxmobile.ui.widgets.ItemsList;
import air.ru.sportbox.sportboxmobile.ui.widgets.ItemsList.OnItemClickedListener;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class TournamentHistoryFragment extends Fragment implements OnItemClickedListener<TournamentsHistoryItem> {
	/**
	 * One key serves both the arguments and the saved state, so onCreate can read the response
	 * from either.
	 */
	private static final String PLAYER = "PLAYER_RESPONSE";
	public static final String TAG = TournamentHistoryFragment.class.getSimpleName();

	private PlayerResponse mPlayerData;
	/**
	 * Rebuilt in every onCreate from mPlayerData; it is not saved on its own.
	 */
	private ArrayList<TournamentsHistoryItem> mTournamentsList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state is checked before the arguments, so a recreated fragment uses the response
		// it saved.
		if (savedInstanceState != null) {
			mPlayerData = savedInstanceState.getParcelable(PLAYER);
		} else if (getArguments() != null) {
			mPlayerData = getArguments().getParcelable(PLAYER);
		}
		
		mTournamentsList = new ArrayList<TournamentsHistoryFactory.TournamentsHistoryItem>();

		TournamentPlayer[] tournamentsHistory = mPlayerData.getPlayer().getTournamentsHistory();
		HashMap<Integer, Tournament> tournaments = mPlayerData.getTournaments();
		HashMap<Integer, Team> teams = mPlayerData.getTeams();		
		
		for (int i = 0; i < tournamentsHistory.length; i++) {
			TournamentPlayer tournamentPlayer = tournamentsHistory[i];

			// The offset depends only on the player, not on the entry: a set code of 2 gives -3,
			// any other code gives -4, and every item is built with it.
			int statsOffset = mPlayerData.getPlayer().getPlayerInGameStatsFieldsSetCode() == 2 ? -3 : -4;

			// The team and tournament are looked up by the entry's ids. An id missing from a map
			// gives null, which onItemClicked checks for before opening a screen.
			mTournamentsList.add(TournamentsHistoryItem.get(tournamentPlayer.getStats(), teams.get(tournamentPlayer.getTeamId()), tournaments.get(tournamentPlayer.getTournamentId()), statsOffset));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tournament_history, container, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ItemsList<TournamentsHistoryItem> tournamentsItemList = (ItemsList<TournamentsHistoryItem>) view.findViewById(R.id.tournaments_history);
		tournamentsItemList.setOnItemClickedListener(this);
		// The items were built in onCreate, so recreating only the view reuses the same list.
		tournamentsItemList.update(mTournamentsList, new TournamentsHistoryFactory(getActivity()));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PLAYER, mPlayerData);
	}

	/**
	 * Save arguments
	 * 
	 * @param response PlayerResponse to get data from
	 * 
	 * @return created TournamentHistoryFragment
	 * */
	public static Fragment newInstance(PlayerResponse response) {
		TournamentHistoryFragment f = new TournamentHistoryFragment();

        Bundle args = new Bundle();
        args.putParcelable(PLAYER, response);
        f.setArguments(args);
		
		return f;
	}

	@Override
	public void onItemClicked(View v, TournamentsHistoryItem data) {
		if (data != null) {
			// The tournament name and game wrapper open the tournament card. The team flag and
			// team name open the team screen. Clicks on other views, or on an item without that
			// tournament or team, do nothing.
			switch (v.getId()) {
			case R.id.tournament_name:
			case R.id.game_wrapper:
				if (data.getTournament() != null)
					getActivity().startActivity(TournamentCardActivity.getTournamentCardIntent(String.valueOf(data.getTournament().getId())));
				break;
			case R.id.team_flag:
			case R.id.team_name:
				if (data.getTeam() != null)
					startActivity(TeamActivity.getTeamIntent(getActivity(), data.getTeam().getId()));
				break;
			}
		}		
	}

}
