/*
 * Checks the screens when the test server supplies no banners: the banner slot keeps its AdFoxView
 * but ends up GONE, the news list holds only the server's materials, and each screen gets exactly
 * one fullscreen wrapper. fullscreenAds counts those wrappers by walking down from the decor view.
 * away fakes time spent in the background by moving back the application's recorded cut-off, which
 * the last test uses to show that set-up is repeated only after more than thirty minutes.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.ui.adapters.MaterialBaseAdapter;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;
import air.ru.sportbox.sportboxmobile.ui.fragments.NewsFragment;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.adfox.android.AdFoxView;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {

    /** The banner slot holds its AdFox view, and is hidden since there is no banner. */
    private static void assertSlotHidden(View slot) {
        // The slot's first child must be the AdFoxView, and the slot itself must be GONE.
        assertTrue(((ViewGroup) slot).getChildAt(0) instanceof AdFoxView);
        assertEquals(View.GONE, slot.getVisibility());
    }

    /** Fullscreen banners set up over the content: each set-up wraps the content once more. */
    private static int fullscreenAds(Activity activity) {
        int n = 0;
        // Starts at the decor view's first child; each level whose second child is an AdFoxView
        // counts as one wrapper, and the walk continues into its first child, the content it
        // wraps. Content wrapped twice gives 2, and any other shape ends the walk.
        View v = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        while (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(1) instanceof AdFoxView) {
            // Every fullscreen AdFoxView found must be GONE.
            assertEquals(View.GONE, ((ViewGroup) v).getChildAt(1).getVisibility());
            v = ((ViewGroup) v).getChildAt(0);
            n++;
        }
        return n;
    }

    @Test
    public void withoutBannersTheSlotsAreHiddenAndTheContentShown() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        // The root screen is wrapped exactly once when it starts.
        assertEquals(1, fullscreenAds(root));
        NewsFragment news = (NewsFragment) ((RootPagerAdapter) ((ViewPager) root.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION);
        ListView list = news.getListView();
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // A refresh makes the marketing slot visible again; the wait below then expects it to turn
        // GONE.
        news.onRefresh();
        View marketing = root.findViewById(R.id.marketing);
        assertEquals(View.VISIBLE, marketing.getVisibility());
        AppRun.waitFor(() -> marketing.getVisibility() == View.GONE);
        assertSlotHidden(marketing);
        List<Material> expected = AppRun.fetch("materials/news?rubric_id=7212&page_number=1&page_size=30",
                Materials.class).getNodes();
        // The list has header views, so its adapter is a HeaderViewListAdapter; materials are read
        // from the wrapped MaterialBaseAdapter, whose positions do not count the headers.
        MaterialBaseAdapter adapter = (MaterialBaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits until the adapter holds at least the expected number of materials before comparing
        // titles.
        AppRun.waitFor(() -> adapter.getCount() >= expected.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getTitle(), adapter.getItem(i).getTitle());
        }
        // No item with media type "ads" may remain among the adapter's items.
        for (Material m : adapter.getItems()) {
            assertNotEquals("ads", m.getMediaType());
        }

        // The team card gets the same checks: its slot first gains a child, the slot must then be
        // hidden, and the card also has one fullscreen wrapper.
        root.startActivity(TeamActivity.getTeamIntent(root, "201"));
        TeamActivity team = AppRun.next(root, TeamActivity.class);
        AppRun.waitFor(() -> ((ViewGroup) team.findViewById(R.id.marketing)).getChildCount() > 0);
        assertSlotHidden(team.findViewById(R.id.marketing));
        assertEquals(1, fullscreenAds(team));
    }

    /** The user leaves the screen and comes back after the given minutes. */
    private static void away(ActivityController<RootActivity> root, int minutes) throws Exception {
        // Pause and stop put the screen in the background before the time is moved; restart and
        // resume bring it back, and the banner set-up decision is checked afterwards.
        root.pause().stop();
        // The host's clock cannot be moved: the recorded start of the downtime is moved back.
        Field start = SportboxApplication.class.getDeclaredField("mCutOffDownTime");
        start.setAccessible(true);
        // minutes * 60000L converts minutes to milliseconds in long arithmetic, so 31 minutes
        // moves the field back by 1,860,000 ms.
        start.setLong(root.get().getApplication(), start.getLong(root.get().getApplication()) - minutes * 60000L);
        root.restart().resume();
    }

    @Test
    public void bannersAreSetUpAgainOnlyAfterMoreThanThirtyMinutesAway() throws Exception {
        AppRun.server();
        // The root screen is built from the intent the splash screen starts, as on a real launch;
        // the wait lets the splash reach that point before the intent is read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        assertEquals(1, fullscreenAds(root.get()));
        // 29 minutes away keeps the single wrapper, while 31 minutes wraps the content again, so
        // the count rises to 2.
        away(root, 29);
        assertEquals(1, fullscreenAds(root.get()));
        away(root, 31);
        assertEquals(2, fullscreenAds(root.get()));
    }
}
