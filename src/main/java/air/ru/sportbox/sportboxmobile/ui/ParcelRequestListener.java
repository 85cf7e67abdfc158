/*
 * Declares one no-argument callback that asks an implementer to supply data.
 */
package air.ru.sportbox.sportboxmobile.ui;

public interface ParcelRequestListener {
    void onDataNeeded();
}
