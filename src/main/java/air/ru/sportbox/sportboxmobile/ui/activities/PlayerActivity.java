/*
 * Shows a player's profile page. onCreate binds the views and requests the player by id through
 * the application's network helper. On success, PlayerResponseListener fills the fields, loads
 * images with Picasso, resolves the player's team, sets the comments, more-info and share URLs,
 * and opens the tournament history tab. On failure, the error listener shows the no-data state and
 * a toast. onClick opens the team page for the team views, or swaps between two history fragments
 * built from the stored response. Callers launch the page with getPlayerIntent, which puts the
 * player id extra.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Player;
import air.ru.sportbox.sportboxmobile.dao.PlayerResponse;
import air.ru.sportbox.sportboxmobile.dao.Team;
import air.ru.sportbox.sportboxmobile.ui.fragments.GamesHistoryFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.TournamentHistoryFragment;
import air.ru.sportbox.sportboxmobile.ui.widgets.DescriptionView;
import air.ru.sportbox.sportboxmobile.ui.widgets.RoundedImageView;
import air.ru.sportbox.sportboxmobile.utils.DateUtils;
import air.ru.sportbox.sportboxmobile.utils.PlayerUtils;
import air.ru.sportbox.sportboxmobile.utils.UIUtils;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Collection;
import java.util.HashMap;

/**
 * Страница игрока
 * <p/>
 * Для запуска страницы используется getPlayerIntent()
 */
public class PlayerActivity
        extends BaseLoadingActivity
        implements View.OnClickListener {

    private static final String TAG = PlayerActivity.class.getSimpleName();

    /**
     * Message logged when a fragment transaction commit fails.
     */
    private static final String REASON_DATE_CONVERSION = "DATE_CONVERTION";

    /*
     * Экстры, используемые для запуска активити
     */
    private static final String PLAYER_ID_VALUE = TAG + ".TEAM_ID_VALUE";
    private static final String TEMPLATE_CODE = TAG + ".TEMPLATE_CODE";

    /**
     * Table template codes handed to DescriptionView; a stats fields set code of 2 selects
     * HOCKEY_TEMPLATE, any other code selects FOOTBALL_TEMPLATE.
     */
    public static final int HOCKEY_TEMPLATE = -3;
    public static final int FOOTBALL_TEMPLATE = -4;

    private TextView mPlayerRole;
    private ImageView mPlayerCountryFlag;
    private TextView mPlayerTeamName;
    private ImageView mPlayerTeamFlag;
    private TextView mPlayerWeight;
    private TextView mPlayerHeight;
    private TextView mPlayerBirthday;
    private TextView mPlayerCountry;
    private TextView mPlayerNumber;
    private TextView mPlayerNameEn;
    private RoundedImageView mPlayerFoto;
    private RelativeLayout mGameButton;
    private RelativeLayout mTournamentButton;
    /**
     * Null until the first successful response; history fragments are created from it.
     */
    private PlayerResponse mResponse;
    private String mPlayerId;
    private DescriptionView mDescription;
    /**
     * Null until a response resolves a team, and it stays null if the response has no usable team.
     */
    private Team mPlayerTeam;
    private TextView mPlayerName;

    /**
     * Kept in a field because Picasso holds targets weakly, and a local target could be collected
     * before the photo arrives. A null bitmap is ignored, and the empty onPrepareLoad means the
     * placeholder is never applied to this view.
     */
    private Target mPicassoCallback = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            if (mPlayerFoto != null && bitmap != null) {
                mPlayerFoto.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ac_team_player);
        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        // The Up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(getString(R.string.player_title));

        // Привязываем вью к коду
        mPlayerName = (TextView) findViewById(R.id.player_name);

        mPlayerWeight = (TextView) findViewById(R.id.player_weigh);
        mPlayerHeight = (TextView) findViewById(R.id.player_heigh);
        mPlayerBirthday = (TextView) findViewById(R.id.player_birthdate);
        mPlayerCountry = (TextView) findViewById(R.id.player_country);
        mPlayerTeamName = (TextView) findViewById(R.id.team_name);
        mPlayerTeamName.setOnClickListener(this);
        mPlayerNumber = (TextView) findViewById(R.id.player_number);
        mPlayerRole = (TextView) findViewById(R.id.player_position);
        mPlayerNameEn = (TextView) findViewById(R.id.player_name_en);
        mPlayerFoto = (RoundedImageView) findViewById(R.id.player_image);
        mPlayerCountryFlag = (ImageView) findViewById(R.id.player_country_flag);
        mPlayerTeamFlag = (ImageView) findViewById(R.id.team_logo);
        mPlayerTeamFlag.setOnClickListener(this);

        mTournamentButton = (RelativeLayout) findViewById(R.id.tournament_history);
        mTournamentButton.setOnClickListener(this);
        mGameButton = (RelativeLayout) findViewById(R.id.game_history);
        mGameButton.setOnClickListener(this);

        mDescription = (DescriptionView) findViewById(R.id.description_view);

        // Label for the more-info link; its URL is only set once the response arrives.
        setMoreInfoText(getString(R.string.more_info_player));

        // Получаем данные нужные для запреса
        Intent intent = getIntent();
        if (intent != null) {
            // The id comes from the extra that getPlayerIntent puts.
            mPlayerId = intent.getStringExtra(PLAYER_ID_VALUE);
        }
        // Progress stays visible until one of the two listeners below hides it.
        showProgress();
        SportboxApplication.getInstance()
                .getNetworkHelper()
                .getPlayerById(mPlayerId, new PlayerResponseListener(), new PlayerErrorListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home simply finishes this activity instead of navigating to a parent screen.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Обработчик нажатия на кнопки
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Team clicks open the team page only after a response has resolved a team; until then
        // they do nothing.
        if (viewId == R.id.team_logo || viewId == R.id.team_name) {
            if (mPlayerTeam != null)
                startActivity(TeamActivity.getTeamIntent(this, mPlayerTeam.getId()));
        } else {
            // Both history fragments are detached first, so only the chosen one ends up attached.
            // An existing fragment is reattached with its state kept; a missing one is created
            // from mResponse. For example, the first tap on game history detaches the tournament
            // fragment and adds a new games fragment.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            TournamentHistoryFragment tournamentHistoryFragm =
                    (TournamentHistoryFragment) fm.findFragmentByTag(TournamentHistoryFragment.TAG);
            GamesHistoryFragment gamesHistory = (GamesHistoryFragment) fm.findFragmentByTag(GamesHistoryFragment.TAG);

            if (tournamentHistoryFragm != null) {
                ft.detach(tournamentHistoryFragm);
            }
            if (gamesHistory != null) {
                ft.detach(gamesHistory);
            }

            switch (v.getId()) {
                case R.id.tournament_history:
                    // The selected tab's button gets false and the other button gets true.
                    UIUtils.changeButtonState(mGameButton, true);
                    UIUtils.changeButtonState(mTournamentButton, false);
                    if (tournamentHistoryFragm == null) {
                        ft.add(R.id.content_area, TournamentHistoryFragment.newInstance(mResponse),
                                TournamentHistoryFragment.TAG);
                    } else {
                        ft.attach(tournamentHistoryFragm);
                    }
                    break;

                case R.id.game_history:
                    UIUtils.changeButtonState(mGameButton, false);
                    UIUtils.changeButtonState(mTournamentButton, true);
                    if (gamesHistory == null) {
                        ft.add(R.id.content_area, GamesHistoryFragment.getInstance(mResponse), GamesHistoryFragment.TAG);
                    } else {
                        ft.attach(gamesHistory);
                    }
                    break;
            }

            // commit throws IllegalStateException once the activity state has been saved; the
            // exception is logged instead of crashing.
            try {
                ft.commit();
            } catch (IllegalStateException e) {
                Log.e(TAG, REASON_DATE_CONVERSION, e);
            }

        }
    }

    // -----------------------------------------
    // Класс-ответ от сервера
    // -----------------------------------------
    class PlayerResponseListener
            implements Response.Listener<PlayerResponse> {

        @Override
        public void onResponse(PlayerResponse res) {
            // Stored before the tab is opened at the end of this method, because the fragments are
            // created from mResponse.
            mResponse = res;
            Player p = res.getPlayer();
            // Loads the marketing banner for the player's page URL.
            startLoadBannerMarketing(p.getUrl());
            HashMap<Integer, Team> teams = res.getTeams();

            if (p.getTeamId() != null) {
                // The team id string is parsed with Integer.valueOf to act as the map key, so "15"
                // looks up key 15. An id absent from the map leaves mPlayerTeam null.
                mPlayerTeam = teams.get(Integer.valueOf(p.getTeamId()));
            } else {
                // Берем первую команду
                Collection<Team> teamValues = teams.values();
                if (teamValues.size() > 0) {
                    // Takes the first team in HashMap iteration order, which is not a defined
                    // order.
                    mPlayerTeam = teamValues.toArray(new Team[teamValues.size()])[0];
                }
            }

            String name = p.getFullname();
            // Fullname may contain HTML markup; a null name becomes an empty string.
            mPlayerName.setText(Html.fromHtml(name == null ? "" : name));
            mPlayerWeight.setText(PlayerUtils.getWeight(p));
            mPlayerHeight.setText(PlayerUtils.getHeight(p));
            final String birthDate = DateUtils.getDate(p.getBirthday(), true);
            // When the formatted date comes back empty, the raw birthday string is shown instead.
            if (birthDate.length() > 0) {
                mPlayerBirthday.setText(birthDate);
            } else {
                mPlayerBirthday.setText(p.getBirthday());
            }
            mPlayerCountry.setText(p.getCountryName());
            // The photo goes through mPicassoCallback, while the flag loads straight into its
            // view.
            Picasso.with(PlayerActivity.this.getApplicationContext())
                    .load(p.getImage().getFoto())
                    .placeholder(R.drawable.placeholder_load_image)
                    .priority(Picasso.Priority.NORMAL)
                    .into(mPicassoCallback);

            Picasso.with(PlayerActivity.this.getApplicationContext())
                    .load(p.getCountryFlagImage())
                    .placeholder(R.drawable.placeholder_load_image)
                    .priority(Picasso.Priority.NORMAL)
                    .into(mPlayerCountryFlag);

            mPlayerNameEn.setText(p.getName_en());
            mPlayerRole.setText(p.getRoleName());

            // Logo and team name are filled only when a team was resolved; otherwise they keep
            // their layout defaults and team clicks do nothing.
            if (mPlayerTeam != null) {
                Picasso.with(PlayerActivity.this.getApplicationContext())
                        .load(mPlayerTeam.getLogo().getFoto())
                        .placeholder(R.drawable.placeholder_load_image)
                        .priority(Picasso.Priority.NORMAL)
                        .into(mPlayerTeamFlag);
                mPlayerTeamName.setText(mPlayerTeam.getName());
            }

            String playerNumber = p.getShirtNumber();
            // The number view is hidden when the player has no shirt number.
            if (!TextUtils.isEmpty(playerNumber)) {
                mPlayerNumber.setText(p.getShirtNumber());
            } else {
                mPlayerNumber.setVisibility(View.GONE);
            }

            // Code 2 gives HOCKEY_TEMPLATE (-3); any other value gives FOOTBALL_TEMPLATE (-4).
            mDescription.setTableTemplate(mResponse.getPlayer().getPlayerInGameStatsFieldsSetCode() == 2
                    ? HOCKEY_TEMPLATE
                    : FOOTBALL_TEMPLATE);
            setCommentsUrl(p.getCommentsPageUrl());
            setMoreInfoUrl(p.getUrl());
            setShareUrl(p.getUrl ());

            // При успешной загрузке показываем вкладку "История" она первая
            PlayerActivity.this.onClick(mTournamentButton);
            // Removes both the loading indicator and any earlier no-data state.
            PlayerActivity.this.hideProgress();
            PlayerActivity.this.hideNoData();
        }
    }

    // -----------------------------------------
    // Обработчик ошибок запроса
    // -----------------------------------------
    class PlayerErrorListener
            implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // On failure the error is logged, progress is hidden, the no-data state is shown, and
            // a toast built with the application context reports the failed request.
            Log.w(TAG, volleyError.toString());
            PlayerActivity.this.hideProgress();
            PlayerActivity.this.showNoData();
            Toast.makeText(SportboxApplication.getInstance(),
                    SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Фабричный метод создания Интента для страницы игрока
     */
    public static Intent getPlayerIntent(Context c, String playerId) {
        // The returned intent carries only the player id, which onCreate reads back.
        Intent i = new Intent(c, PlayerActivity.class);
        i.putExtra(PLAYER_ID_VALUE, playerId);
        return i;
    }

}
