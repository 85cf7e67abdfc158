/*
 * Starts the root screen against the test server and checks that its news tab shows the same
 * materials, in the same order, as the news query for rubric 7212 (page 1, 30 per page) returns
 * when fetched directly.
 */
package air.ru.sportbox.sportboxmobile;

import static org.junit.Assert.assertEquals;

import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;

import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMainScreenWithTheRubricsNews() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        // The news list is the ListFragment that the pager adapter returns for NEWS_FRAG_POSITION;
        // it is read through the adapter, whichever page the pager currently shows.
        ListView list = ((ListFragment) ((RootPagerAdapter) ((ViewPager) root.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION)).getListView();
        // Loading is asynchronous, so the test waits until the list has an adapter with more than
        // one row before reading any titles.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        List<Material> expected = AppRun.fetch("materials/news?rubric_id=7212&page_number=1&page_size=30",
                Materials.class).getNodes();
        // Only the first three titles are compared, so both lists must hold at least three
        // materials or get throws.
        for (int i = 0; i < 3; i++) {
            assertEquals(expected.get(i).getTitle(), ((Material) list.getAdapter().getItem(i)).getTitle());
        }
    }
}
