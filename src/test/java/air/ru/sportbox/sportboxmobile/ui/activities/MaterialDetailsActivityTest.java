/*
 * Opens news materials from the root screen's list in the details screen and checks what each page
 * shows, paging to neighbours, swiping up to go back, a material of unknown type, and a pull that
 * must not leave the button under the finger pressed. page gets the fragment view for the pager's
 * current item, and assertShows checks its title, date, WebView content and loaded preview. swipe
 * and pullUp feed synthetic touch sequences to the activity. The xxhdpi qualifier fixes the screen
 * size on which the 500 px threshold depends.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import newsstub.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A phone-sized screen: the swipe back starts only below 500 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MaterialDetailsActivityTest {

    /**
     * Returns the view of the fragment the adapter gives for the pager's current position.
     */
    private static View page(ViewPager pager) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void assertShows(View page, Material material) {
        assertEquals(material.getTitle(), ((TextView) page.findViewById(R.id.title_label)).getText().toString());
        assertEquals(material.getDate(page.getContext()), ((TextView) page.findViewById(R.id.time_label)).getText().toString());
        // The data last loaded into the WebView must contain the material's text, not necessarily
        // equal it.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.content_view)).getLastLoadDataWithBaseURL().data
                .contains(material.getText()));
        ImageView icon = (ImageView) page.findViewById(R.id.preview_image);
        // The preview arrives asynchronously; each check first advances the main looper by 100 ms
        // so pending image callbacks can run.
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return icon.getDrawable() != null;
        });
    }

    private static void swipe(MaterialDetailsActivity activity, int fromY, int toY) {
        // All four events share one down time and are 10 ms apart: down at fromY, a move halfway,
        // a move to toY, then up. From 1800 to 100 the middle move lands at 950.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void tappedNewsOpensSwipesToNeighboursAndSwipesBack() throws Exception {
        NewsServer server = AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        ListView list = ((ListFragment) ((RootPagerAdapter) ((ViewPager) root.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION)).getListView();
        AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() > 3);
        List<Material> news = AppRun.fetch("materials/news?rubric_id=7212&page_number=1&page_size=30",
                Materials.class).getNodes();
        // The 1x1 hit count is taken before the tap; after the details screen opens, the test
        // waits for it to rise.
        int hits = server.getHits("1x1");

        // Row 1 is tapped, so the pager must open at item 1 and show news.get(1).
        list.performItemClick(list.getChildAt(1), 1, 0);
        MaterialDetailsActivity details = AppRun.next(root, MaterialDetailsActivity.class);
        // The details screen takes its title from the root action bar.
        assertEquals(root.getActionBar().getTitle(), details.getTitle());
        ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertShows(page(pager), news.get(1));
        AppRun.waitFor(() -> server.getHits("1x1") > hits);

        pager.setCurrentItem(2);
        AppRun.waitFor(() -> true);
        assertShows(page(pager), news.get(2));

        // Short text: once its WebView is laid out, the page fits and the swipe up is allowed.
        WebView text = (WebView) page(pager).findViewById(R.id.content_view);
        // Forcing the WebView to 10 px makes the page shorter than the screen, which is what
        // allows the swipe up.
        text.getLayoutParams().height = 10;
        text.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int height = details.getWindow().getDecorView().getHeight();
        // The swipe starts 100 px above the bottom, below the 500 px line, and ends at y 100.
        // After a second of looper time the screen must finish and return position 2 in its
        // result.
        swipe(details, height - 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(details.isFinishing());
        assertEquals(2, shadowOf(details).getResultIntent().getIntExtra(MaterialDetailsActivity.MATERIAL_POSITION_EXTRA, -1));
    }

    @Test
    public void aMaterialOfAnUnknownTypeOpensAsText() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        ListView list = ((ListFragment) ((RootPagerAdapter) ((ViewPager) root.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION)).getListView();
        AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() > 3);
        // The material at position 2 is given a media type the app does not know before the
        // details screen opens; its page must still show its title.
        Material other = (Material) list.getAdapter().getItem(2);
        other.setMediaType("infographics");

        list.performItemClick(list.getChildAt(1), 1, 0);
        MaterialDetailsActivity details = AppRun.next(root, MaterialDetailsActivity.class);
        ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        AppRun.waitFor(() -> true);
        assertEquals(other.getTitle(), ((TextView) page(pager).findViewById(R.id.title_label)).getText().toString());
    }

    /**
     * Down on the view's middle, held, pulled up a tenth of the screen (more than a tap, less than
     * going back) and released: the view is left unpressed and the screen stays.
     */
    static void pullUp(Activity activity, View view, long pressFor) {
        // Takes the view's centre in window coordinates; it must lie below 500 px, and the target
        // is a tenth of the window height higher. With y 1500 in a 2000 px window, toY is 1300.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
        assertTrue(y > 500);
        int toY = y - activity.getWindow().getDecorView().getHeight() / 10;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper is advanced for pressFor ms before moving, so the view must already show
        // as pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pressFor));
        assertTrue(view.isPressed());
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
        // After the move and release, the view must no longer be pressed and the activity must not
        // be finishing.
        assertFalse(view.isPressed());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newsPulledUpMoreThanATapLeavesTheButtonUnderTheFingerUnpressed() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        ListView list = ((ListFragment) ((RootPagerAdapter) ((ViewPager) root.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION)).getListView();
        AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() > 3);
        list.performItemClick(list.getChildAt(1), 1, 0);
        MaterialDetailsActivity details = AppRun.next(root, MaterialDetailsActivity.class);
        View page = page((ViewPager) details.findViewById(R.id.view_pager));
        // Waits for the preview image, advancing the looper by 100 ms before each check, as in
        // assertShows.
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) page.findViewById(R.id.preview_image)).getDrawable() != null;
        });
        // Short text: the page fits and the swipe up is allowed.
        WebView text = (WebView) page.findViewById(R.id.content_view);
        // Shrinking the WebView to 10 px makes the page fit on screen, as in the first test.
        text.getLayoutParams().height = 10;
        text.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The page scrolls, so its share button shows as pressed only after a tap's time.
        pullUp(details, ((ViewGroup) page.findViewById(R.id.share_comment)).getChildAt(0), 200);
    }
}
