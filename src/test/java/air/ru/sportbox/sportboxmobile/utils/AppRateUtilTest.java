/*
 * Tests the rate-the-app dialog by opening materials from the news list. Each opening is expected
 * to count as a launch, and the dialog is gated by the launch count and the days since first
 * launch, both kept in the sb_apprater preferences. Because the clock cannot move, days are
 * simulated by moving the stored first-launch time back. The tests cover the rate, not-now and
 * never buttons and the options-menu rate item, whose enabled state follows whether the app is
 * marked rated.
 */
package air.ru.sportbox.sportboxmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRateUtilTest {
    private RootActivity mRoot;
    private ListView mList;
    private MaterialDetailsActivity mDetails;
    private SharedPreferences mRatePrefs;
    /**
     * Number of materials opened so far. open() derives the list position from it.
     */
    private int mOpened;

    @Before
    public void startApp() throws Exception {
        AppRun.server();
        mRoot = AppRun.start(RootActivity.class);
        mList = ((ListFragment) ((RootPagerAdapter) ((ViewPager) mRoot.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION)).getListView();
        // The news list loads asynchronously, so items can only be clicked once its adapter has
        // rows.
        AppRun.waitFor(() -> mList.getAdapter() != null && mList.getAdapter().getCount() > 1);
        // Mode 0 is MODE_PRIVATE.
        mRatePrefs = mRoot.getSharedPreferences("sb_apprater", 0);
    }

    /** Opens the next of the first news materials; returns the rate dialog this shows, or null. */
    private Dialog open() {
        // Comparing the count of shown dialogs before and after the click tells whether this
        // opening added one. Only a new dialog is returned.
        int shown = ShadowDialog.getShownDialogs().size();
        // Positions cycle through 0 to 4: the first call opens position 0, and the sixth opens
        // position 0 again because 5 % 5 is 0.
        int position = mOpened++ % 5;
        mList.performItemClick(null, position, position);
        // The next started activity is taken as the details screen, which is where the rate dialog
        // is expected to appear.
        mDetails = AppRun.next(mRoot, MaterialDetailsActivity.class);
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    /** The host's clock cannot be moved: the stored first-launch day is moved back instead. */
    private void daysPass(int days) {
        long first = mRatePrefs.getLong("date_firstlaunch", 0);
        // The 24L makes the product long, which avoids int overflow: 3 days is 259,200,000 ms and
        // fits an int, but 25 days is 2,160,000,000 ms and exceeds Integer.MAX_VALUE.
        mRatePrefs.edit().putLong("date_firstlaunch", first - days * 24L * 60 * 60 * 1000).commit();
    }

    private static boolean rateEnabled(Activity activity) {
        // Builds a fresh menu and runs both the create and prepare callbacks, so the item's
        // enabled state reflects whichever of them sets it.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_rate).isEnabled();
    }

    @Test
    public void rateOpensTheStoreAndMarksTheAppRated() {
        // Six openings on the first day show nothing. The seventh, after three days, shows the
        // dialog, so both the count and the elapsed time gate it.
        for (int i = 0; i < 6; i++) {
            assertNull(open());
        }
        daysPass(3);
        Dialog dialog = open();
        assertEquals(mRoot.getString(R.string.rate_header),
                ((TextView) dialog.findViewById(R.id.rate_dialog_title)).getText().toString());
        assertTrue(rateEnabled(mRoot));

        // Rate starts the store view from the details screen, the activity that was on top when
        // the dialog appeared.
        dialog.findViewById(R.id.btn_rate_ok).performClick();
        Intent store = shadowOf(mDetails).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + mRoot.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
        // Once rated, the menu item is disabled in both screens, and no dialog comes back even
        // after more days.
        assertFalse(rateEnabled(mRoot));
        assertFalse(rateEnabled(mDetails));
        daysPass(3);
        assertNull(open());
    }

    @Test
    public void dialogWaitsForSevenLaunchesAndThreeDaysLaterRestartsTheDaysNeverStopsIt() {
        // Five openings, then three days, then a sixth opening still show nothing. Days alone are
        // not enough; the seventh opening brings the dialog.
        for (int i = 0; i < 5; i++) {
            assertNull(open());
        }
        daysPass(3);
        assertNull(open());
        Dialog dialog = open();
        dialog.findViewById(R.id.btn_rate_notnow).performClick();
        assertFalse(dialog.isShowing());

        // Not now restarts the day count. An opening right away and one two days later show
        // nothing, and the dialog returns once three days have passed.
        assertNull(open());
        daysPass(2);
        assertNull(open());
        daysPass(1);
        dialog = open();
        assertNotNull(dialog);
        // Never stops both the dialog and the launch counting, so the stored count stays the same
        // across a later opening.
        dialog.findViewById(R.id.btn_rate_never).performClick();
        long launches = mRatePrefs.getLong("launch_count", 0);
        daysPass(3);
        assertNull(open());
        assertEquals(launches, mRatePrefs.getLong("launch_count", 0));

        // Not rated yet: the menu item opens the store itself and marks the app rated.
        shadowOf(mRoot).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=" + mRoot.getPackageName(),
                shadowOf(mRoot).getNextStartedActivity().getDataString());
        assertFalse(rateEnabled(mRoot));
    }
}
