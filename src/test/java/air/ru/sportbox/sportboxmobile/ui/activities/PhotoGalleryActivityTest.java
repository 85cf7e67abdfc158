package air.ru.sportbox.sportboxmobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Icon;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.ui.adapters.PhotoGalleryPagerAdapter;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yandex.metrica.YandexMetrica;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryActivityTest {

    /**
     * The gallery tapped in openGalleryDetails, as fetched from the server. It is the expected
     * data for the assertions.
     */
    private Material mMaterial;
    /**
     * The details activity whose preview strip starts the gallery; tapPreview reads its started
     * intents.
     */
    private MaterialDetailsActivity mDetails;

    /** The photo tab's second gallery, tapped: its details page with the preview strip. */
    private ListView openGalleryDetails() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        ViewPager rootPager = (ViewPager) root.findViewById(R.id.pager);
        // Selects the photo tab, whose list fragment is then taken from the pager's adapter.
        rootPager.setCurrentItem(RootPagerAdapter.PHOTO_FRAG_POSITION);
        ListView list = ((ListFragment) ((RootPagerAdapter) rootPager.getAdapter())
                .getItem(RootPagerAdapter.PHOTO_FRAG_POSITION)).getListView();
        // More than two rows are needed, so that row 1, the one tapped, exists.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // Index 1 of the same first page matches row 1 only if the list keeps the server's order.
        mMaterial = AppRun.fetch("materials/photo?rubric_id=7212&page_number=1&page_size=30", Materials.class)
                .getNodes().get(1);
        // Taps row 1 with position and id both set to 1.
        list.performItemClick(list.getChildAt(1), 1, 1);

        mDetails = AppRun.next(root, MaterialDetailsActivity.class);
        ViewPager pager = (ViewPager) mDetails.findViewById(R.id.view_pager);
        // instantiateItem returns the fragment of the current page. Its view holds the title and
        // the preview strip.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        assertEquals(mMaterial.getTitle(), ((TextView) page.findViewById(R.id.title_label)).getText().toString());
        return (ListView) page.findViewById(R.id.list);
    }

    /** Taps the preview strip's row and builds the gallery it starts. */
    private ActivityController<PhotoGalleryActivity> tapPreview(ListView previews, int row) {
        // The row's view is passed as null, so the strip's click handling must work from the
        // position alone.
        previews.performItemClick(null, row, row);
        // A one-element array lets the lambda store the intent it finds.
        Intent[] intent = new Intent[1];
        // Polls until the tap has recorded an activity start.
        AppRun.waitFor(() -> (intent[0] = shadowOf(mDetails).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(PhotoGalleryActivity.class, intent[0]).setup();
    }

    private static String text(PhotoGalleryActivity gallery, int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's tasks one by one (so the panels' animations stay set) until cond holds. */
    private static void runUntil(BooleanSupplier cond) {
        // The cap of 100 tasks means a condition that never holds fails the assert below rather
        // than looping forever.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(cond.getAsBoolean());
    }

    /** The gallery is on the photo at index, the one the icon stands for, with its counter and caption. */
    private static void assertShows(PhotoGalleryActivity gallery, int index, Icon icon, int size) {
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        assertEquals(index, pager.getCurrentItem());
        assertEquals(icon.getFoto(), ((PhotoGalleryPagerAdapter) pager.getAdapter()).getItem(index).getFoto());
        // The counter is 1-based: index 1 of a five-photo gallery is formatted with 2 and 5.
        assertEquals(gallery.getString(R.string.label_gallery_counter, index + 1, size),
                text(gallery, R.id.label_gallery_counter));
        assertEquals(icon.getTitle(), text(gallery, R.id.description));
    }

    /** Vertical shift, as a share of the view's height, of its animation at the start or the end. */
    private static float slide(View view, boolean end) {
        Animation animation = view.getAnimation();
        // Sizing the view and its parent at 100 px makes relative translations come out in pixels
        // of 100, so dividing by 100 gives the share.
        animation.initialize(100, 100, 100, 100);
        // With the start at 0, a time of 0 gives the first frame and a time equal to the duration
        // gives the last.
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(end ? animation.getDuration() : 0, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // A panel moved down by its whole height gives 100 / 100 = 1.
        return values[Matrix.MTRANS_Y] / 100;
    }

    @Test
    public void galleryOpensOnItsFirstPhotoPagesAndTogglesItsPanels() throws Exception {
        ListView previews = openGalleryDetails();
        List<Icon> photos = mMaterial.getNodeGallery();
        // Events are counted before and after, so reports from earlier in the run don't matter.
        String event = "/api2/android/3" + mMaterial.getUrl() + "/galleryview";
        int reported = Collections.frequency(YandexMetrica.getReportedEvents(), event);
        PhotoGalleryActivity gallery = tapPreview(previews, 1).get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        // Row 1 of the strip is photo 0, so the gallery opens on index 0.
        assertShows(gallery, 0, photos.get(0), photos.size());
        // Opening the gallery reports the event exactly once.
        assertEquals(reported + 1, Collections.frequency(YandexMetrica.getReportedEvents(), event));

        pager.setCurrentItem(1);
        assertShows(gallery, 1, photos.get(1), photos.size());

        View bottom = gallery.findViewById(R.id.bottom_panel);
        // Tapping the page hides the bottom panel, which ends shifted down by its full height.
        pager.getChildAt(0).performClick();
        runUntil(() -> bottom.getVisibility() == View.GONE);
        assertEquals(1f, slide(bottom, true), 0.01f);
        pager.getChildAt(0).performClick();
        // A second tap shows it again, sliding from a full height down (1) back to its place (0).
        runUntil(() -> bottom.getVisibility() == View.VISIBLE);
        assertEquals(1f, slide(bottom, false), 0.01f);
        assertEquals(0f, slide(bottom, true), 0.01f);
    }

    @Test
    public void previewStripAndPagerStayOnTheSamePhoto() throws Exception {
        ListView previews = openGalleryDetails();
        int size = mMaterial.getNodeGallery().size();
        // The strip's rows follow its header: row r shows photo r - 1. The last and a middle one;
        // then the pager swiped back one photo keeps it when the activity is recreated (rotation).
        for (int row : new int[] {size, 3}) {
            ActivityController<PhotoGalleryActivity> controller = tapPreview(previews, row);
            // The strip's adapter is indexed by row with the header counted, so getItem(row) is
            // the photo at row - 1.
            assertShows(controller.get(), row - 1, (Icon) previews.getAdapter().getItem(row), size);
            ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(row - 2);
            // Recreation must keep the page the pager was moved to, not the page the intent named.
            controller.recreate();
            assertShows(controller.get(), row - 2, (Icon) previews.getAdapter().getItem(row - 1), size);
        }
    }

    @Test
    public void aPhotoWithoutCopyrightHidesTheOneBeforeIt() throws Exception {
        // Gives the app a server to reach; the gallery itself is built from the intent below.
        AppRun.server();
        // The second photo and the gallery's own icon have no copyright.
        JsonObject node = AppRun.fetch("materials/photo?rubric_id=7212&page_number=1&page_size=30", JsonObject.class)
                .getAsJsonArray("nodes").get(1).getAsJsonObject();
        // The node is fetched as raw JSON so that fields can be removed before it is parsed into a
        // Material.
        node.getAsJsonObject("node_icon").remove("copyright");
        node.getAsJsonArray("node_gallery").get(1).getAsJsonObject().remove("copyright");
        // Starts the gallery directly at photo 0 with the edited material, without going through
        // the root or details screens.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(PhotoGalleryActivity.PHOTO_POSITION_EXTRA, 0)
                .putExtra(PhotoGalleryActivity.MATERIAL_EXTRA, new Gson().fromJson(node, Material.class));
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        View copyright = gallery.findViewById(R.id.copyright);
        assertEquals(View.VISIBLE, copyright.getVisibility());

        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals(View.GONE, copyright.getVisibility());
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a phone-sized screen: the swipe back starts only below 500 px
    public void galleryPulledUpMoreThanATapLeavesTheButtonUnderTheFingerUnpressed() throws Exception {
        // Uses the same path as the other tests: the strip's row 1 opens the gallery on its first
        // photo.
        PhotoGalleryActivity gallery = tapPreview(openGalleryDetails(), 1).get();
        // Reuses the pull-up check from MaterialDetailsActivityTest, with the share button as the
        // view under the finger.
        MaterialDetailsActivityTest.pullUp(gallery, gallery.findViewById(R.id.share), 0);
    }
}
