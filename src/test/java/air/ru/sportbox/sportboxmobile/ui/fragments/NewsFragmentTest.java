/*
 * Drives the news tab of the root activity in a simulated Android runtime. It checks that the list
 * shows the rubric's pages in the order AppRun.fetch returns them for the same query, appends the
 * next page when scrolled to its footer, stops once no footer remains, and shows page one again
 * after a refresh. Every test starts with startNews and then polls with AppRun.waitFor, because
 * loads finish asynchronously. The main looper is advanced by hand where delayed image delivery or
 * the order of single tasks matters.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;
import air.ru.sportbox.sportboxmobile.ui.widgets.paging.PagingListView;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    /**
     * Query prefix the tests finish with a page number; page_size=30 is why page two begins at
     * adapter index 30, and the last test swaps 30 for 1000 to get every row in one request.
     */
    private static final String NEWS = "materials/news?rubric_id=7212&page_size=30&page_number=";

    /**
     * Returns the fragment the pager adapter holds at NEWS_FRAG_POSITION, once its list has an
     * adapter and more than one row.
     */
    private NewsFragment startNews() throws Exception {
        // A user scrolls with a finger: in touch mode a list keeps no selected row to follow.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        NewsFragment news = (NewsFragment) ((RootPagerAdapter) ((ViewPager) root.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION);
        AppRun.waitFor(() -> news.getListView().getAdapter() != null && news.getListView().getCount() > 1);
        return news;
    }

    /** Scrolls the list to its last row (the footer) or to its first row, as a finger would. */
    private static void scroll(PagingListView list, boolean toEnd) {
        // AppRun.waitFor polls this lambda; each call that has not reached the target scrolls by
        // half the list height and returns false, so the list moves in steps until the test holds.
        AppRun.waitFor(() -> {
            // Going down, the target is reached when the last visible position is the last row,
            // footer included (with 31 rows, position 30); going up, when row 0 is visible.
            if (toEnd ? list.getLastVisiblePosition() >= list.getCount() - 1 : list.getFirstVisiblePosition() == 0) {
                return true;
            }
            list.scrollListBy((toEnd ? 1 : -1) * list.getHeight() / 2);
            return false;
        });
    }

    /** Scrolls to the footer and waits until the list has grown or the footer is gone. */
    private static void scrollToEnd(PagingListView list) {
        // Counted before the scroll, so a newly appended page shows as a change in the count.
        int before = list.getAdapter().getCount();
        scroll(list, true);
        // Either event ends the wait: a new page raises the count, while the last page removes the
        // footer without adding rows.
        AppRun.waitFor(() -> list.getAdapter().getCount() != before || list.getFooterViewsCount() == 0);
    }

    /**
     * Compares titles only, from adapter position from onward; rows after the expected ones are
     * not checked.
     */
    private static void assertShows(ListAdapter adapter, List<Material> expected, int from) {
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getTitle(), ((Material) adapter.getItem(from + i)).getTitle());
        }
    }

    @Test
    public void showsPagesOfTheRubricLoadsIconsAndRefreshes() throws Exception {
        NewsFragment news = startNews();
        PagingListView list = (PagingListView) news.getListView();
        // Page one for the same query is the reference both for the first check and for the check
        // after the refresh.
        List<Material> page1 = AppRun.fetch(NEWS + 1, Materials.class).getNodes();
        assertShows(list.getAdapter(), page1, 0);

        // Each poll idles the main looper for 100 ms, so delayed image delivery can run before the
        // drawable is checked.
        ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.preview_image);
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return icon.getDrawable() != null;
        });

        scrollToEnd(list);
        // Page two must begin at adapter index 30, right after the 30 rows of page one.
        assertShows(list.getAdapter(), AppRun.fetch(NEWS + 2, Materials.class).getNodes(), 30);

        // The pull works only at the top of the list.
        scroll(list, false);
        // The refresh listener is read from the layout's private field by reflection and called
        // directly, which runs the same refresh a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(news.getView().findViewById(R.id.swipe_refresh_layout)))
                .onRefresh();
        // The list's adapter counts footer rows too, so the wait ends only when it holds exactly
        // page one plus its footers, not page two's rows as well.
        AppRun.waitFor(() -> list.getAdapter().getCount() == page1.size() + list.getFooterViewsCount());
        assertShows(list.getAdapter(), page1, 0);
    }

    @Test
    public void pagingStopsAfterTheLastPage() throws Exception {
        PagingListView list = (PagingListView) startNews().getListView();
        // With the page size raised to 1000, one request returns the rubric's whole set, giving
        // the total the paged list must reach.
        int total = AppRun.fetch(NEWS.replace("30", "1000") + 1, Materials.class).getNodes().size();
        // Each round loads one more page; the loop ends once the list has dropped its footer.
        while (list.getFooterViewsCount() > 0) {
            scrollToEnd(list);
        }
        // With no footer left, the adapter count must equal the number of materials.
        assertEquals(total, list.getAdapter().getCount());
        assertFalse(list.hasMoreItems());

        // A further scroll to the end plus a second of idle looper time gives any extra load a
        // chance to run; the count must stay the same.
        scroll(list, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(total, list.getAdapter().getCount());
    }

    @Test
    public void aRefreshShowsItsRowsWithoutWaitingForTheAdAnswer() throws Exception {
        NewsFragment news = startNews();
        PagingListView list = (PagingListView) news.getListView();
        // Kept by reference: the refresh fills the list with new objects, so identity rather than
        // equality tells when the new rows have arrived.
        Object first = list.getAdapter().getItem(0);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(news.getView().findViewById(R.id.swipe_refresh_layout)))
                .onRefresh();
        // Task by task, the list knows as many rows as its adapter has.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time, and sleeps 10 ms while it is idle so background
        // work can post its results. It stops after 1000 rounds, or once the first item has
        // changed and the looper is idle.
        for (int i = 0; i < 1000 && (list.getAdapter().getItem(0) == first || !looper.isIdle()); i++) {
            if (looper.isIdle())
                Thread.sleep(10);
            else
                looper.runOneTask();
            // Checked after every single task, so the list never reports a row count different
            // from its adapter's between tasks.
            assertEquals(list.getAdapter().getCount(), list.getCount());
        }
        // Fails if the rounds ran out before the refreshed rows arrived.
        assertFalse(list.getAdapter().getItem(0) == first);
    }
}
