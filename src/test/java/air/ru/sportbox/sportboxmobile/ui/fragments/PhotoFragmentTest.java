/*
 * Selects the photo tab and checks that its list shows page one of the rubric's photo materials by
 * id, and that moving to its last row appends page two.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import static org.junit.Assert.assertEquals;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoFragmentTest {

    @Test
    public void photoTabShowsTheRubricsGalleriesAndPages() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        pager.setCurrentItem(RootPagerAdapter.PHOTO_FRAG_POSITION);
        ListView list = ((PhotoFragment) ((RootPagerAdapter) pager.getAdapter())
                .getItem(RootPagerAdapter.PHOTO_FRAG_POSITION)).getListView();
        // The adapter exists only after the first load, so the wait checks it for null before
        // counting.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        String path = "materials/photo?rubric_id=7212&page_size=30&page_number=";
        List<Material> first = AppRun.fetch(path + 1, Materials.class).getNodes();
        List<Material> second = AppRun.fetch(path + 2, Materials.class).getNodes();
        // Only the two ends of the 30-row page, indices 0 and 29, are compared.
        for (int i : new int[] {0, 29}) {
            assertEquals(first.get(i).getId(), ((Material) list.getAdapter().getItem(i)).getId());
        }

        // Scrolled to its end, the list appends the next page.
        list.setSelection(29);
        // A count above 31 means rows beyond page one's 30 and a possible footer have arrived;
        // page two must then start at index 30.
        AppRun.waitFor(() -> list.getAdapter().getCount() > 31);
        assertEquals(second.get(0).getId(), ((Material) list.getAdapter().getItem(30)).getId());
    }
}
