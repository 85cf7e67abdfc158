/*
 * Holds ten integer counters, filled from JSON by Gson using the SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * handle the same ten ints in the same order, and Android reaches that constructor only through
 * CREATOR. The class also declares Serializable, so the same object can be stored by Java
 * serialization as well as by parcelling.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayerStats implements Serializable, Parcelable {

    /**
     * Each SerializedName string is the JSON key Gson matches, so a field can be renamed safely
     * while its annotation stays, but changing the string stops that value from being read from
     * existing JSON.
     */
    @SerializedName("games_count")
    private int gamesCount;
    @SerializedName("goals_scored_count")
    private int goalsScoredCount;
    @SerializedName("goals_missed_count")
    private int goalsMissedCount;
    @SerializedName("penalty_scored_count")
    private int penaltyScoredCount;
    @SerializedName("penalty_missed_count")
    private int penaltyMissedCount;
    @SerializedName("yellow_card_count")
    private int yellowCardCount;
    @SerializedName("red_card_count")
    private int redCardCount;
    @SerializedName("own_goals_count")
    private int ownGoalsCount;
    @SerializedName("pass_count")
    private int passCount;
    @SerializedName("penalty_time_sum")
    private int penaltyTimeSum;

    public int getGamesCount() {
        return gamesCount;
    }

    public void setGamesCount(int gamesCount) {
        this.gamesCount = gamesCount;
    }

    public int getGoalsScoredCount() {
        return goalsScoredCount;
    }

    public void setGoalsScoredCount(int goalsScoredCount) {
        this.goalsScoredCount = goalsScoredCount;
    }

    public int getGoalsMissedCount() {
        return goalsMissedCount;
    }

    public void setGoalsMissedCount(int goalsMissedCount) {
        this.goalsMissedCount = goalsMissedCount;
    }

    public int getPenaltyScoredCount() {
        return penaltyScoredCount;
    }

    public void setPenaltyScoredCount(int penaltyScoredCount) {
        this.penaltyScoredCount = penaltyScoredCount;
    }

    public int getPenaltyMissedCount() {
        return penaltyMissedCount;
    }

    public void setPenaltyMissedCount(int penaltyMissedCount) {
        this.penaltyMissedCount = penaltyMissedCount;
    }

    public int getYellowCardCount() {
        return yellowCardCount;
    }

    public void setYellowCardCount(int yellowCardCount) {
        this.yellowCardCount = yellowCardCount;
    }

    public int getRedCardCount() {
        return redCardCount;
    }

    public void setRedCardCount(int redCardCount) {
        this.redCardCount = redCardCount;
    }

    public int getOwnGoalsCount() {
        return ownGoalsCount;
    }

    public void setOwnGoalsCount(int ownGoalsCount) {
        this.ownGoalsCount = ownGoalsCount;
    }

    public int getPassCount() {
        return passCount;
    }

    public void setPassCount(int passCount) {
        this.passCount = passCount;
    }

    public int getPenaltyTimeSum() {
        return penaltyTimeSum;
    }

    public void setPenaltyTimeSum(int penaltyTimeSum) {
        this.penaltyTimeSum = penaltyTimeSum;
    }

    /**
     * Returns 0 because the parcel carries only plain ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten counters in declaration order, and the private constructor reads them back in
     * that same order. A new field must go at the same position in both, or every later value
     * shifts; for example, swapping the yellowCardCount and redCardCount writes would silently
     * exchange those two values after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gamesCount);
        dest.writeInt(goalsScoredCount);
        dest.writeInt(goalsMissedCount);
        dest.writeInt(penaltyScoredCount);
        dest.writeInt(penaltyMissedCount);
        dest.writeInt(yellowCardCount);
        dest.writeInt(redCardCount);
        dest.writeInt(ownGoalsCount);
        dest.writeInt(passCount);
        dest.writeInt(penaltyTimeSum);
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling: createFromParcel hands
     * the Parcel to the private constructor, and newArray returns an array whose slots are all
     * null.
     */
    public static final Parcelable.Creator<PlayerStats> CREATOR = new Parcelable.Creator<PlayerStats>() {

        @Override
        public PlayerStats createFromParcel(Parcel source) {
            return new PlayerStats(source);
        }

        @Override
        public PlayerStats[] newArray(int size) {
            return new PlayerStats[size];
        }
    };

    /**
     * Reads exactly ten ints. Because this constructor is private, it is reachable only through
     * CREATOR.
     */
    private PlayerStats(Parcel in) {
        gamesCount = in.readInt();
        goalsScoredCount = in.readInt();
        goalsMissedCount = in.readInt();
        penaltyScoredCount = in.readInt();
        penaltyMissedCount = in.readInt();
        yellowCardCount = in.readInt();
        redCardCount = in.readInt();
        ownGoalsCount = in.readInt();
        passCount = in.readInt();
        penaltyTimeSum = in.readInt();
    }
}
