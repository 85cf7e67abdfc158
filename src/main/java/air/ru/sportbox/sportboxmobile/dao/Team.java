/*
 * Holds a team's card, squad and games as Gson reads them, and writes the whole graph into a
 * parcel. Scalar fields go as strings, logo and coach as nested parcelables, and players and games
 * as typed arrays through PlayerInTeam.CREATOR and Game.CREATOR, with the stats field set code as
 * an int between them. The private constructor must read in the same order. Each nested Game also
 * writes its own serialized event and commentary lists, so a team with many games makes a large
 * parcel.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A team: its card data, squad (players) and games.
 */
public class Team implements Parcelable {
    private String id;
    private String name;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("country_name")
    private String countryName;
    @SerializedName("country_flag_image")
    private String countryFlagImage;
    /**
     * May be null; writeParcelable and readParcelable carry a null logo through as null.
     */
    private Icon logo;
    private Coach coach;
    private String url;
    @SerializedName("comments_page_url")
    private String commentsPageUrl;
    @SerializedName("rubric_id")
    private String rubricId;
    private PlayerInTeam[] players;
    /**
     * An int code from players_stats_fields_set_code; a missing key leaves it at 0.
     */
    @SerializedName("players_stats_fields_set_code")
    private int playersStatsFieldsSetCode;
    private Game[] games;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryFlagImage() {
        return countryFlagImage;
    }

    public Icon getLogo() {
        return logo;
    }

    public Coach getCoach() {
        return coach;
    }

    public String getUrl() {
        return url;
    }

    public String getCommentsPageUrl() {
        return commentsPageUrl;
    }

    public String getRubricId() {
        return rubricId;
    }

    public PlayerInTeam[] getPlayers() {
        return players;
    }

    public int getPlayersStatsFieldsSetCode() {
        return playersStatsFieldsSetCode;
    }

    public Game[] getGames() {
        return games;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cityName);
        dest.writeString(countryName);
        dest.writeString(countryFlagImage);
        dest.writeParcelable(logo, flags);
        dest.writeParcelable(coach, flags);
        dest.writeString(url);
        dest.writeString(commentsPageUrl);
        dest.writeString(rubricId);
        dest.writeTypedArray(players, flags);
        dest.writeInt(playersStatsFieldsSetCode);
        // Games are written last, and each Game adds its own fields through Game.writeToParcel
        // inside this array.
        dest.writeTypedArray(games, flags);
    }

    private Team(Parcel in) {
        id = in.readString();
        name = in.readString();
        cityName = in.readString();
        countryName = in.readString();
        countryFlagImage = in.readString();
        // Icon and Coach each need their own class loader so readParcelable can recreate the class
        // named in the parcel.
        logo = in.readParcelable(Icon.class.getClassLoader());
        coach = in.readParcelable(Coach.class.getClassLoader());
        url = in.readString();
        commentsPageUrl = in.readString();
        rubricId = in.readString();
        players = in.createTypedArray(PlayerInTeam.CREATOR);
        playersStatsFieldsSetCode = in.readInt();
        // createTypedArray returns null for an array written as null, so players and games may be
        // null after unparcelling just as after Gson.
        games = in.createTypedArray(Game.CREATOR);
    }

    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel source) {
            return new Team(source);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}
