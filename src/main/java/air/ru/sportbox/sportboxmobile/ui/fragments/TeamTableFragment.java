/*
 * Shows a team's player table from a TeamResponse given at creation, or a no-data text when the
 * team has no players, and opens a player's screen when a row is tapped. getInstance puts the
 * response and the team's stats-fields set code into the arguments. onCreate reads both back.
 * onViewCreated picks between the table and the text and hands both values to TeamTable.update.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.PlayerInTeam;
import air.ru.sportbox.sportboxmobile.dao.PlayerSpec;
import air.ru.sportbox.sportboxmobile.dao.TeamResponse;
import air.ru.sportbox.sportboxmobile.ui.activities.PlayerActivity;
import air.ru.sportbox.sportboxmobile.ui.widgets.TeamTable;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TeamTableFragment extends Fragment implements TeamTable.OnPlayerClickedListener {
	public static final String TAG = TeamTableFragment.class.getSimpleName();
	private static final String DATA = TAG + ".DATA";
	/**
	 * The template code is stored as its own int argument, copied from the team when the instance
	 * is built.
	 */
	private static final String TEMPLATE_CODE = TAG + ".TEMPLATE_CODE";

	private TeamTable mTable;
	private TextView mNoDataText;

	private TeamResponse mData;
	private int mTournamentTemplateCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mData = args.getParcelable(DATA);
			// If the key is missing, Bundle.getInt returns 0.
			mTournamentTemplateCode = args.getInt(TEMPLATE_CODE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_team_table, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mTable = (TeamTable) view.findViewById(R.id.team_table);
		mNoDataText = (TextView) view.findViewById(R.id.no_data);

		mTable.setOnPlayerClickedListener(this);

		PlayerInTeam[] players = mData.getTeam().getPlayers();

		// A null array and a zero-length array are treated alike: the table is hidden and only the
		// no-data text shows.
		if (players != null && players.length != 0) {
			mTable.update(mData, mTournamentTemplateCode);
			mNoDataText.setVisibility(View.GONE);
		} else {
			mTable.setVisibility(View.GONE);
			mNoDataText.setVisibility(View.VISIBLE);
		}
	}

	public static TeamTableFragment getInstance(TeamResponse teamResponse) {
		TeamTableFragment fragment = new TeamTableFragment();
		Bundle args = new Bundle();
		args.putParcelable(DATA, teamResponse);
		args.putInt(TEMPLATE_CODE, teamResponse.getTeam().getPlayersStatsFieldsSetCode());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onPlayerClicked(PlayerSpec player) {
		Activity activity = getActivity();
		// The activity is null while the fragment is not attached, and then the click is ignored.
		if (activity != null) {
			activity.startActivity(PlayerActivity.getPlayerIntent(activity, player.getId()));
		}		
	}

}
