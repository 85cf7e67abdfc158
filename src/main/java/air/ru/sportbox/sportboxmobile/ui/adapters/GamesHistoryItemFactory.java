/*
 * Builds one row view for a player's game history list from a GamesHistoryItem. getView picks a
 * football or hockey layout by the item's template code and fills that sport's stat cells. It then
 * fills the cells both layouts share: the team and tournament header, the totals, the date parts,
 * the two teams with their scores, and the media icons. GamesHistoryItem is a plain holder built
 * through its static get method, and getView reads its fields directly. A fresh view is inflated
 * on every call, so no state carries over between rows.
 */
package air.ru.sportbox.sportboxmobile.ui.adapters;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.LinkedMaterials;
import air.ru.sportbox.sportboxmobile.dao.PlayerStats;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.ui.activities.PlayerActivity;
import air.ru.sportbox.sportboxmobile.ui.widgets.ItemsList;
import air.ru.sportbox.sportboxmobile.utils.DateUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class GamesHistoryItemFactory implements ItemsList.ViewFactory<GamesHistoryItemFactory.GamesHistoryItem> {

    private LayoutInflater mInflater;
	private Context mContext;

	public GamesHistoryItemFactory(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(GamesHistoryItem historyItem) {
        View convertView;
        // Only an exact match with FOOTBALL_TEMPLATE gives the football layout; every other
        // template code, whatever its value, falls to the hockey layout. On both paths the stats
        // object must be non-null.
        if(historyItem.getTemplateCode() == PlayerActivity.FOOTBALL_TEMPLATE){
             // Inflating with a null root and without attaching returns a detached row, which the
             // list widget places itself.
             convertView = mInflater.inflate(R.layout.game_item, null, false);
             TextView penaltyScored = (TextView)convertView.findViewById(R.id.penalty_scored);
            penaltyScored.setText(String.valueOf(historyItem.stats.getPenaltyScoredCount()));
            TextView penaltyMissed = (TextView)convertView.findViewById(R.id.penalty_missed);
            penaltyMissed.setText(String.valueOf(historyItem.stats.getPenaltyMissedCount()));
            TextView yellow = (TextView)convertView.findViewById(R.id.yellow_cards);
            yellow.setText(String.valueOf(historyItem.stats.getYellowCardCount()));
            TextView red = (TextView)convertView.findViewById(R.id.red_cards);
            red.setText(String.valueOf(historyItem.stats.getRedCardCount()));
        }
        else{
            convertView = mInflater.inflate(R.layout.game_item_hockey, null, false);
            TextView passesScored = (TextView)convertView.findViewById(R.id.passes_scored);
            passesScored.setText(String.valueOf(historyItem.stats.getPassCount()));
            TextView fineMin = (TextView)convertView.findViewById(R.id.fine_min);
            fineMin.setText(String.valueOf(historyItem.stats.getPenaltyTimeSum()));
        }
		// From here on the ids are looked up in whichever layout was inflated, so both game_item
		// and game_item_hockey must define each of them; otherwise findViewById returns null and
		// the setText calls below throw.
		TextView teamName = (TextView)convertView.findViewById(R.id.team_name);
		TextView tournamentName = (TextView)convertView.findViewById(R.id.tournament_name);
		ImageView teamFlag = (ImageView)convertView.findViewById(R.id.team_flag);
		TextView date = (TextView)convertView.findViewById(R.id.date);
		TextView month = (TextView)convertView.findViewById(R.id.year);
		TextView time = (TextView)convertView.findViewById(R.id.time);
		
		TextView scoreTop = (TextView)convertView.findViewById(R.id.score_top);
		TextView teamTop = (TextView)convertView.findViewById(R.id.name_team_top);
		TextView scoreBottom = (TextView)convertView.findViewById(R.id.score_bottom);
		TextView teamBottom = (TextView)convertView.findViewById(R.id.name_team_bottom);

		ImageView playVideo = (ImageView)convertView.findViewById(R.id.play_video);
		ImageView playSound = (ImageView)convertView.findViewById(R.id.play_sound);
		ImageView textTranslation = (ImageView)convertView.findViewById(R.id.play_text);
		
		TextView matches = (TextView)convertView.findViewById(R.id.matches_count);
		TextView goals = (TextView)convertView.findViewById(R.id.goals_scored);
		TextView goalsMissed = (TextView)convertView.findViewById(R.id.goals_missed);
		
		// hide team name and logo if this game is not first in its group
		if(historyItem.firstGameInGroup){
			// With no team, the flag and name keep the layout's defaults while the tournament name
			// is still set, so the tournament must be non-null for a first game. The team's logo
			// must also be non-null whenever a team is given.
			if(historyItem.team != null){
                // Picasso shows the placeholder image until the logo has loaded into the flag
                // view.
                Picasso.with(mContext)
                        .load(historyItem.team.getLogo().getFoto())
                        .placeholder(R.drawable.placeholder_load_image)
                        .priority(Picasso.Priority.NORMAL)
                        .into(teamFlag);
				teamName.setText(historyItem.team.getName());
			}
			tournamentName.setText(historyItem.tournament.getFullName());
		}
		else{
			teamFlag.setVisibility(View.GONE);
			teamName.setVisibility(View.GONE);
			tournamentName.setVisibility(View.GONE);
		}
		
		matches.setText(String.valueOf(historyItem.stats.getGamesCount()));
		goals.setText(String.valueOf(historyItem.stats.getGoalsScoredCount()));
		goalsMissed.setText(String.valueOf(historyItem.stats.getGoalsMissedCount()));
		
		// All three cells come from the same date string, and each is passed the game's isDateOnly
		// flag along with it.
		date.setText(DateUtils.getNumberDate(historyItem.game.getDate(), historyItem.game.isDateOnly()));
		month.setText(DateUtils.getMonth(historyItem.game.getDate(), historyItem.game.isDateOnly()));
		time.setText(DateUtils.getTime(historyItem.game.getDate(), historyItem.game.isDateOnly()));
		
		// hide scores when game results are empty
		if(!historyItem.game.getParticipants()[0].getResult().isEmpty()){
			// Only participant 0's result decides this branch, and the game needs at least two
			// participants. For example, results "2" and "" show "2" on top and an empty bottom
			// cell, while "" and "3" hide both cells.
			scoreTop.setText(historyItem.game.getParticipants()[0].getResult());
			scoreBottom.setText(historyItem.game.getParticipants()[1].getResult());
		}
		else{
			scoreBottom.setVisibility(View.GONE);
			scoreTop.setVisibility(View.GONE);
		}

		
		// A missing team leaves the layout's default text in that name cell.
		if(historyItem.teamInGame1 !=  null){
			teamTop.setText(historyItem.teamInGame1.getName());
		}
		if(historyItem.teamInGame2 !=  null){
			teamBottom.setText(historyItem.teamInGame2.getName());
		}

		// hide or display a text translation icon
		if(historyItem.game.isHasTextTranslation()){
			textTranslation.setVisibility(View.VISIBLE);
		}
		else{
			textTranslation.setVisibility(View.GONE);
		}

		// hide or display translations icons
		if(historyItem.game.getLinkedMaterialses().length != 0){
            // The materials array must be non-null; an empty array takes the else branch and hides
            // both icons.
            LinkedMaterials[] linkedMaterials = historyItem.game.getLinkedMaterialses();
            // icons stay hidden unless some material of that kind is found
            playVideo.setVisibility(View.GONE);
            playSound.setVisibility(View.GONE);
			// Each material is checked against both the video and the audio roles, so one array
			// can turn on both icons. Once an icon is VISIBLE, no later material hides it again:
			// roles "goal_video" and "photo" show only the video icon.
			for(LinkedMaterials linkedMaterial : linkedMaterials){
                // A material with a null role is skipped instead of being compared.
                if (linkedMaterial.getRole() != null) {
                    // check if this materials is video
                    if (linkedMaterial.getRole().equals("video_translation") ||
                            linkedMaterial.getRole().equals("highlight_video") ||
                            linkedMaterial.getRole().equals("goal_video") ||
                            linkedMaterial.getRole().equals("review_video") ||
                            linkedMaterial.getRole().equals("moment_video")) {
                        playVideo.setVisibility(View.VISIBLE);
                    }

                    // check if this materials is audio
                    if (linkedMaterial.getRole().equals("audio_translation")) {
                        playSound.setVisibility(View.VISIBLE);
                    }
                }
			}
		}
		else{
			playVideo.setVisibility(View.GONE);
			playSound.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Value holder for one history row; within this code its fields are set only by get and are
	 * not changed afterwards.
	 */
	public static class GamesHistoryItem{

		private Game game;
		private Team team;
        private Team teamInGame1;
        private Team teamInGame2;
		private PlayerStats stats;
		private Tournament tournament;
        private boolean firstGameInGroup;
        private int templateCode;

		/**
		 * @return the game
		 */
		public Game getGame() {
			return game;
		}
		public Team getTeam() {
			return team;
		}
		public Tournament getTournament() {
			return tournament;
		}
		public int getTemplateCode(){
            return templateCode;
        }

		/**
		 * Stores every argument as given, with no copying or null checks. getView later relies on
		 * stats and game being non-null, and on tournament being non-null for the first game of a
		 * group.
		 */
		public static GamesHistoryItem get(PlayerStats stats,Game game, Team team, Team teamInGame1, Team teamInGame2, Tournament tournament, boolean firstGameInGroup, int templateCode){
			GamesHistoryItem i = new GamesHistoryItem();
			i.stats = stats;
			i.team = team;
            i.teamInGame1 = teamInGame1;
            i.teamInGame2 = teamInGame2;
			i.game = game;
			i.tournament = tournament;
            i.firstGameInGroup = firstGameInGroup;
			i.templateCode = templateCode;
			return i;
		}
	}
}
