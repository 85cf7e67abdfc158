/*
 * Groups nine StatsItem statistics with a position label string and an integer place, loaded by
 * Gson and passed between Android components as a Parcelable. writeToParcel writes the fields in
 * one fixed sequence, and the private Parcel constructor reads them back in that same sequence,
 * reached through CREATOR. Each StatsItem is nested with writeParcelable, so its class name and
 * contents travel inside the parcel and a null field comes back as null.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Total implements Parcelable, Serializable {

    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class shape;
     * changing this value makes Total objects serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 412633338736237820L;

    @SerializedName("plays_played")
    private StatsItem playsPlayed;
    @SerializedName("plays_won")
    private StatsItem playsWon;
    @SerializedName("plays_failed")
    private StatsItem playsFailed;
    @SerializedName("plays_draw")
    private StatsItem playsDraw;
    @SerializedName("goals_scored")
    private StatsItem goalsScored;
    @SerializedName("goals_missed")
    private StatsItem goalsMissed;
    /**
     * score has no SerializedName, so Gson matches it to the JSON key taken from the field name
     * itself.
     */
    private StatsItem score;
    @SerializedName("position_name_in_tournament")
    private String positionNameInTournament;
    @SerializedName("plays_won_overtime")
    private StatsItem playsWonOvertime;
    @SerializedName("plays_failed_overtime")
    private StatsItem playsFailedOvertime;
    /**
     * placeInTournament is a primitive int, so when the JSON lacks place_in_tournament it stays 0
     * rather than null.
     */
    @SerializedName("place_in_tournament")
    private int placeInTournament;

    public void setPlaysPlayed(StatsItem playsPlayed) {
        this.playsPlayed = playsPlayed;
    }

    public StatsItem getPlaysPlayed() {
        return playsPlayed;
    }

    public void setPlaysWon(StatsItem playsWon) {
        this.playsWon = playsWon;
    }

    public StatsItem getPlaysWon() {
        return playsWon;
    }

    public void setPlaysFailed(StatsItem playsFailed) {
        this.playsFailed = playsFailed;
    }

    public StatsItem getPlaysFailed() {
        return playsFailed;
    }

    public void setPlaysDraw(StatsItem playsDraw) {
        this.playsDraw = playsDraw;
    }

    public StatsItem getPlaysDraw() {
        return playsDraw;
    }

    public void setGoalsScored(StatsItem goalsScored) {
        this.goalsScored = goalsScored;
    }

    public StatsItem getGoalsScored() {
        return goalsScored;
    }

    public void setGoalsMissed(StatsItem goalsMissed) {
        this.goalsMissed = goalsMissed;
    }

    public StatsItem getGoalsMissed() {
        return goalsMissed;
    }

    public void setPositionNameInTournament(String positionNameInTournament) {
        this.positionNameInTournament = positionNameInTournament;
    }

    public StatsItem getPlaysWonOvertime() {
        return playsWonOvertime;
    }

    public void setPlaysWonOvertime(StatsItem playsWonOvertime) {
        this.playsWonOvertime = playsWonOvertime;
    }

    public StatsItem getPlaysFailedOvertime() {
        return playsFailedOvertime;
    }

    public void setPlaysFailedOvertime(StatsItem playsFailedOvertime) {
        this.playsFailedOvertime = playsFailedOvertime;
    }

    public String getPositionNameInTournament() {
        return positionNameInTournament;
    }

    public void setPlaceInTournament(int placeInTournament) {
        this.placeInTournament = placeInTournament;
    }

    public int getPlaceInTournament() {
        return placeInTournament;
    }

    public void setScore(StatsItem score) {
        this.score = score;
    }

    public StatsItem getScore() {
        return score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Total> CREATOR = new Parcelable.Creator<Total>() {

        @Override
        public Total createFromParcel(Parcel source) {
            return new Total(source);
        }

        @Override
        public Total[] newArray(int size) {
            return new Total[size];
        }
    };

    /**
     * Writes in declaration order: seven StatsItems, the position string, two overtime StatsItems,
     * then the int. The constructor must mirror this exactly, or each later read picks up the
     * wrong value. Nested items receive flags 0 instead of the incoming flags, so the caller's
     * flags are not passed down to StatsItem.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(playsPlayed, 0);
        dest.writeParcelable(playsWon, 0);
        dest.writeParcelable(playsFailed, 0);
        dest.writeParcelable(playsDraw, 0);
        dest.writeParcelable(goalsScored, 0);
        dest.writeParcelable(goalsMissed, 0);
        dest.writeParcelable(score, 0);
        dest.writeString(positionNameInTournament);
        dest.writeParcelable(playsWonOvertime, 0);
        dest.writeParcelable(playsFailedOvertime, 0);
        dest.writeInt(placeInTournament);
    }

    /**
     * Each StatsItem is read with StatsItem's class loader so that the class named inside the
     * parcel can be resolved; a null written by writeParcelable reads back as null.
     */
    private Total(Parcel in) {
        playsPlayed = in.readParcelable(StatsItem.class.getClassLoader());
        playsWon = in.readParcelable(StatsItem.class.getClassLoader());
        playsFailed = in.readParcelable(StatsItem.class.getClassLoader());
        playsDraw = in.readParcelable(StatsItem.class.getClassLoader());
        goalsScored = in.readParcelable(StatsItem.class.getClassLoader());
        goalsMissed = in.readParcelable(StatsItem.class.getClassLoader());
        score = in.readParcelable(StatsItem.class.getClassLoader());
        positionNameInTournament = in.readString();
        playsWonOvertime = in.readParcelable(StatsItem.class.getClassLoader());
        playsFailedOvertime = in.readParcelable(StatsItem.class.getClassLoader());
        placeInTournament = in.readInt();
    }

    /**
     * Public no-argument constructor for Gson and for callers that fill the fields through
     * setters; the Parcel constructor stays private behind CREATOR.
     */
    public Total() {
    }
}
