/*
 * Parcelable pairing a Game with a string-to-string team map. writeToParcel writes the game, then
 * the entry count, then alternating keys and values, and the private constructor reads them back
 * in the same order. A null map is written as count 0 and comes back as an empty map, not null.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class GameSpec implements Parcelable {
    
    private Game mGame;
    private HashMap<String, String> mTeams;
    
    
    public HashMap<String, String> getmTeams() {
        return mTeams;
    }

    public void setmTeams(HashMap<String, String> mTeams) {
        this.mTeams = mTeams;
    }

    public Game getmGame() {
        return mGame;
    }

    public void setmGame(Game mGame) {
        this.mGame = mGame;
    }

        @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(mGame, flags);
    if (mTeams == null) {
        dest.writeInt(0);
    } else {
    // The count has to come before the pairs, because the reading constructor uses it to know how
    // many key/value strings to read.
    dest.writeInt(mTeams.size());
        for (String key : mTeams.keySet()) {
            dest.writeString(key);
            dest.writeString(mTeams.get(key));
        }
    }
    }
    public GameSpec() {
        
    }
    
    private GameSpec(Parcel in) {
        this.mGame = in.readParcelable(Game.class.getClassLoader());
        // The map is always created, even when the count is 0, so a restored object never holds a
        // null map.
        this.mTeams = new HashMap<String, String>();
        int size = in.readInt();
        for(int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            this.mTeams.put(key, value);
        }
    }
    
    public static final Parcelable.Creator<GameSpec> CREATOR = new Parcelable.Creator<GameSpec>() {
        @Override
        public GameSpec createFromParcel(Parcel source) {
            return new GameSpec(source);
        }

        @Override
        public GameSpec[] newArray(int size) {
            return new GameSpec[size];
        }
    };
    
}
