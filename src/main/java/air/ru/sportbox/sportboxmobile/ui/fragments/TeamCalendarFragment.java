/*
 * Shows a team's game calendar from a list of game specs passed in the fragment arguments, and
 * opens the game screen for a tapped game. getInstance stores the list in a Bundle, onCreate reads
 * it back into mData, and onViewCreated binds it to the GamesList widget with this fragment as its
 * click listener.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.GameSpec;
import air.ru.sportbox.sportboxmobile.ui.activities.GameActivity;
import air.ru.sportbox.sportboxmobile.ui.widgets.GamesList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TeamCalendarFragment extends Fragment implements GamesList.OnGamesListClickListener {
	public static final String TAG = TeamCalendarFragment.class.getSimpleName();
	/**
	 * Bundle key built from the class's simple name, e.g. "TeamCalendarFragment.GAME_SPEC_ARRAY",
	 * so it does not clash with keys of other fragments.
	 */
	private static final String GAME_SPEC_ARRAY = TAG + ".GAME_SPEC_ARRAY";

	private GamesList mGamesList;
	private ArrayList<GameSpec> mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments mData stays null, and that null is what onViewCreated passes to the
		// list.
		if (args != null) {
			mData = args.getParcelableArrayList(GAME_SPEC_ARRAY);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_team_calendar, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mGamesList = (GamesList) view.findViewById(R.id.team_calendar);
		mGamesList.setOnGamesListClickListener(this);		
		
		mGamesList.update(mData);
	}
	
	/**
	 * Create new TeamCalendarFragment and setup arguments
	 * 
	 * @param spec list of the games in calendar
	 * 
	 * @return created TeamCalendarFragment
	 * */
	public static TeamCalendarFragment getInstance(ArrayList<GameSpec> spec) {
		TeamCalendarFragment fragment = new TeamCalendarFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(GAME_SPEC_ARRAY, spec);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onGamesListClickListener(String gameId) {
		// Each click starts a new GameActivity, with the clicked id carried under GameActivity's
		// GAME_ID_VALUE key.
		Intent intent = new Intent(getActivity(), GameActivity.class);
		intent.putExtra(GameActivity.GAME_ID_VALUE, gameId);
		startActivity(intent);
	}

}
