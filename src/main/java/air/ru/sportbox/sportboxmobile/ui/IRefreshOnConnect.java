/*
 * Declares one no-argument callback for implementers to run when a connection is reported.
 */
package air.ru.sportbox.sportboxmobile.ui;

public interface IRefreshOnConnect {
    void onConnectionEstablished();
}
