/*
 * Lets a list view receive the SwipeRefreshLayout it enables or disables.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets.paging;

import android.support.v4.widget.SwipeRefreshLayout;

public interface SwipeToRefreshInterface {
    public void setSwipeHandler(SwipeRefreshLayout swipeLayout);
}
