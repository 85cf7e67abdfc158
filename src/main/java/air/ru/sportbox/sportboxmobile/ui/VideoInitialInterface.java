/*
 * Receives a loaded model with its VideoFragment.VideoType, either as a full refresh or as an
 * appended page number. The append call may throw.
 */
package air.ru.sportbox.sportboxmobile.ui;

import air.ru.sportbox.sportboxmobile.ui.fragments.VideoFragment;

public interface VideoInitialInterface<T> {
    void onRefreshReady(T model, VideoFragment.VideoType type);
    void onAppendReady(T model, VideoFragment.VideoType type, int page) throws Exception;
}
