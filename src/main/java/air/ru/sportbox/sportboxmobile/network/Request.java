/*
 * Holds a base URL and the name/value pairs taken from a RequestBuilder, and turns them into a
 * query URL through toString. The static constants are parameter names, plus one parameter value,
 * that the builders in this package add.
 */
package air.ru.sportbox.sportboxmobile.network;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Request {

    /**
     * Every RequestBuilder.build call adds this parameter with its fixed value.
     */
    static final String APP_ID = "app_id";

    static final String RUBRIC_ID_VALUE = "rubric_id";
    static final String NODE_ID_VALUE = "node_id";
    static final String TERM_ID = "term_id";
    static final String TOURNAMENT_ID_VALUE = "tournament_id";
    static final String TEAM_ID_VALUE = "team_id";
    static final String PLAYER_ID_VALUE = "player_id";
    static final String ICONS_PRESET = "node_icon_preset";
    /**
     * This is a parameter value to pair with ICONS_PRESET, not a parameter name.
     */
    static final String ICONS_PRESET_VALUE = "190x160";
    static final String GAME_INCLUDE_EVENTS = "game_include_events";
    static final String GAME_INCLUDE_TEXTTRANSLATION = "game_include_texttranslation";
    static final String GAME_ID_VALUE = "game_id";
    static final String PAGE_NUMBER = "page_number";

    static final String PAGE_SIZE = "page_size";
    static final String DATE_MIN_VALUE = "date_min";
    static final String DATE_MAX_VALUE = "date_max";
    static final String ID = "id";


    private final String mUrl;
    private final List<NameValuePair> mParams;

    public Request(RequestBuilder builder) {
        mUrl = builder.getUrl();
        // This keeps the builder's own list rather than a copy, so pairs added to the builder
        // later also show up here.
        mParams = builder.getParams();
    }

    @Override
    public String toString() {
        String result = mUrl;
        if (!result.endsWith("?")) {
            result += "?";
        }
        result += URLEncodedUtils.format(mParams, "utf-8");
        return result;
    }
}
