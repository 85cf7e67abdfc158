/*
 * Describes a tournament through strings, an array of Participant, a map of Game by integer key, a
 * list of Group, two integer codes and a Tour, filled by Gson and passed as a Parcelable.
 * writeToParcel and the private Parcel constructor handle the fields in one shared order. The
 * games map is written as a count followed by key and value pairs, and it is rebuilt entry by
 * entry. Participant, Game, Group and Tour travel as nested parcelables, so their own classes
 * decide their layout inside this parcel.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Tournament implements Parcelable, Serializable {

    private String type;
    private String id;
    private String name;
    @SerializedName("rubric_id")
    private String rubricId;
    private String fullname;
    private String url;
    @SerializedName("comments_page_url")
    private String commentsPageUrl;
    /**
     * participants is parcelled as a typed array, which writes no class names and rebuilds each
     * element through Participant.CREATOR, so every element must be exactly a Participant.
     */
    private Participant[] participants;
    /**
     * Gson turns the JSON object's keys into Integer keys for this map.
     */
    private HashMap<Integer, Game> games;
    private ArrayList<Group> groups;
    @SerializedName("template_code")
    private int templateCode;
    @SerializedName("tournament_table_fields_set_code")
    private int tournamentTableFieldsSetCode;
    private Tour tour;

    public void setParticipants(Participant[] participants) {
        this.participants = participants;
    }

    public Participant[] getParticipants() {
        return this.participants;
    }

    public String getCommentsPageUrl() {
        return commentsPageUrl;
    }

    public void setCommentsPageUrl(String commentsPageUrl) {
        this.commentsPageUrl = commentsPageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRubricId() {
        return rubricId;
    }

    public void setRubricId(String rubricId) {
        this.rubricId = rubricId;
    }

    public String getFullName() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    public ArrayList<Group> getGroups() {
        return this.groups;
    }

    public void setTemplateCode(int templateCode) {
        this.templateCode = templateCode;
    }

    public int getTemplateCode() {
        return this.templateCode;
    }

    public void setTournamentTableFieldsSetCode(int tournamentTableFieldsSetCode) {
        this.tournamentTableFieldsSetCode = tournamentTableFieldsSetCode;
    }

    public int getTournamentTableFieldsSetCode() {
        return tournamentTableFieldsSetCode;
    }

    public void setTour(Tour tour) {
        this.tour = tour;
    }

    public Tour getTour() {
        return this.tour;
    }


    public HashMap<Integer, Game> getGames() {
        return games;
    }

    public void setGames(HashMap<Integer, Game> games) {
        this.games = games;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Tournament> CREATOR = new Parcelable.Creator<Tournament>() {

        @Override
        public Tournament createFromParcel(Parcel source) {
            return new Tournament(source);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(rubricId);
        dest.writeString(fullname);
        dest.writeString(url);
        dest.writeString(commentsPageUrl);
        dest.writeTypedArray(participants, flags);
        // A null map writes count 0, the same as an empty one, so both come back as null from the
        // constructor. For a map holding one entry with key 5, the parcel receives 1, then 5, then
        // that Game with its class name.
        if (games == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(games.size());
            // Entries go out in HashMap iteration order; the reader rebuilds them into a HashMap,
            // so the order has no effect on the result.
            for (Integer key : games.keySet()) {
                dest.writeInt(key);
                dest.writeParcelable(games.get(key), flags);
            }
        }
        // writeList tags each Group with its type. A null list writes -1, and it reads back as an
        // empty list because the constructor always supplies a fresh ArrayList.
        dest.writeList(groups);
        dest.writeInt(templateCode);
        dest.writeInt(tournamentTableFieldsSetCode);
        dest.writeParcelable(tour, flags);

    }

    private Tournament(Parcel in) {
        type = in.readString();
        id = in.readString();
        name = in.readString();
        rubricId = in.readString();
        fullname = in.readString();
        url = in.readString();
        commentsPageUrl = in.readString();
        participants = in.createTypedArray(Participant.CREATOR);
        int size = in.readInt();
        // The map is created only for a positive count, so the loop below runs only when games is
        // non-null, and a count of 0 leaves games null.
        if (size > 0) {
            games = new HashMap<Integer, Game>();
        }
        for (int i = 0; i < size; i++) {
            Integer key = in.readInt();
            Game value = in.readParcelable(Game.class.getClassLoader());
            games.put(key, value);
        }

        // readList appends into the list it is given, so the list must exist before the call.
        groups = new ArrayList<Group>();
        in.readList(groups, Group.class.getClassLoader());
        templateCode = in.readInt();
        tournamentTableFieldsSetCode = in.readInt();
        tour = in.readParcelable(Tour.class.getClassLoader());
    }

    /**
     * No-argument constructor used by Gson and by code that builds a Tournament through setters.
     */
    public Tournament() {
    }

}
