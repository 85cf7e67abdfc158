/*
 * Expandable list adapter that groups games under their tournaments. update flattens a Games
 * bundle into a list of TournamentData groups and a map from each group to its GameData children,
 * resolving both participants' teams from the teams map, and then notifies the list. The count,
 * item and view methods read that list and map, so they reflect the last update call; before any
 * call both are empty. Group and child rows are plain TextViews created on each request.
 */
package air.ru.sportbox.sportboxmobile.ui.adapters;

import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.Games;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.Tournament;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatchCenterAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Holds the groups in display order: index i is group position i.
	 */
	private ArrayList<TournamentData> mTournamentsData;
	/**
	 * Keyed by the TournamentData instances themselves. The class does not override equals or
	 * hashCode, so every instance is a distinct key.
	 */
	private HashMap<TournamentData, ArrayList<GameData>> mGamesData;

	private static class TournamentData {
		Tournament tournament;


		static TournamentData fromTournament(Tournament t) {
			TournamentData td = new TournamentData();
			td.tournament = t;
			return td;
		}
	}


	private static class GameData {
		String id;

		Team team1;

		Team team2;

		String time;

		/**
		 * Takes the id and the date from the game; either team may be null when its lookup found
		 * nothing.
		 */
		static GameData fromGameAndTeams(Game g, Team t1, Team t2) {
			GameData gd = new GameData();
			gd.id = g.getId();
			gd.team1 = t1;
			gd.team2 = t2;
			gd.time = g.getDate();

			return gd;
		}
	}


	public MatchCenterAdapter(Context c) {
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		mTournamentsData = new ArrayList<TournamentData>();
		mGamesData = new HashMap<TournamentData, ArrayList<GameData>>();
	}


	/**
	 * Rebuilds the tournament groups and their games and refreshes the list
	 * 
	 * @param data
	 *            Merged collection of tournaments, teams and games
	 */
	public void update(Games data) {

		// Both collections are cleared first so groups from an earlier update never mix with the
		// new ones.
		mTournamentsData.clear();
		mGamesData.clear();

        Game[] gameArray = data.getGames();
		HashMap<Integer, Team> teamsRaw = data.getTeams();
		// Group order follows whatever order the tournaments map's values() yields.
		List<Tournament> tournaments = new ArrayList<Tournament>(data.getTournaments()
				.values());

		for (int i = 0; i < tournaments.size(); i++) {
			Tournament tournamentRaw = tournaments.get(i);
			TournamentData tournamentData = TournamentData
					.fromTournament(tournamentRaw);
			mTournamentsData.add(tournamentData);

			// transform gamesRaw into gameData
            ArrayList<GameData> games = new ArrayList<GameData>();
			// Every game is scanned for every tournament, so the work grows with tournaments times
			// games. A tournament with no matching game still becomes a group with an empty child
			// list.
			for (int pos = 0; pos < gameArray.length; pos++)
			{
                final Game gameRaw = gameArray[pos];
                if (gameRaw.getTournamentId().equals(tournamentRaw.getId())) {
                    // Team ids go through Integer.valueOf to match the Integer map keys, and an id
                    // missing from the map gives a null team. Each game must have at least two
                    // participants.
                    games.add(GameData.fromGameAndTeams(gameRaw, teamsRaw.get(Integer.valueOf(gameRaw.getParticipants()[0].getTeamId())),
                            teamsRaw.get(Integer.valueOf(gameRaw.getParticipants()[1].getTeamId()))));
                }
			}
			mGamesData.put(tournamentData, games);
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// Each tournament adds one distinct key, so this equals the size of mTournamentsData.
		return mGamesData.keySet().size();
	}

	@Override
	public int getChildrenCount(int group) {
		return mGamesData.get(getGroup(group)).size();
	}

	@Override
	public TournamentData getGroup(int group) {
		return mTournamentsData.get(group);
	}

	@Override
	public GameData getChild(int group, int child) {
		return mGamesData.get(getGroup(group)).get(child);
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public long getChildId(int group, int child) {
		// Child ids restart at 0 in each group, so they are unique only within a group.
		return child;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, which change with the data.
		return false;
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View view,
			ViewGroup viewGroup) {
		TournamentData td = getGroup(group);

		// The recycled view argument is ignored, and a new TextView is built on every call.
		TextView tv = new TextView(mContext);
		tv.setText(td.tournament.getName());

		return tv;
	}

	@Override
	public View getChildView(int group, int child, boolean isLastChild, View view,
			ViewGroup viewGroup) {
		GameData gd = getChild(group, child);

		TextView tv = new TextView(mContext);
		// A team missing from the teams map shows as an empty name.
		tv.setText((gd.team1 != null ? gd.team1.getName() : "") + " "
				+ (gd.team2 != null ? gd.team2.getName() : ""));

		return tv;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}

}
