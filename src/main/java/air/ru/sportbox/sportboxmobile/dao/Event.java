/*
 * Gson fills these fields from a game protocol JSON object, taking the two annotated ones from
 * snake_case keys. The class has no parcel code, so Game can only move it as part of a
 * Java-serialized list.
 */
package air.ru.sportbox.sportboxmobile.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Game protocol entry (goal, card, replacement...). Carried inside Game through Java serialization.
 */
public class Event implements Serializable {
    private static final long serialVersionUID = 1L;

    private int order;
    @SerializedName("game_time")
    private String gameTime;
    @SerializedName("icon_type")
    private String iconType;
    private String text;

    public int getOrder() {
        return order;
    }

    public String getGameTime() {
        return gameTime;
    }

    public String getIconType() {
        return iconType;
    }

    public String getText() {
        return text;
    }
}
