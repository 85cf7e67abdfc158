/*
 * Follows the analytics of three screens. The root, a material details screen and a team screen
 * must each add a request that the local server counts under "1x1". YandexMetrica must record the
 * API path of the rubric or material being shown. The test ends by checking that the app's metrics
 * content provider is reachable under its authority.
 */
package air.ru.sportbox.sportboxmobile.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.provider.MetricaContentProvider;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.TeamActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.yandex.metrica.YandexMetrica;

import java.util.List;

import newsstub.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetricsUtilsTest {

    @Test
    public void screensHitTheCounterAndReportTheirEvents() throws Exception {
        NewsServer server = AppRun.server();
        // Counts are read before each step, so each wait checks that this step added a hit,
        // whatever earlier tests did.
        int hits = server.getHits("1x1");
        int events = YandexMetrica.getReportedEvents().size();
        RootActivity root = AppRun.start(RootActivity.class);
        AppRun.waitFor(() -> server.getHits("1x1") > hits);
        int rubric = SportboxApplication.getInstance().getCategoriesHelper().getCurrentCategoryId();
        // Only events reported after the root started are searched, through the sublist from the
        // size read earlier.
        assertTrue(YandexMetrica.getReportedEvents().subList(events, YandexMetrica.getReportedEvents().size())
                .contains("/api2/android/3/rubric/" + rubric));

        ListView list = ((ListFragment) ((RootPagerAdapter) ((ViewPager) root.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION)).getListView();
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int rootHits = server.getHits("1x1");
        // Position 2 is compared with news.get(2) below, so the fetched page of 30 must be the
        // first page the list shows.
        list.performItemClick(null, 2, 2);
        AppRun.next(root, MaterialDetailsActivity.class);
        AppRun.waitFor(() -> server.getHits("1x1") > rootHits);
        List<Material> news = AppRun.fetch("materials/news?rubric_id=" + rubric + "&page_number=1&page_size=30",
                Materials.class).getNodes();
        // The material event carries the same API prefix as the rubric event, followed by the
        // material's URL.
        assertTrue(YandexMetrica.getReportedEvents().contains("/api2/android/3" + news.get(2).getUrl()));
        int detailsHits = server.getHits("1x1");
        // Team 201 is opened with the intent TeamActivity builds, and it must add one more hit.
        root.startActivity(TeamActivity.getTeamIntent(root, "201"));
        AppRun.next(root, TeamActivity.class);
        AppRun.waitFor(() -> server.getHits("1x1") > detailsHits);

        // try-with-resources releases the provider client when the checks end.
        try (ContentProviderClient provider = root.getContentResolver()
                .acquireContentProviderClient("air.ru.sportbox.sportboxmobile.MetricaContentProvider")) {
            assertTrue(provider.getLocalContentProvider() instanceof MetricaContentProvider);
            // null is the expected type for the provider's root URI.
            assertNull(provider.getType(Uri.parse("content://air.ru.sportbox.sportboxmobile.MetricaContentProvider/")));
        }
    }
}
