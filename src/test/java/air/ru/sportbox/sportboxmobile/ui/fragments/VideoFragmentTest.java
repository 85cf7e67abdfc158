/*
 * Drives the video tab of the root screen in Robolectric against the local server. The all and
 * announces buttons must choose which material type the list loads and pages. A load that finishes
 * after the activity is destroyed must not crash. Recreating the activity must keep the pager on
 * the video tab. Each test starts the server first, then the root activity, moves the pager to the
 * video position and reaches the fragment through the pager adapter's getItem.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.ui.CheckableLinearLayout;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.SplashActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    @Test
    public void switchShowsAndPagesAllVideosAndTheAnnounces() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        pager.setCurrentItem(RootPagerAdapter.VIDEO_FRAG_POSITION);
        // The view lookups below call getView() without waiting, so they assume this instance is
        // the fragment the pager has already attached.
        VideoFragment video = (VideoFragment) ((RootPagerAdapter) pager.getAdapter())
                .getItem(RootPagerAdapter.VIDEO_FRAG_POSITION);
        CheckableLinearLayout all = (CheckableLinearLayout) video.getView().findViewById(R.id.all_button);
        CheckableLinearLayout announces = (CheckableLinearLayout) video.getView().findViewById(R.id.preview_button);
        // The all button starts checked, so the first pass covers the plain video type.
        assertTrue(all.isChecked());
        // The rubric id is read from the app's categories helper, so the expected fetch uses the
        // same rubric the fragment requested.
        int rubric = SportboxApplication.getInstance().getCategoriesHelper().getCurrentCategoryId();
        checkTwoPages(video, "video", rubric);

        // Switching must move the check to announces and reload the list with the announce type
        // for the same rubric.
        announces.performClick();
        assertTrue(announces.isChecked());
        assertFalse(all.isChecked());
        checkTwoPages(video, "video_announce", rubric);
    }

    /** The shown list holds the first page of the type; scrolled to its end, the second follows. */
    private static void checkTwoPages(VideoFragment video, String type, int rubric) throws Exception {
        // One fetch of 60 items covers both list pages. Indexes 0 to 29 are expected first, and
        // the rest only after scrolling.
        List<Material> expected = AppRun.fetch("materials/" + type + "?rubric_id=" + rubric
                + "&page_number=1&page_size=60", Materials.class).getNodes();
        // A one-slot array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        ListView[] list = new ListView[1];
        // The list and its adapter appear asynchronously, so the lookup is retried until the
        // adapter holds more than one row.
        AppRun.waitFor(() -> (list[0] = (ListView) video.getView().findViewById(R.id.lt_videolist)
                .findViewById(android.R.id.list)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getCount() > 1);
        // Item 29 is the last row of a 30-item first page, so matching its id shows the first page
        // came in full and in server order.
        assertEquals(expected.get(29).getId(), ((Material) list[0].getAdapter().getItem(29)).getId());
        // Selecting the last loaded row triggers the next page. The wait for more than 31 rows
        // confirms that rows were appended.
        list[0].setSelection(29);
        AppRun.waitFor(() -> list[0].getAdapter().getCount() > 31);
        // Every fetched id must match the list in order, which checks both pages at once.
        for (int i = 0; i < expected.size(); i++)
            assertEquals(expected.get(i).getId(), ((Material) list[0].getAdapter().getItem(i)).getId());
    }

    /** The root screen as the launcher opens it, with its controller. */
    static ActivityController<RootActivity> startRoot() {
        // Runs the splash screen and waits for the intent it starts, then builds the root activity
        // from that intent, so the root gets whatever the launch flow puts in it. The controller
        // is returned so callers can drive lifecycle steps such as destroy or recreate.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        AppRun.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(RootActivity.class, next[0]).setup();
    }

    @Test
    public void videosArrivingAfterTheScreenClosedOnTheAnnouncesDoNotCrash() throws Exception {
        AppRun.server();
        ActivityController<RootActivity> controller = startRoot();
        RootActivity root = controller.get();
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        pager.setCurrentItem(RootPagerAdapter.VIDEO_FRAG_POSITION);
        VideoFragment video = (VideoFragment) ((RootPagerAdapter) pager.getAdapter())
                .getItem(RootPagerAdapter.VIDEO_FRAG_POSITION);
        // The fragment's view may not exist right after setup, so it is awaited before its buttons
        // are looked up.
        AppRun.waitFor(() -> video.getView() != null);

        // The list from CalendarFragmentTest.finished is keyed to the video materials path. The
        // test ends only once it is non-empty, after the activity has been destroyed.
        List<Uri> videos = CalendarFragmentTest.finished("/materials/video?");
        // Choosing another rubric and then pressing announces starts new loads. The activity is
        // torn down straight away so that a video response arrives with no live screen.
        ResultsFragmentTest.chooseRubric(root, 3);
        video.getView().findViewById(R.id.preview_button).performClick();
        controller.pause().stop().destroy();
        // The test passes if this wait finishes without the late delivery throwing.
        AppRun.waitFor(() -> !videos.isEmpty());
    }

    @Test
    public void screenTurnedOnTheVideoTabKeepsTheVideoTab() throws Exception {
        AppRun.server();
        ActivityController<RootActivity> controller = startRoot();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(RootPagerAdapter.VIDEO_FRAG_POSITION);
        // The list view exists only once the video fragment has inflated its layout.
        AppRun.waitFor(() -> controller.get().findViewById(R.id.lt_videolist) != null);
        // recreate runs the save and restore of a configuration change, after which the pager must
        // still show the video position.
        controller.recreate();
        AppRun.waitFor(() -> controller.get().findViewById(R.id.lt_videolist) != null);
        assertEquals(RootPagerAdapter.VIDEO_FRAG_POSITION, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
    }
}
