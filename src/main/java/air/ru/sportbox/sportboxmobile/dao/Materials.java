/*
 * Wraps the Material nodes that Gson reads from one page; nodes stays null if the response has no
 * such key.
 */
package air.ru.sportbox.sportboxmobile.dao;

import java.util.List;

/**
 * One page of materials as the server returns it.
 */
public class Materials {
    private List<Material> nodes;

    public List<Material> getNodes() {
        return nodes;
    }
}
