/*
 * Record of a scheduled reminder, built through its constructor and later restored by Gson from
 * stored JSON. There are no setters, so changing a reminder means creating a new instance.
 */
package air.ru.sportbox.sportboxmobile.dao;

/**
 * A reminder about a game or a broadcast: the broadcast action to fire at eventTimeMs, with the
 * event id, title and description. Kept in preferences as Gson JSON.
 */
public class Notification {
    private String id;
    private String action;
    private String title;
    private String description;
    private long eventTimeMs;

    /**
     * The values are stored as given and none is checked for null; eventTimeMs is kept in whatever
     * time base the caller uses.
     */
    public Notification(String id, String action, String title, String description, long eventTimeMs) {
        this.id = id;
        this.action = action;
        this.title = title;
        this.description = description;
        this.eventTimeMs = eventTimeMs;
    }

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getEventTimeMs() {
        return eventTimeMs;
    }
}
