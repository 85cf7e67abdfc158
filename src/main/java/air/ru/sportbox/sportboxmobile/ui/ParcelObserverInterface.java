/*
 * Declares one no-argument callback that tells an implementer its parcel data changed.
 */
package air.ru.sportbox.sportboxmobile.ui;

public interface ParcelObserverInterface {
    void onParcelDataChanged();
}
