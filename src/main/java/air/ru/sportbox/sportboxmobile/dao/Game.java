/*
 * Holds one match as Gson reads it from the server, and moves it between Android components either
 * as a Parcelable or, because the class is also Serializable, inside a Java-serialized graph. Most
 * fields are strings and flags. Participants and linked materials are written as typed parcelable
 * arrays, while the event and live commentary lists go through writeSerializable. writeToParcel
 * and the private Parcel constructor must visit the fields in the same order, because the parcel
 * stores no field names.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A game (match). state is one of announce, live or archive. date is "yyyy-MM-dd'T'HH:mm:ssZ",
 * or "yyyy-MM-dd" when dateOnly is set.
 */
public class Game implements Parcelable, Serializable {
    /**
     * Kept at 1 because Java serialization checks it when a Game is read back as part of a
     * serialized graph.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    @SerializedName("tournament_id")
    private String tournamentId;
    private String state;
    private String date;
    @SerializedName("date_only")
    private boolean dateOnly;
    private String result;
    private String comment;
    private String url;
    @SerializedName("comments_page_url")
    private String commentsPageUrl;
    @SerializedName("game_group_title")
    private String gameGroupTitle;
    @SerializedName("tour_name")
    private String tourName;
    @SerializedName("has_text_translation")
    private boolean hasTextTranslation;
    @SerializedName("referee_names")
    private String[] refereeNames;
    /**
     * Parcelled as a typed array through Participant.CREATOR, so a null array is written as length
     * -1 and comes back as null rather than empty.
     */
    private Participant[] participants;
    /**
     * ArrayList is Serializable, which writeSerializable needs; every element must be serializable
     * as well, or the parcel write throws.
     */
    private ArrayList<Event> events;
    @SerializedName("live_commentaries")
    private ArrayList<LiveCommentary> liveCommentaries;
    @SerializedName("linked_materials")
    private LinkedMaterials[] linkedMaterialses;

    public String getId() {
        return id;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public String getState() {
        return state;
    }

    public String getDate() {
        return date;
    }

    public boolean isDateOnly() {
        return dateOnly;
    }

    public String getResult() {
        return result;
    }

    public String getComment() {
        return comment;
    }

    public String getUrl() {
        return url;
    }

    public String getCommentsPageUrl() {
        return commentsPageUrl;
    }

    public String getGameGroupTitle() {
        return gameGroupTitle;
    }

    public String getTourName() {
        return tourName;
    }

    public boolean isHasTextTranslation() {
        return hasTextTranslation;
    }

    public String[] getRefereeNames() {
        return refereeNames;
    }

    public Participant[] getParticipants() {
        return participants;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public ArrayList<LiveCommentary> getLiveCommentaries() {
        return liveCommentaries;
    }

    public LinkedMaterials[] getLinkedMaterialses() {
        return linkedMaterialses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Events and live commentaries go through Java serialization.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tournamentId);
        dest.writeString(state);
        dest.writeString(date);
        // Booleans go into the parcel as one byte, 1 for true and 0 for false; the constructor
        // turns any byte above 0 back into true.
        dest.writeByte((byte) (dateOnly ? 1 : 0));
        dest.writeString(result);
        dest.writeString(comment);
        dest.writeString(url);
        dest.writeString(commentsPageUrl);
        dest.writeString(gameGroupTitle);
        dest.writeString(tourName);
        dest.writeByte((byte) (hasTextTranslation ? 1 : 0));
        dest.writeStringArray(refereeNames);
        dest.writeTypedArray(participants, flags);
        // Both lists are stored as Java-serialized objects inside the parcel, so reading them
        // gives new lists that must be cast back; a null list is written as a null marker and
        // returns as null.
        dest.writeSerializable(events);
        dest.writeSerializable(liveCommentaries);
        dest.writeTypedArray(linkedMaterialses, flags);
    }

    /**
     * Rebuilds a Game in the exact order writeToParcel wrote it; reading one field out of turn
     * shifts every later read onto the wrong data. The suppressed warning covers the unchecked
     * casts of the two serialized lists.
     */
    @SuppressWarnings("unchecked")
    private Game(Parcel in) {
        id = in.readString();
        tournamentId = in.readString();
        state = in.readString();
        date = in.readString();
        dateOnly = in.readByte() > 0;
        result = in.readString();
        comment = in.readString();
        url = in.readString();
        commentsPageUrl = in.readString();
        gameGroupTitle = in.readString();
        tourName = in.readString();
        hasTextTranslation = in.readByte() > 0;
        // createStringArray returns null when writeStringArray was given null, so refereeNames may
        // be null after unparcelling just as after Gson.
        refereeNames = in.createStringArray();
        participants = in.createTypedArray(Participant.CREATOR);
        events = (ArrayList<Event>) in.readSerializable();
        liveCommentaries = (ArrayList<LiveCommentary>) in.readSerializable();
        linkedMaterialses = in.createTypedArray(LinkedMaterials.CREATOR);
    }

    /**
     * Parcel reads such as createTypedArray(Game.CREATOR) in Team use this to rebuild single games
     * and game arrays.
     */
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
