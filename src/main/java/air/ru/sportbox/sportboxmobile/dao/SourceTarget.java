/*
 * Empty Serializable type; with no fields, serializing it stores only its class.
 */
package air.ru.sportbox.sportboxmobile.dao;

import java.io.Serializable;

/**
 * Source or target of a live commentary entry. No caller reads its contents yet.
 */
public class SourceTarget implements Serializable {
    private static final long serialVersionUID = 1L;
}
