/*
 * Shows a player's game history. onCreate turns the PlayerResponse, taken from saved state or
 * arguments, into a flat list of history items. onViewCreated hands that list and a
 * GamesHistoryItemFactory to the ItemsList view. Each entry is joined with its game, its team,
 * both participant teams and its tournament, looked up in the response's Integer-keyed maps. Item
 * clicks open the team, game or tournament screen, depending on the child view that was tapped.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.GamePlayer;
import air.ru.sportbox.sportboxmobile.dao.PlayerResponse;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.ui.activities.GameActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.TeamActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.TournamentCardActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.GamesHistoryItemFactory;
import air.ru.sportbox.sportboxmobile.ui.widgets.ItemsList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class GamesHistoryFragment extends Fragment implements ItemsList.OnItemClickedListener<GamesHistoryItemFactory.GamesHistoryItem> {

    public final static String TAG = GamesHistoryFragment.class.getSimpleName();
    private static final String PLAYER = "PLAYER_RESP";
    private PlayerResponse mPlayerData;
    private ItemsList<GamesHistoryItemFactory.GamesHistoryItem> mGamesHistoryItemsList;
    private ArrayList<GamesHistoryItemFactory.GamesHistoryItem> mGamesHistoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.games_history, container, false);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Saved state takes priority over the arguments; a response must be present, because it is
        // dereferenced right below.
        if(savedInstanceState != null){

            mPlayerData = savedInstanceState.getParcelable(PLAYER);
        } else if(args != null) {

            mPlayerData = args.getParcelable(PLAYER);
        }

        // The list is built once per fragment creation, before any view exists, and every
        // onViewCreated reuses it.
        mGamesHistoryList = new ArrayList<>();

        GamePlayer[] gamesHistory = mPlayerData.getPlayer().getPlayerGames();

        HashMap<Integer, Tournament> tournaments = mPlayerData.getTournaments();
        HashMap<Integer, Team> teams = mPlayerData.getTeams();
        HashMap<Integer, Game> games = mPlayerData.getGames();

        String groupedTournamentId = null;
        String groupedTeamId = null;
        for (int i = 0; i < gamesHistory.length; ++i){

            GamePlayer item = gamesHistory[i];
            Game game = games.get(Integer.valueOf(item.getGameId()));
            Team team = teams.get(Integer.valueOf(item.getTeamId()));
            boolean firstGameInGroup = false;
            // A new group starts at the first entry, at each tournament change, and at each team
            // change within one tournament. Example: entries (t1,X), (t1,X), (t2,X), (t2,Y) give
            // first-in-group true, false, true, true.
            if (groupedTournamentId == null || !game.getTournamentId().equals(groupedTournamentId)
                    || (groupedTeamId != null && !groupedTeamId.equals(team.getId()))) {
                groupedTournamentId = game.getTournamentId();
                groupedTeamId = team.getId();
                firstGameInGroup = true;
            }

            // Stats field set code 2 gives offset -3; any other code gives -4.
            int statsFieldsOffset = mPlayerData.getPlayer().getPlayerInGameStatsFieldsSetCode() == 2 ? -3 : -4;
            // Participants 0 and 1 are looked up as the game's two sides, so each game needs at
            // least two participants; the tournament comes from the game's tournament id.
            mGamesHistoryList.add(GamesHistoryItemFactory.GamesHistoryItem.get(item.getStats(), game, team, teams.get(Integer.valueOf(game.getParticipants()[0].getTeamId())), teams.get(Integer.valueOf(game.getParticipants()[1].getTeamId())), tournaments.get(Integer.valueOf(game.getTournamentId())), firstGameInGroup, statsFieldsOffset));
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGamesHistoryItemsList = (ItemsList<GamesHistoryItemFactory.GamesHistoryItem>)view.findViewById(R.id.games_history);
        mGamesHistoryItemsList.setOnItemClickedListener(this);
        mGamesHistoryItemsList.update(mGamesHistoryList, new GamesHistoryItemFactory(getActivity()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the response lets onCreate rebuild the same list after recreation.
        outState.putParcelable(PLAYER, mPlayerData);
    }

    public static Fragment getInstance(PlayerResponse response) {
        GamesHistoryFragment f = new GamesHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(PLAYER, response);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onItemClicked(View view, GamesHistoryItemFactory.GamesHistoryItem data) {
        // Clicks without item data, or on views with other ids, are ignored; the team flag and the
        // team name both open the team.
        if(data != null){
            switch (view.getId()){
                case R.id.team_flag:
                case R.id.team_name:
                    startActivity(TeamActivity.getTeamIntent(getActivity(), data.getTeam().getId()));
                    break;
                case R.id.game_wrapper:
                    Intent i = new Intent(getActivity(), GameActivity.class);
                    i.putExtra(GameActivity.GAME_ID_VALUE, data.getGame().getId());
                    getActivity().startActivity(i);
                    break;
                case R.id.tournament_name:
                    startActivity(TournamentCardActivity.getTournamentCardIntent(data.getTournament().getId()));
                    break;
            }
        }
    }
}
