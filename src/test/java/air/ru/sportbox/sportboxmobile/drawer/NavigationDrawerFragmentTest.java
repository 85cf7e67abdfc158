/*
 * Drives the root screen's navigation drawer. start opens the drawer and waits for rows, choose
 * taps a row by its packed position, and group and items read the drawer's adapter back as titles.
 * One test checks that the drawer lists the menu's rubrics, and that choosing the first child of
 * the second rubric retitles the action bar and reloads the news for that child. The other adds a
 * favourite rubric through the action bar button, checks that it is stored and restored, then
 * removes it. Every helper reads mRoot and mDrawerList, so each test must call start first.
 */
package air.ru.sportbox.sportboxmobile.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.dao.Menu;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;

import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    /**
     * Set by start and null until it runs; both fields are shared by all the helpers.
     */
    private RootActivity mRoot;
    private ExpandableListView mDrawerList;

    private void start() throws Exception {
        AppRun.server();
        mRoot = AppRun.start(RootActivity.class);
        mDrawerList = (ExpandableListView) mRoot.findViewById(R.id.navigation_drawer);
        ((DrawerLayout) mRoot.findViewById(R.id.drawer_layout)).openDrawer(mDrawerList, false);
        // Waits until the drawer has laid out at least one row view, so that clicks on visible
        // children have something to hit.
        AppRun.waitFor(() -> mDrawerList.getChildCount() > 0);
    }

    /** Taps the row at the packed position, then lets the drawer close (no animation here). */
    private void choose(long packedPosition) {
        // Converts the group/child packed position into a flat list index, then subtracts the
        // first visible position to get the index among the current child views; the row therefore
        // has to be on screen.
        int flat = mDrawerList.getFlatListPosition(packedPosition);
        mDrawerList.performItemClick(mDrawerList.getChildAt(flat - mDrawerList.getFirstVisiblePosition()), flat, 0);
        ((DrawerLayout) mRoot.findViewById(R.id.drawer_layout)).closeDrawer(mDrawerList, false);
        AppRun.waitFor(() -> true);
    }

    /**
     * Linear search over the top-level groups by exact title, returning the first match or -1; the
     * favourite test uses -1 to check that a group has gone.
     */
    private int group(String title) {
        ExpandableListAdapter adapter = mDrawerList.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (((DrawerItem) adapter.getGroup(g)).getTitle().equals(title)) {
                return g;
            }
        }
        return -1;
    }

    /**
     * Collects, in drawer order, the titles of the top-level groups whose type is one of those
     * given; children of expanded groups are never visited, and with no types the result is empty.
     */
    private List<String> items(DrawerItem.TYPE... types) {
        List<String> res = new ArrayList<>();
        ExpandableListAdapter adapter = mDrawerList.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            DrawerItem item = (DrawerItem) adapter.getGroup(g);
            if (List.of(types).contains(item.getType())) {
                res.add(item.getTitle());
            }
        }
        return res;
    }

    /**
     * Reads the activity's options menu through its Robolectric shadow and reports whether the
     * favourite action is visible.
     */
    private boolean favouriteShown() {
        return shadowOf(mRoot).getOptionsMenu().findItem(R.id.action_favourite).isVisible();
    }

    @Test
    public void choosingARubricReloadsItsNewsAndTitle() throws Exception {
        start();
        Menu menu = AppRun.fetch("menu", Menu.class);
        List<String> rubrics = new ArrayList<>();
        for (Menu rubric : menu.getMenu()) {
            rubrics.add(rubric.getName());
        }
        // ITEM and GROUP rows together must match the menu names in order; header rows such as the
        // favourites one are left out of the comparison.
        assertEquals(rubrics, items(DrawerItem.TYPE.ITEM, DrawerItem.TYPE.GROUP));

        // Menu entry 1 is used as a rubric with children, so the server's menu must have at least
        // two entries and this entry at least one child.
        Menu football = menu.getMenu()[1];
        int g = group(football.getName());
        mDrawerList.expandGroup(g);
        // Expanding the group adds child rows; waiting for more views than the rubric count plus
        // one means a child row is laid out before choose looks for it.
        AppRun.waitFor(() -> mDrawerList.getChildCount() > rubrics.size() + 1);
        choose(ExpandableListView.getPackedPositionForChild(g, 0));

        Menu league = football.getMenu()[0];
        // The action bar takes the chosen child's name, and the news reload below is checked
        // against that child's id.
        assertEquals(league.getName(), mRoot.getActionBar().getTitle());
        List<Material> expected = AppRun.fetch("materials/news?rubric_id=" + league.getId()
                + "&page_number=1&page_size=30", Materials.class).getNodes();
        ListView news = ((ListFragment) ((RootPagerAdapter) ((ViewPager) mRoot.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION)).getListView();
        // The list may still show the previous rubric's news, so the wait also requires its first
        // title to match the first title of the new rubric's page.
        AppRun.waitFor(() -> news.getCount() > 1
                && expected.get(0).getTitle().equals(((Material) news.getItemAtPosition(0)).getTitle()));
        assertEquals(expected.get(1).getTitle(), ((Material) news.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void favouriteRubricIsAddedShownKeptAndRemoved() throws Exception {
        start();
        // On the start screen the favourite action is hidden; it becomes visible only once a
        // rubric is chosen.
        assertFalse(favouriteShown());
        Menu hockey = AppRun.fetch("menu", Menu.class).getMenu()[2];
        // Menu entry 2 is chosen by its group row, using a packed group position.
        choose(ExpandableListView.getPackedPositionForGroup(group(hockey.getName())));
        assertTrue(favouriteShown());

        shadowOf(mRoot).clickMenuItem(R.id.action_favourite);
        String favourites = mRoot.getString(R.string.rubrics_title_favourites);
        // Adding the favourite puts a favourites header followed by this rubric at the top of the
        // drawer; only those first two HEADER/ITEM rows are compared.
        assertEquals(List.of(favourites, hockey.getName()), items(DrawerItem.TYPE.HEADER, DrawerItem.TYPE.ITEM).subList(0, 2));
        SportboxApplication app = SportboxApplication.getInstance();
        // Favourites are stored in the preferences as a set of rubric ids in string form.
        assertEquals(Collections.singleton(String.valueOf(hockey.getId())), app.getPreferences().getFavouritesId());
        // After a restart the helper is built again from the preferences.
        CategoriesHelper restarted = new CategoriesHelper(app);
        restarted.setMenu(AppRun.fetch("menu", Menu.class));
        // A new CategoriesHelper given the same menu maps the stored id back to the rubric name,
        // so the favourite survives a restart.
        assertEquals(hockey.getName(), restarted.getActualFavourites().get(String.valueOf(hockey.getId())));

        shadowOf(mRoot).clickMenuItem(R.id.action_favourite);
        // A second tap removes the favourite: the favourites header disappears and the stored set
        // becomes empty.
        assertEquals(-1, group(favourites));
        assertTrue(app.getPreferences().getFavouritesId().isEmpty());

        // Choosing the main rubric again hides the favourite action.
        choose(ExpandableListView.getPackedPositionForGroup(group(mRoot.getString(R.string.rubrics_title_main))));
        assertFalse(favouriteShown());
    }
}
