/*
 * Parcelable response for one player, holding the player plus tournaments, teams and games keyed
 * by integer id. writeToParcel writes the player, then each map as an entry count followed by
 * key/value pairs, with a null map written as count 0. The private constructor reads them back in
 * the same order but creates a map only when its count is above 0. As a result, both a null map
 * and an empty map come back as null.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PlayerResponse implements Parcelable {
	private Player player;
	private HashMap<Integer, Tournament> tournaments;
	private HashMap<Integer, Team> teams;
	private HashMap<Integer, Game> games;
	
	public Player getPlayer() {
		return player;
	}
	
	public void setPlayer(Player player) {
		this.player = player;
	}
	
	public HashMap<Integer, Tournament> getTournaments() {
		return tournaments;
	}
	
	public void setTournaments(HashMap<Integer, Tournament> tournaments) {
		this.tournaments = tournaments;
	}
	
	public HashMap<Integer, Team> getTeams() {
		return teams;
	}
	
	public void setTeams(HashMap<Integer, Team> teams) {
		this.teams = teams;
	}
	
	public HashMap<Integer, Game> getGames() {
		return games;
	}
	
	public void setGames(HashMap<Integer, Game> games) {
		this.games = games;
	}
	
	
	
	@Override
    public String toString() {
	    // Builds on the maps' own toString, so the output lists every entry.
	    return "PlayerResponse{player=" + player + ", tournaments=" + tournaments + ", teams=" + teams + ", games=" + games + "}";
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The maps are always written in the order tournaments, teams, games, and the constructor
		// depends on that order.
		dest.writeParcelable(player, flags);
		if (tournaments == null) {
			dest.writeInt(0);
		} else {
		    dest.writeInt(tournaments.size());
			for (Integer key : tournaments.keySet()) {
				// Keys are unboxed to int for writing, and values go through writeParcelable,
				// which records each value's class so the reader can rebuild it.
				dest.writeInt(key);
				dest.writeParcelable(tournaments.get(key), flags);
			}
		}
		
		if (teams == null) {
		    dest.writeInt(0);
		} else {
		    dest.writeInt(teams.size());
		    for (Integer key : teams.keySet()) {
		        dest.writeInt(key);
		        dest.writeParcelable(teams.get(key), flags);
		    }
		}
		
		if (games == null) {
		    dest.writeInt(0);
		} else {
	        dest.writeInt(games.size());
	        for (Integer key: games.keySet()) {
	            dest.writeInt(key);
	            dest.writeParcelable(games.get(key), flags);
	        }
		}
	}
	
	
	
	public PlayerResponse() {
		
	}
	
	/**
	 * Used only through CREATOR; reads the player first, then three count-prefixed blocks in the
	 * order they were written.
	 */
	private PlayerResponse(Parcel in) {
	    player = in.readParcelable(Player.class.getClassLoader());
	    int size = in.readInt();
	    // When the count is 0 the map stays null, and the loop below does not run, so put is never
	    // called on a null map.
	    if (size > 0) {
	        tournaments = new HashMap<Integer, Tournament>();
	    }
	    for (int i = 0; i < size; i++) {
	        Integer key = in.readInt();
	        Tournament value = in.readParcelable(Tournament.class.getClassLoader());
	        tournaments.put(key, value);
	    }
	    
	    size = in.readInt();
	    if (size > 0) {
	        teams = new HashMap<Integer, Team>();
	    }
	    for (int i = 0; i < size; i++) {
	        Integer key = in.readInt();
	        Team value = in.readParcelable(Team.class.getClassLoader());
	        teams.put(key, value);
	    }
	    
	    size = in.readInt();
	    if (size > 0) {
	        games = new HashMap<Integer, Game>();
	    }
	    for (int i = 0; i < size; i++) {
	        Integer key = in.readInt();
	        Game value = in.readParcelable(Game.class.getClassLoader());
	        games.put(key, value);
	    }
	}
	
	public static final Parcelable.Creator<PlayerResponse> CREATOR = new Parcelable.Creator<PlayerResponse>() {
		@Override
		public PlayerResponse createFromParcel(Parcel source) {
			return new PlayerResponse(source);
		}

		@Override
		public PlayerResponse[] newArray(int size) {
			return new PlayerResponse[size];
		}
	};

}
