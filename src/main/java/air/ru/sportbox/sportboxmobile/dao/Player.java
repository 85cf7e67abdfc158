/*
 * Holds a player's profile, image, and tournament and game history as Gson reads them, and
 * flattens them into a parcel. Thirteen strings are written first, then the Icon as a nested
 * parcelable, the stats field set code as an int, and the two history arrays as typed arrays. The
 * private constructor reads the same sequence through the Icon, TournamentPlayer and GamePlayer
 * creators, so any new field must be written and read at the same position.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Player profile with his tournament and game history.
 */
public class Player implements Parcelable {
    private String name;
    @SerializedName("name_en")
    private String nameEn;
    private String fullname;
    private String url;
    @SerializedName("comments_page_url")
    private String commentsPageUrl;
    @SerializedName("team_id")
    private String teamId;
    /**
     * Weight, height and birthday stay the strings the server sends; nothing here parses them.
     */
    private String weight;
    private String height;
    private String birthday;
    @SerializedName("country_name")
    private String countryName;
    @SerializedName("country_flag_image")
    private String countryFlagImage;
    @SerializedName("role_name")
    private String roleName;
    @SerializedName("shirt_number")
    private String shirtNumber;
    private Icon image;
    /**
     * Taken as is from the JSON key player_in_game_stats_fields_set_code; because it is an int, a
     * missing key leaves it at 0.
     */
    @SerializedName("player_in_game_stats_fields_set_code")
    private int playerInGameStatsFieldsSetCode;
    @SerializedName("tournaments_history")
    private TournamentPlayer[] tournamentsHistory;
    @SerializedName("player_games")
    private GamePlayer[] playerGames;

    public String getName() {
        return name;
    }

    /**
     * Returns the nameEn field, read from the name_en key.
     */
    public String getName_en() {
        return nameEn;
    }

    public String getFullname() {
        return fullname;
    }

    public String getUrl() {
        return url;
    }

    public String getCommentsPageUrl() {
        return commentsPageUrl;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryFlagImage() {
        return countryFlagImage;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getShirtNumber() {
        return shirtNumber;
    }

    public Icon getImage() {
        return image;
    }

    public int getPlayerInGameStatsFieldsSetCode() {
        return playerInGameStatsFieldsSetCode;
    }

    public TournamentPlayer[] getTournamentsHistory() {
        return tournamentsHistory;
    }

    public GamePlayer[] getPlayerGames() {
        return playerGames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeString(fullname);
        dest.writeString(url);
        dest.writeString(commentsPageUrl);
        dest.writeString(teamId);
        dest.writeString(weight);
        dest.writeString(height);
        dest.writeString(birthday);
        dest.writeString(countryName);
        dest.writeString(countryFlagImage);
        dest.writeString(roleName);
        dest.writeString(shirtNumber);
        // writeParcelable writes a null marker for a null image, and readParcelable turns that
        // marker back into null.
        dest.writeParcelable(image, flags);
        dest.writeInt(playerInGameStatsFieldsSetCode);
        // A null history array is written as length -1 and restored as null by createTypedArray,
        // so callers still need null checks.
        dest.writeTypedArray(tournamentsHistory, flags);
        dest.writeTypedArray(playerGames, flags);
    }

    private Player(Parcel in) {
        // Reads in write order; each readString takes the next value whichever field it was meant
        // for, so the thirteen strings must stay in step with writeToParcel.
        name = in.readString();
        nameEn = in.readString();
        fullname = in.readString();
        url = in.readString();
        commentsPageUrl = in.readString();
        teamId = in.readString();
        weight = in.readString();
        height = in.readString();
        birthday = in.readString();
        countryName = in.readString();
        countryFlagImage = in.readString();
        roleName = in.readString();
        shirtNumber = in.readString();
        // The Icon class loader lets the parcel create the class whose name writeParcelable
        // stored.
        image = in.readParcelable(Icon.class.getClassLoader());
        playerInGameStatsFieldsSetCode = in.readInt();
        tournamentsHistory = in.createTypedArray(TournamentPlayer.CREATOR);
        playerGames = in.createTypedArray(GamePlayer.CREATOR);
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel source) {
            return new Player(source);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
