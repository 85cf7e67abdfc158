/*
 * Names one group of a tournament stage by id and title; Gson fills both fields, and Java
 * serialization carries the object with serialVersionUID fixed at 1.
 */
package air.ru.sportbox.sportboxmobile.dao;

import java.io.Serializable;

/**
 * Group of a tournament stage. Participant stats are keyed by the group id.
 */
public class Group implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
