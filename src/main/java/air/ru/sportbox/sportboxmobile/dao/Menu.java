/*
 * Holds one node of the rubric tree as Gson reads it, with its children in menu forming the tree
 * below it. A node can be copied and have its uri replaced, and the tree travels by Java
 * serialization.
 */
package air.ru.sportbox.sportboxmobile.dao;

import java.io.Serializable;

/**
 * Rubric tree node: a rubric with its address and its sub-rubrics in menu.
 */
public class Menu implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String uri;
    /**
     * True for a rubric that has tournament statistics (results tab).
     */
    private boolean stats;
    /**
     * Children of this rubric; the copy constructor shares this array, so changing an element
     * through the copy also changes the original.
     */
    private Menu[] menu;

    /**
     * Shallow copy: the children array is shared with the original.
     */
    public Menu(Menu other) {
        id = other.id;
        name = other.name;
        uri = other.uri;
        stats = other.stats;
        menu = other.menu;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The only mutator. On a copy it changes just that copy's uri, because a new string is
     * assigned rather than the shared array being touched.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isStats() {
        return stats;
    }

    public Menu[] getMenu() {
        return menu;
    }
}
