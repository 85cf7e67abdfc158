/*
 * Gets refresh lifecycle calls: start, stop, clear, a full result of type T, or an appended page.
 */
package air.ru.sportbox.sportboxmobile.ui;

public interface RefreshListenerInterface<T> {
    void cleanRefresh();
    void onRefreshReady(T result);
    void onAppendReady(T result, int page);
    void startRefreshing();
    void stopRefreshing();
}
