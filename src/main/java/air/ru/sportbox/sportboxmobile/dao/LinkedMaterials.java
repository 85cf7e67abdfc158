/*
 * Link record filled by Gson, with snake_case JSON keys mapped to fields through @SerializedName.
 * It can also travel as a Parcel: writeToParcel writes six strings in the fixed order type,
 * nodeId, gameId, role, goalIndex, goalTime, and the private constructor reads them back in that
 * same order.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LinkedMaterials implements Parcelable, Serializable {

	@SerializedName("game_id")
	private String gameId;
	@SerializedName("goal_index")
	private String goalIndex;
	@SerializedName("goal_time")
	private String goalTime;
	@SerializedName("node_id")
	private String nodeId;
	private String role;
	private String type;
	
	
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public void setGoalIndex(String goalIndex) {
		this.goalIndex = goalIndex;
	}
	public void setGoalTime(String goalTime) {
		this.goalTime = goalTime;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setType(String type) {
		this.type = type;
	}



	public String getGameId() {
        return gameId;
    }



    public String getGoalIndex() {
        return goalIndex;
    }



    public String getGoalTime() {
        return goalTime;
    }



    public String getNodeId() {
        return nodeId;
    }



    public String getRole() {
        return role;
    }



    public String getType() {
        return type;
    }



    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract with the Parcel constructor, which reads by position;
		// reordering either side alone would put values in the wrong fields.
		dest.writeString(type);
		dest.writeString(nodeId);
		dest.writeString(gameId);
		dest.writeString(role);
		dest.writeString(goalIndex);
		dest.writeString(goalTime);
	}
	
	public LinkedMaterials(){
		
	}
	
	/**
	 * Used only through CREATOR; the reads must match the order of writeToParcel one for one.
	 */
	private LinkedMaterials(Parcel in) {
		type = in.readString();
        nodeId = in.readString();
        gameId = in.readString();
        role = in.readString();
		goalIndex = in.readString();
		goalTime = in.readString();
	}
	
	public static final Parcelable.Creator<LinkedMaterials> CREATOR = new Parcelable.Creator<LinkedMaterials>() {
		@Override
		public LinkedMaterials createFromParcel(Parcel source) {
			return new LinkedMaterials(source);
		}
		@Override
		public LinkedMaterials[] newArray(int size) {
			return new LinkedMaterials[size];
		}
	};
}
