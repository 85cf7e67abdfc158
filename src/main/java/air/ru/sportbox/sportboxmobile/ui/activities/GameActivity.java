/*
 * Shows one game's card. onCreate reads the game id from the launching intent and requests the
 * game profile; GameResponseListener keeps the response and hands it to setData, which fills the
 * header (tournament, teams, score, referees, date) and rebuilds the list of materials and the
 * text commentary. When the game is live, the activity binds GameService, which pushes fresh
 * profiles to mGameUpdateReady; onResume binds again and onDestroy stops loading and unbinds. The
 * options menu offers a refresh while live, which re-requests the profile with isUpdateClick set
 * so only the commentary is refreshed. Before the game starts it offers a watch toggle that stores
 * a notification and schedules an alarm for the start time.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Game;
import air.ru.sportbox.sportboxmobile.dao.GameProfile;
import air.ru.sportbox.sportboxmobile.dao.Notification;
import air.ru.sportbox.sportboxmobile.dao.Participant;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.network.GameService;
import air.ru.sportbox.sportboxmobile.ui.widgets.AudioVideoList;
import air.ru.sportbox.sportboxmobile.ui.widgets.TextTranslationList;
import air.ru.sportbox.sportboxmobile.utils.AlarmReceiver;
import air.ru.sportbox.sportboxmobile.utils.DateUtils;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives taps on the team names, team logos and tournament strip through onClick, and taps on
 * material items through onAudioVideoListClickListener.
 */
public class GameActivity extends BaseLoadingActivity implements AudioVideoList.OnAudioVideoListClickListener, View.OnClickListener{
    public static final String TAG =  GameActivity.class.getSimpleName();
    public static final String GAME_ID_VALUE = TAG +".GAME_ID_VALUE";
    /**
     * Message logged with every date parse failure in setDate and in the watch action.
     */
    private static final String REASON_DATE_CONVERSION = "DATE_CONVERTION";
    private TextView mTitle,mSubTitle  ;
    private TextView mLeftTeam  ;
    private TextView mCityLeftTeam ;
    private ImageView mTeamLogoLeft  ;
    private TextView mScore  ;
    private TextView mRightTeam  ;
    private TextView mCityRightTeam  ;
    private ImageView mTeamLogoRight  ;
    private TextView mScorePeriod  ;
    private TextView mDate  ;
    private LinearLayout mReferees  ;
    private TextView mRefereesLabel  ;
    private LinearLayout mContent ;
    private LinearLayout mSpinnerLayout ;
    private AudioVideoList mVideoList;
    private TextTranslationList mTextTranslationList;
    /**
     * Taken from the GAME_ID_VALUE extra, or left null if there is no intent. Used as the request
     * key, handed to GameService, used as the stored notification key and parsed for the alarm
     * request code.
     */
    private String mGameId;
    private GameService mService;
    private boolean mBound = false;
    /**
     * Null until setGameState first runs, from reconstructTable or onPrepareOptionsMenu. It
     * controls menu item visibility, score colours and whether GameService is bound.
     */
    private GameActivityState mGameActivityState;
    private ScrollView scroll;
    /**
     * Key of the tournament chosen in setData; stays 0 until a profile has loaded.
     */
    private int mTournamentId;
    /**
     * Latest full profile response; the watch action reads participants, teams and the date from
     * it.
     */
    private GameProfile gameProfile;
    private Tournament tournament;
    private Team rightTeam,leftTeam;
    private Game mGame;
    /**
     * Once true, setData skips the rebuild and only refreshes the commentary. Nothing sets it back
     * to false.
     */
    private boolean isUpdateClick;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ac_game_profile);
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.game_card));
        setUiElements();
        Intent intent = getIntent();
        if(intent!=null){
            mGameId = intent.getStringExtra(GAME_ID_VALUE);
        }
        // The progress view stays up until GameResponseListener or GameErrorListener hides it.
        showProgress();
        SportboxApplication.getInstance().getNetworkHelper().getGameByGameId(mGameId,new GameResponseListener(),new GameErrorListener());

    }
    /**
     * Looks up the header views and makes this activity the click listener for both team names,
     * both logos and the tournament strip. The two list widgets are built in code here, and
     * reconstructTable adds them to mContent later.
     */
    private void setUiElements(){
        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.sub_title);
        mLeftTeam = (TextView) findViewById(R.id.left_team);
        mLeftTeam.setOnClickListener(this);
        mCityLeftTeam = (TextView) findViewById(R.id.city_left_team);
        mTeamLogoLeft = (ImageView) findViewById(R.id.team_left_flag);
        mTeamLogoLeft.setOnClickListener(this);
        mScore = (TextView) findViewById(R.id.score);
        mScorePeriod = (TextView) findViewById(R.id.scorePeriod);
        mRightTeam = (TextView) findViewById(R.id.right_team);
        mRightTeam.setOnClickListener(this);
        mCityRightTeam = (TextView) findViewById(R.id.city_right_team);
        mTeamLogoRight = (ImageView) findViewById(R.id.team_right_flag);
        mTeamLogoRight.setOnClickListener(this);
        mDate = (TextView) findViewById(R.id.date);
        mReferees = (LinearLayout) findViewById(R.id.referres);
        mContent = (LinearLayout) findViewById(R.id.content);
        mVideoList = new AudioVideoList(this);
        scroll = (ScrollView) findViewById(R.id.scroll);
        mTextTranslationList = new TextTranslationList(this);
        mSpinnerLayout = (LinearLayout) findViewById(R.id.spinner_layout);
        mSpinnerLayout.setOnClickListener(this);
        mRefereesLabel = (TextView) findViewById(R.id.lowers);
        setMoreInfoText(getString(R.string.more_info_match));
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.spinner_layout:
                // Opens the card of the tournament picked in setData; before any load this passes
                // "0".
                intent = TournamentCardActivity.getTournamentCardIntent(String.valueOf(mTournamentId));
                startActivity(intent);
                break;
            // leftTeam and rightTeam are set only in setTeams, after a response has listed that
            // team. Until then a tap on that side does nothing.
            case R.id.left_team:
            case R.id.team_left_flag:
                if(leftTeam == null) break;
                intent = TeamActivity.getTeamIntent(this,leftTeam.getId());
                startActivity(intent);
                break;
            case R.id.right_team:
            case R.id.team_right_flag:
                if(rightTeam == null) break;
                intent = TeamActivity.getTeamIntent(this,rightTeam.getId());
                startActivity(intent);
                break;
            default:break;
        }

    }

    /**
     * After binding, passes the game id and the update callback to the service and starts its
     * loading.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            GameService.GameBinder binder = (GameService.GameBinder) service;
            mService = binder.getService();
            mBound = true;
            // The id is set before startLoad so that the service loads this game and not a
            // previous one.
            mService.setGameId(mGameId);
            mService.startLoad(mGameUpdateReady);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing mBound lets a later connectGameService request a new binding.
            mBound = false;
            mService = null;
        }
    };

    /**
     * Called by GameService with each fresh profile. It only updates the score and feeds
     * commentary and events to updateFromService. Unlike setData, it does not rebuild the content,
     * so items already shown stay in place.
     */
    private GameService.IGameUpdateReady mGameUpdateReady = new GameService.IGameUpdateReady(){

        @Override
        public void onGameUpdateReady(final GameProfile gameProfile) {
            if(null != mTextTranslationList){
                setScore(gameProfile.getGame());
                mTextTranslationList.updateFromService(gameProfile.getGame().getLiveCommentaries(),gameProfile.getGame().getEvents());
            }
        }
    };

    /**
     * Handles both the first load and refreshes from the update action, because both requests pass
     * a new instance of this listener.
     */
    class GameResponseListener implements Response.Listener<GameProfile> {

        @Override
        public void onResponse(GameProfile gameProfileResponse) {
            hideProgress();
            hideNoData();
            if(gameProfileResponse != null){
                // Banner loading starts with the game page url before the views are filled.
                startLoadBannerMarketing(gameProfileResponse.getGame().getUrl());
                gameProfile =  gameProfileResponse;
                setData(gameProfileResponse);
            }
        }
    }

    /**
     * Replaces the progress view with the no-data view. Views filled by an earlier response stay
     * as they are.
     */
    class GameErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            hideProgress();
            showNoData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the state is still null, so no binding happens here; for the first
        // load the binding is done in reconstructTable once the state is known.
        if(mGameActivityState == GameActivityState.live && null != mTextTranslationList)
            connectGameService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_update, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem abActionUpdate = menu.findItem(R.id.action_update);
        MenuItem abActionWatch = menu.findItem(R.id.action_watch);
        if(mGame !=null){
            setGameState(mGame.getState());
            if(null != mGameActivityState && mGameActivityState == GameActivityState.live){
                abActionUpdate.setVisible(true);
            }
            else{
                abActionUpdate.setVisible(false);
            }
        }
        if(null != mGameActivityState && mGameActivityState == GameActivityState.announce){
            // A notification stored under this game id shows the watch item as checked, so the
            // toggle below knows whether to cancel or schedule.
            if (SportboxApplication.getInstance().getPreferences().checkNotificationIfExists(mGameId)) {
                abActionWatch.setIcon(getResources().getDrawable(R.drawable.clock_watch_checked));
                abActionWatch.setChecked(true);
            } else {
                abActionWatch.setIcon(getResources().getDrawable(R.drawable.clock_watch_event));
                abActionWatch.setChecked(false);
            }
            abActionWatch.setVisible(true);
        }
        else{
            abActionWatch.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The state string must match an enum constant name exactly, case included. valueOf throws
     * IllegalArgumentException for any other name and NullPointerException for null.
     */
    private void setGameState(String state){
        switch (GameActivityState.valueOf(state)){
            case announce:
                mGameActivityState = GameActivityState.announce;
                break;
            case live:
                mGameActivityState = GameActivityState.live;
                break;
            case archive:
                mGameActivityState = GameActivityState.archive;
                break;
            default:break;
        }
    }

    /**
     * Needs mGame to be set. Clears mContent and adds the materials list, then the commentary
     * list, so materials appear above commentary. The commentary list also gets the state so it
     * can render for announce, live or archive.
     */
    private void reconstructTable(String state){
        setGameState(state);
        mContent.removeAllViews();
        mVideoList.setOnAudioVideoListClickListener(this);
        mVideoList.update(mGame.getLinkedMaterialses());
        mContent.addView(mVideoList);
        mTextTranslationList.update(mGame.getEvents(), mGame.getLiveCommentaries(), mGameActivityState);
        mContent.addView(mTextTranslationList);
        // The scroll container is shown only after the content has been added to it.
        scroll.setVisibility(View.VISIBLE);
        if(mGameActivityState == GameActivityState.live)
            connectGameService();
    }

    private void connectGameService(){
        // mBound turns true once the binding is requested, so a bind still waiting for
        // onServiceConnected is neither requested twice nor left bound at destroy.
        if (!mBound) {
            Intent intent = new Intent(this, GameService.class);
            mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        // Service loading is stopped and the service unbound before the base class finishes
        // destroying the activity.
        disconnectGameService();
        super.onDestroy();
    }

    private void disconnectGameService(){
        if (mBound) {
            // mService is still null if the bind was requested but onServiceConnected has not run
            // yet; in that case the service is only unbound.
            if(null != mService)
                mService.stopLoad();
            unbindService(mConnection);
            mBound = false;
        }
    }

    private void setData(GameProfile gameProfile){
        // On a full load (no refresh yet), stores the game, sets the comments, more-info and share
        // urls, refreshes the menu and fills every view. After a refresh click, a response only
        // updates the commentary, and only while the game is live.
        if(!isUpdateClick){
        mGame = gameProfile.getGame();
        setCommentsUrl(mGame.getCommentsPageUrl());
        setMoreInfoUrl(mGame.getUrl());
        setShareUrl(mGame.getUrl());
        invalidateOptionsMenu();
        // After the loop, tournament holds whichever entry keySet iteration visits last, and
        // mTournamentId holds its key; with one tournament that is the only one. With an empty
        // map, tournament stays null and the header and content are not filled.
        tournament = null;
        for(int i : gameProfile.getTournaments().keySet()){
            tournament = gameProfile.getTournaments().get(i);
            mTournamentId = i;
        }
        if(tournament != null && gameProfile.getGame() !=null){
            reconstructTable(gameProfile.getGame().getState());

            setTitleSubTitle(tournament);
            setTeams(gameProfile.getTeams(), gameProfile.getGame().getParticipants());
            setScore(gameProfile.getGame());
            setComment(gameProfile.getGame());
            setReferee(gameProfile.getGame());
            setDate(gameProfile.getGame().getDate(), gameProfile.getGame().isDateOnly());
        }
        }else if(null != mTextTranslationList
                && mGameActivityState == GameActivityState.live)
            mTextTranslationList.updateFromService(gameProfile.getGame().getLiveCommentaries(),gameProfile.getGame().getEvents());
    }
    /**
     * The title is the tournament's full name and the subtitle is the title of its tour.
     */
    private void setTitleSubTitle(Tournament tournament){
        mTitle.setText(tournament.getFullName());
        mSubTitle.setText(tournament.getTour().getTitle());
    }
    /**
     * Adds one centred TextView per referee name. Calling this again adds the names again, because
     * old views are not removed. A null list hides the label and the container with INVISIBLE, so
     * they still take up their space.
     */
    private void setReferee(Game game){
        if(game.getRefereeNames() != null){
            for(String referee : game.getRefereeNames())
                mReferees.addView(generateViewWithText(referee));
        }else{
            mRefereesLabel.setVisibility(View.INVISIBLE);
            mReferees.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Builds a 13sp dark grey single-line label that is cut with an ellipsis at the end when too
     * long.
     */
    private TextView generateViewWithText(String text){
        TextView textView = new TextView(this);
        textView.setTextColor(getResources().getColor(R.color.grey_dark));
        textView.setTextSize(13);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
    /**
     * Participant 0 fills the left side and participant 1 the right; any later participants are
     * ignored. Each team is looked up by its id parsed to an int, so a non-numeric id throws
     * NumberFormatException. When a lookup finds no team, that side keeps its old views and its
     * name counts as "" below.
     */
    private void setTeams(HashMap<Integer, Team> teams, Participant[] participants){
        String firstTeamName="";
        String secondTeamName="";
        for(int i = 0 ; i < participants.length; i++){
            Team team = teams.get(Integer.parseInt(participants[i].getTeamId()));
            if(team !=null && i == 0){
                mLeftTeam.setText(team.getName());
                mCityLeftTeam.setText(team.getCityName());
                firstTeamName = team.getName();
                Picasso.with(getApplicationContext())
                        .load(team.getLogo().getFoto())
                        .placeholder(R.drawable.placeholder_load_image)
                        .priority(Picasso.Priority.NORMAL)
                        .into(mTeamLogoLeft);
                leftTeam = team;
            }
            else if(team !=null && i == 1){
                mRightTeam.setText(team.getName());
                mCityRightTeam.setText(team.getCityName());
                secondTeamName = team.getName();
                Picasso.with(getApplicationContext())
                        .load(team.getLogo().getFoto())
                        .placeholder(R.drawable.placeholder_load_image)
                        .priority(Picasso.Priority.NORMAL)
                        .into(mTeamLogoRight);
                rightTeam = team;
            }
        }
        // The city label on the side with the shorter name is moved next to the other city. With
        // "Spartak" (7) on the left and "CSKA" (4) on the right, 7 > 4, so the right city is
        // aligned to the top of the left city and the right edge of the right team name. Equal
        // lengths take the else branch and move the left city instead.
        RelativeLayout.LayoutParams cityLayoutParams = new
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(firstTeamName.length() > secondTeamName.length()){
            cityLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.city_left_team);
            cityLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.right_team);
            mCityRightTeam.setLayoutParams(cityLayoutParams);
        }else{
            cityLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.city_right_team);
            cityLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.left_team);
            mCityLeftTeam.setLayoutParams(cityLayoutParams);
        }

    }

    /**
     * Date-only games show the day number and month name from DateUtils. Otherwise the string is
     * parsed as an ISO time with a numeric offset such as +0300 and shown as "dd MMMM yyyy HH:mm"
     * in the device's default locale and time zone. If that parse fails, a plain yyyy-MM-dd date
     * is tried, which shows 00:00 as the time. If both fail, mDate keeps its old text.
     */
    private void setDate(String date, boolean dateOnly){
        if(dateOnly){
            mDate.setText(DateUtils.getNumberDate(date,true)+" "+DateUtils.getMonth(date,true));
        }
        else{
            SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat dateOnlyFormat    = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outDateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm");
            Date d;
            try {
                d = isoDateFormat.parse(date);
                mDate.setText(outDateFormat.format(d));
            }catch (ParseException e) {
                Log.e(TAG, REASON_DATE_CONVERSION, e);
                try{
                    d=dateOnlyFormat.parse(date);
                    mDate.setText(outDateFormat.format(d));
                }catch (ParseException ee){
                    Log.e(TAG, REASON_DATE_CONVERSION, ee);
                }
            }
        }
    }

    @Override
    public void onAudioVideoListClickListener(String nodeId) {
        Intent intent = NodeActivity.getNodeIntent(nodeId);
        startActivity(intent);
    }

    /**
     * Reads mGameActivityState, so the state must be set first; setData calls reconstructTable
     * before this for that reason. Live games get the live background with white text; other
     * states get a transparent background with blue text.
     */
    private void setScore(Game game){
        mScore.setText(game.getResult());
        if(mGameActivityState == GameActivityState.live){
            mScore.setBackgroundColor(getResources().getColor(R.color.live_label_bg));
            mScore.setTextColor(getResources().getColor(R.color.white));
        }
        else{
            mScore.setBackgroundColor(getResources().getColor(R.color.transparent));
            mScore.setTextColor(getResources().getColor(R.color.blue));
        }
    }
    /**
     * The comment line appears only when the text is non-empty. Otherwise its visibility is left
     * as the layout sets it.
     */
    private void setComment(Game game){
        if(null != game.getComment() && ! game.getComment().isEmpty()){
            mScorePeriod.setText(game.getComment());
            mScorePeriod.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_update:
                // Set before the request is sent so that the response takes the refresh branch of
                // setData.
                isUpdateClick = true;
                SportboxApplication.getInstance().getNetworkHelper().getGameByGameId(mGameId,new GameResponseListener(),new GameErrorListener());
                // Reads mGame, which holds the game from the first load.
                startLoadBannerMarketing(mGame.getUrl());
                break;
            case R.id.action_watch:
                // Reads participants 0 and 1, so the game must list at least two. A team missing
                // from the map shows as "Unknown" in the notification text.
                Participant[] participants = gameProfile.getGame()
                        .getParticipants();
                Map<Integer, Team> teams = gameProfile.getTeams();
                Team firstTeam = teams.get(Integer.parseInt(participants[0]
                        .getTeamId()));
                Team secondTeam = teams.get(Integer.parseInt(participants[1]
                        .getTeamId()));
                String firstTeamName;
                if (firstTeam != null) {
                    firstTeamName = firstTeam.getName();
                } else {
                    firstTeamName = "Unknown";
                }
                String secondTeamName;
                if (secondTeam != null) {
                    secondTeamName = secondTeam.getName();
                } else {
                    secondTeamName = "Unknown";
                }
                long eventDateMillis;
                String dateStr = gameProfile.getGame().getDate();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                try {
                    // Only the full ISO form is accepted here. If it fails to parse, a toast is
                    // shown and the stored notifications and alarms stay unchanged.
                    eventDateMillis =  dateFormat.parse(dateStr).getTime();
                } catch (ParseException e) {
                    Log.e(TAG, REASON_DATE_CONVERSION, e);
                    Toast.makeText(this,getString(R.string.error_correct_date_unavailable),Toast.LENGTH_LONG).show();
                    return super.onOptionsItemSelected(item);
                }
                // The alarm fires at the event time itself.
                Notification notification = new Notification(
                        mGameId, "android.intent.action.NOTIFY_FOR_EVENT_GAME", tournament.getFullName(),
                        firstTeamName + " : " + secondTeamName,
                        eventDateMillis);
                Intent intent = new Intent(notification.getAction());
                intent.putExtra(AlarmReceiver.EVENT_ID, notification.getId());
                intent.putExtra(AlarmReceiver.EVENT_TITLE, notification.getTitle());
                intent.putExtra(AlarmReceiver.EVENT_DESCRIPTION, notification.getDescription());
                // The numeric game id is used as the PendingIntent request code, so each game gets
                // its own alarm; for example, id "12345" gives code 12345. All non-numeric ids
                // share code 0, so they replace or cancel one another.
                int pendingIntentID = 0;
                try {
                    pendingIntentID = Integer.parseInt(notification.getId());
                } catch (NumberFormatException e) {
                    pendingIntentID = 0;
                }
                // Unchecking removes the stored notification and cancels the alarm. The
                // PendingIntent built here matches the scheduled one because Intent matching
                // compares the action and request code and ignores extras.
                if (item.isChecked()) {
                    item.setIcon(getResources().getDrawable(
                            R.drawable.clock_watch_event));
                    item.setChecked(false);
                    SportboxApplication.getInstance().getPreferences().removeNotification(notification.getId());
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, pendingIntentID, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                } else {
                    // Checking stores the notification and sets an RTC_WAKEUP alarm that
                    // broadcasts the event action with the id, title and description extras.
                    SportboxApplication.getInstance().getPreferences().addNotification(notification);
                    item.setIcon(getResources().getDrawable(
                            R.drawable.clock_watch_checked));
                    item.setChecked(true);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, pendingIntentID, intent, 0);
                    AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, notification.getEventTimeMs(), pendingIntent);
                    Toast.makeText(this,getString(R.string.event_notification_set_up),Toast.LENGTH_LONG).show();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The constant names are the exact state strings that setGameState accepts through valueOf.
     */
    public enum GameActivityState{
        announce,
        live,
        archive;
    }
}
