/*
 * Wraps one private SharedPreferences file (SA_PREFS) that holds user choices and server-supplied
 * settings. Favourite teams and tournaments are stored as string sets of "id::name" entries and
 * decoded back into id-to-name maps. Notifications are stored as a set of Gson JSON strings keyed
 * by their id. Every write goes through the single shared editor and is committed synchronously.
 * TeamsHelper and TournamentsHelper read these maps once when they are built, then write the whole
 * map back on each change.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Notification;
import air.ru.sportbox.sportboxmobile.utils.VideoHelper.VIDEO_QUALITY;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PrefUtils {

    private static final String FAVOR_SET = "favor_set";
    private static final String FAVOR_TEAM_ID = "favor_team_set";
    private static final String FAVOR_TOURNAMENT_ID = "favor_tournament_set";

    private static final String VIDEO_QUALITY_WIFI = "video_quality";

    private static final String NOTIFICATION_FULL = "notifications_full";

    public static final String SA_PREFS = "sa_prefs";

    private static final String TEAM_DELIMITER = "::";
    /**
     * Produces "id::name". For example, "12" and "Team A" give "12::Team A".
     */
    private static final String TEAM_FORMAT = "%s" + TEAM_DELIMITER + "%s";

    /**
     * Tournaments reuse the team encoding, so both are decoded by splitting on TEAM_DELIMITER.
     * Changing either format means changing the decoders too.
     */
    private static final String TOURNAMENT_FORMAT = TEAM_FORMAT;

    // MARKETING
    private static final String FULLSCREEN = "fullscreen";
    /**
     * These keys must match the map keys passed to setMarketingUrls, because the getters below
     * read back by them.
     */
    private static final String BANNER = "banner";
    private static final String SMALL_INLINE = "inline-banner-small";
    private static final String BIG_INLINE = "inline-banner-big";
    private static final String PREROLL = "pre-roll";
    private static final String POSTROLL = "post-roll";

    private static final String ONEXONE = "1x1";

    /**
     * The editor is created once and reused for every write.
     */
    private final SharedPreferences mPrefs;
    private final SharedPreferences.Editor mEditor;


    public PrefUtils(SportboxApplication application)
    {
        mPrefs = application.getSharedPreferences(SA_PREFS, Activity.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    public void setFavouritesId(Set<String> set)
    {
        mEditor.putStringSet(FAVOR_SET, set).commit();
    }

    /**
     * Rebuilds the whole stored set from the map, so entries missing from the map are dropped on
     * commit.
     */
    public void setFavouritesTeams(HashMap<String, String> teams)
    {
        Set<String> setsTeams = new HashSet<String>();
        for(Map.Entry<String, String> stringStringPair: teams.entrySet())
        {
            String toWord = String.format(TEAM_FORMAT, stringStringPair.getKey(),
                    stringStringPair.getValue());
            setsTeams.add(toWord);
        }
        mEditor.putStringSet(FAVOR_TEAM_ID, setsTeams).commit();
    }

    /**
     * Stores only the first URL of each array, under the map's own key, after replacing the page
     * placeholder. An empty array throws ArrayIndexOutOfBoundsException. Each entry is committed
     * on its own.
     */
    public void setMarketingUrls(HashMap<String, String[]> urls)
    {
        for(Map.Entry<String, String[]> entry: urls.entrySet()){
            mEditor.putString(entry.getKey(),
                              entry.getValue()[0].replace("%APP_PAGE_URL%", "news.sportbox.ru/api2/android/3")).commit();
        }
    }

    public String getOneXOne()
    {
        return mPrefs.getString(ONEXONE, "");
    }

    public String getFullscreen()
    {
        return mPrefs.getString(FULLSCREEN, "");
    }

    public String getBanner()
    {
        return mPrefs.getString(BANNER, "");
    }

    public String getSmallInlineBanner()
    {
        return mPrefs.getString(SMALL_INLINE, "");
    }

    public String getBigInlineBanner()
    {
        return mPrefs.getString(BIG_INLINE, "");
    }

    public String getPreroll()
    {
        return mPrefs.getString(PREROLL, "");
    }

    public String getPostroll()
    {
        return mPrefs.getString(POSTROLL, "");
    }

    /**
     * Splits each entry on "::" into an id and a name. For example, "12::Team A" maps "12" to
     * "Team A". An entry without the delimiter would make index 1 throw.
     */
    public HashMap<String, String> getFavouritesTeams()
    {
        Set<String> data = mPrefs.getStringSet(FAVOR_TEAM_ID, new HashSet<String>());
        HashMap<String, String> res = new HashMap<String, String>();
        for(String s: data)
        {
            if(s!=null)
            {
                String[] idAndName = s.split(TEAM_DELIMITER);
                res.put(idAndName[0], idAndName[1]);
            }
        }
        return res;
    }

    public Set<String> getFavouritesId()
    {
        // Returns a new HashSet, so callers can change it without touching the set held by the
        // preferences.
        return new HashSet<String>(mPrefs.getStringSet(FAVOR_SET, new HashSet<String>()));
    }

    public void setVideoQualityWifi(VIDEO_QUALITY quality)
    {
        mEditor.putInt(VIDEO_QUALITY_WIFI, quality.getQualityValue()).commit();
    }

    public VIDEO_QUALITY getVideoQualityWifi()
    {
        // When nothing is stored, this falls back to the ILLEGAL quality value, which fromInt
        // turns back into an enum constant.
        return VIDEO_QUALITY.fromInt(mPrefs.getInt(VIDEO_QUALITY_WIFI, VIDEO_QUALITY.ILLEGAL.getQualityValue()));
    }

    /**
     * Decodes the same way as getFavouritesTeams, because tournaments use the team format.
     */
    public HashMap<String, String> getFavouritesTournaments() {
        Set<String> data = mPrefs.getStringSet(FAVOR_TOURNAMENT_ID, new HashSet<String>());
        HashMap<String, String> res = new HashMap<String, String>();
        for(String s: data)
        {
            if(s!=null)
            {
                String[] idAndName = s.split(TEAM_DELIMITER);
                res.put(idAndName[0], idAndName[1]);
            }
        }
        return res;
    }

    public void setFavouritesTournaments(HashMap<String, String> favourTournaments) {
        Set<String> setsTeams = new HashSet<String>();
        for(Map.Entry<String, String> stringStringPair: favourTournaments.entrySet())
        {
            String toWord = String.format(TOURNAMENT_FORMAT, stringStringPair.getKey(),
                    stringStringPair.getValue());
            setsTeams.add(toWord);
        }
        mEditor.putStringSet(FAVOR_TOURNAMENT_ID, setsTeams).commit();
    }

    /**
     * Copies the stored entries into a new set while scanning for one with the same id. If a match
     * is found, nothing is written, so adding the same id twice keeps only the first one.
     */
    public void addNotification(Notification notification) {
        Set<String> data = mPrefs.getStringSet(NOTIFICATION_FULL, new HashSet<String>());
        Set<String> src = new HashSet<String>();
        Gson gson = new Gson();
        boolean isNew = true;
        for(String item: data) {
            Notification note = gson.fromJson(item, Notification.class);
            if (note.getId().equals(notification.getId())) {
                isNew = false;
                break;
            }
            src.add(item);
        }
        if (isNew) {
            src.add(gson.toJson(notification));
            mEditor.putStringSet(NOTIFICATION_FULL, src);
            mEditor.commit();
        }

    }

    /**
     * Keeps every entry whose id differs from the one given. Nothing is committed unless the size
     * changed, that is, unless at least one entry was removed.
     */
    public void removeNotification(String id) {
        Set<String> data = mPrefs.getStringSet(NOTIFICATION_FULL, new HashSet<String>());
        Set<String> src = new HashSet<String>();
        Gson gson = new Gson();
        for(String item: data) {
            Notification note = gson.fromJson(item, Notification.class);
            if (!note.getId().equals(id)) {
                src.add(item);
            }
        }
        if (src.size() != data.size()) {
            mEditor.putStringSet(NOTIFICATION_FULL, src);
            mEditor.commit();
        }
    }

    public ArrayList<Notification> getNotifications() {
        ArrayList<Notification> notifications = new ArrayList<Notification>();
        Set<String> data = mPrefs.getStringSet(NOTIFICATION_FULL, new HashSet<String>());
        Gson gson = new Gson();
        for(String item : data) {
            Notification note = gson.fromJson(item, Notification.class);
            notifications.add(note);
        }
        return notifications;
    }

    /**
     * Deserializes all stored notifications on each call and then compares their ids.
     */
    public boolean checkNotificationIfExists(String id) {
        ArrayList<Notification> notifications = getNotifications();
        boolean exists = false;
        for (Notification notification : notifications) {
            if (notification.getId().equals(id)) {
                exists = true;
                break;
            }
        }
        return exists;
    }
}
