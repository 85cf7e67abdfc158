/*
 * Each public request method builds a URL from mBaseUrl, an endpoint name and query parameters
 * through RequestBuilder or one of its subclasses. It then hands that URL to add, which wraps it
 * in a GsonRequest with the target class or TypeToken type. Volley runs the request:
 * parseNetworkResponse decodes the body on a worker thread, and deliverResponse passes the parsed
 * object to the listener. Parse failures reach the error listener as ParseError. zeroPixel and
 * cancelAllRequests work on the same queue directly.
 */
package air.ru.sportbox.sportboxmobile.network;

import air.ru.sportbox.sportboxmobile.dao.GameProfile;
import air.ru.sportbox.sportboxmobile.dao.Games;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.dao.Menu;
import air.ru.sportbox.sportboxmobile.dao.PlayerResponse;
import air.ru.sportbox.sportboxmobile.dao.Streams;
import air.ru.sportbox.sportboxmobile.dao.TeamResponse;
import air.ru.sportbox.sportboxmobile.dao.Tournaments;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Builds the news API requests, queues them on Volley and parses each JSON answer with Gson into
 * the type the caller's listener takes. Answers are delivered on the main thread.
 */
public class NetworkHelper {
    /** Page size the lists expect: a page shorter than this is the last one. */
    private static final int PAGE_SIZE = 30;
    /**
     * Date only, formatted with Locale.US so the digits stay ASCII on any device locale. Dropping
     * the time of day is what makes the range whole days.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Endpoint names appended to mBaseUrl; MATERIALS ends in '/' because the material type follows
     * it.
     */
    private static final String MENU = "menu";
    private static final String MARKETING = "marketing";
    private static final String MATERIALS = "materials/";
    private static final String NODE = "node";
    private static final String GAME = "game";
    private static final String GAMES = "games";
    private static final String PLAYER = "player";
    private static final String STREAM = "stream";

    /**
     * Shared with zeroPixel and cancelAllRequests, so cancelling also drops counter hits that are
     * still waiting.
     */
    private final RequestQueue mRequestQueue;
    private final String mBaseUrl;

    /**
     * @param baseUrl the API root ending in '/', e.g. "http://host/api2/".
     */
    public NetworkHelper(RequestQueue requestQueue, String baseUrl) {
        mRequestQueue = requestQueue;
        mBaseUrl = baseUrl;
    }

    /** Rubric tree: the root's getMenu() children are the rubrics. */
    public void getMenu(Response.Listener<Menu> listener, Response.ErrorListener errorListener) {
        add(new RequestBuilder(mBaseUrl + MENU), Menu.class, listener, errorListener);
    }

    /** Ad placement name ("banner", "pre-roll", "1x1", ...) to its URLs. */
    public void getMarketingUrls(Response.Listener<HashMap<String, String[]>> listener, Response.ErrorListener errorListener) {
        // A class literal cannot carry the generic HashMap type, so an anonymous TypeToken
        // subclass captures it for Gson.
        add(new RequestBuilder(mBaseUrl + MARKETING), new TypeToken<HashMap<String, String[]>>() {}.getType(),
                listener, errorListener);
    }

    /** One page (from 1) of a rubric's materials of the given type. */
    public void getMaterials(Config.MATERIAL_TYPE type, int rubricId, int pageNumber,
                             Response.Listener<Materials> listener, Response.ErrorListener errorListener) {
        // The chained add calls return the builder, so the rubric parameter follows the paging
        // parameters set in materialsBuilder.
        RequestBuilder builder = materialsBuilder(type, pageNumber).add(Request.RUBRIC_ID_VALUE, rubricId);
        add(builder, Materials.class, listener, errorListener);
    }

    /** One page (from 1) of the materials of the given type tagged with a team. */
    public void getMaterialsByTeamId(Config.MATERIAL_TYPE type, String teamId, int pageNumber,
                                     Response.Listener<Materials> listener, Response.ErrorListener errorListener) {
        RequestBuilder builder = materialsBuilder(type, pageNumber).add(Request.TERM_ID, teamId);
        add(builder, Materials.class, listener, errorListener);
    }

    public void getNodeByNodeId(String nodeId, Response.Listener<Material> listener, Response.ErrorListener errorListener) {
        // Sends the same icon preset parameter that materialsBuilder adds to list requests.
        RequestBuilder builder = new RequestBuilder(mBaseUrl + NODE)
                .add(Request.NODE_ID_VALUE, nodeId)
                .add(Request.ICONS_PRESET, Request.ICONS_PRESET_VALUE);
        add(builder, Material.class, listener, errorListener);
    }

    /** Tournaments of a rubric; the answer's tournaments_selector lists them. */
    public void getTournamentsByRubricId(int rubricId, Response.Listener<Tournaments> listener, Response.ErrorListener errorListener) {
        add(new TournamentRequestBuilder(mBaseUrl).withRubricId(rubricId), Tournaments.class, listener, errorListener);
    }

    public void getTournamentsByTournamentId(int tournamentId, Response.Listener<Tournaments> listener, Response.ErrorListener errorListener) {
        add(new TournamentRequestBuilder(mBaseUrl).withTournamentId(tournamentId), Tournaments.class, listener, errorListener);
    }

    /** A game with its events and live text translation. */
    public void getGameByGameId(String gameId, Response.Listener<GameProfile> listener, Response.ErrorListener errorListener) {
        // The two flags are sent as 1 to ask for events and text translation; GameService polls
        // through this method.
        RequestBuilder builder = new RequestBuilder(mBaseUrl + GAME)
                .add(Request.GAME_ID_VALUE, gameId)
                .add(Request.GAME_INCLUDE_EVENTS, 1)
                .add(Request.GAME_INCLUDE_TEXTTRANSLATION, 1);
        add(builder, GameProfile.class, listener, errorListener);
    }

    /** A team's games whose day lies from dateMin's day to dateMax's day, both included. */
    public void getGamesByTeamIdAndPeriod(String teamId, Date dateMin, Date dateMax,
                                            Response.Listener<Games> listener, Response.ErrorListener errorListener) {
        RequestBuilder builder = gamesBuilder(dateMin, dateMax).add(Request.TEAM_ID_VALUE, teamId);
        add(builder, Games.class, listener, errorListener);
    }

    /** A tournament's games whose day lies from dateMin's day to dateMax's day, both included. */
    public void getGamesByTournamentIdAndPeriod(int tournamentId, Date dateMin, Date dateMax,
                                                Response.Listener<Games> listener, Response.ErrorListener errorListener) {
        RequestBuilder builder = gamesBuilder(dateMin, dateMax).add(Request.TOURNAMENT_ID_VALUE, tournamentId);
        add(builder, Games.class, listener, errorListener);
    }

    public void getTeamByTeamId(String teamId, Response.Listener<TeamResponse> listener, Response.ErrorListener errorListener) {
        add(new TeamRequestBuilder(mBaseUrl).withTeamId(teamId), TeamResponse.class, listener, errorListener);
    }

    public void getPlayerById(String playerId, Response.Listener<PlayerResponse> listener, Response.ErrorListener errorListener) {
        RequestBuilder builder = new RequestBuilder(mBaseUrl + PLAYER).add(Request.PLAYER_ID_VALUE, playerId);
        add(builder, PlayerResponse.class, listener, errorListener);
    }

    /** The playable stream of a video by the video's (or a quality's) uuid. */
    public void getVideoStream(String uuid, Response.Listener<Streams> listener, Response.ErrorListener errorListener) {
        add(new RequestBuilder(mBaseUrl + STREAM).add(Request.ID, uuid), Streams.class, listener, errorListener);
    }

    /**
     * Counter hit: the URL is requested as is and the answer ignored.
     */
    public void zeroPixel(String url) {
        // A plain StringRequest instead of GsonRequest, because the body is never read.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                    }
                });
        // Not cached, so every call reaches the network instead of being answered from Volley's
        // cache.
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    public void cancelAllRequests() {
        // The filter accepts every request, so every queued or running request on this queue is
        // cancelled, whoever added it. Volley does not call listeners of cancelled requests.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        });
    }

    private RequestBuilder materialsBuilder(Config.MATERIAL_TYPE type, int pageNumber) {
        // The enum name is lowercased with Locale.US so the path is the same on any device locale;
        // for example, PHOTO gives materials/photo.
        return new RequestBuilder(mBaseUrl + MATERIALS + type.name().toLowerCase(Locale.US))
                .add(Request.PAGE_NUMBER, pageNumber)
                .add(Request.PAGE_SIZE, PAGE_SIZE)
                .add(Request.ICONS_PRESET, Request.ICONS_PRESET_VALUE);
    }

    private RequestBuilder gamesBuilder(Date dateMin, Date dateMax) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe, and a
        // shared instance would need locking.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        return new RequestBuilder(mBaseUrl + GAMES)
                .add(Request.DATE_MIN_VALUE, format.format(dateMin))
                .add(Request.DATE_MAX_VALUE, format.format(dateMax));
    }

    private <T> void add(RequestBuilder builder, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // T is not checked against type. The listener must accept what Gson builds from that type,
        // or a ClassCastException is thrown on delivery.
        mRequestQueue.add(new GsonRequest<T>(builder.build().toString(), type, listener, errorListener));
    }

    /**
     * GET request whose JSON answer Gson turns into T.
     */
    static class GsonRequest<T> extends com.android.volley.Request<T> {
        /**
         * One Gson instance serves all requests; Gson instances can be shared across threads.
         */
        private static final Gson GSON = new Gson();
        private final Type mType;
        private final Response.Listener<T> mListener;

        GsonRequest(String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            // Always GET. The error listener goes to Volley's base class, which reports network
            // failures and ParseErrors to it.
            super(Method.GET, url, errorListener);
            mType = type;
            mListener = listener;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, with UTF-8 as the fallback when
                // the header names none.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                T result = GSON.fromJson(json, mType);
                // An empty body makes Gson return null, which is delivered as a success with a
                // null result. The parsed cache headers let Volley cache the entry as the server
                // allows.
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JsonParseException e) {
                // Both an unsupported charset named by the server and malformed JSON become a
                // ParseError for the error listener.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Volley calls this on the main thread and skips it for requests that were cancelled.
            mListener.onResponse(response);
        }
    }
}
