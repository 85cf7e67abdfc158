/*
 * Tests sharing. A material in the details screen and a team screen are shared through the
 * share-bar dialog. Each target runs a ShareActivity that finishes at once and opens a web page
 * carrying the link. Copying the link to the clipboard is checked, as is the support menu item,
 * which must wrap a mailto intent. The helpers share and shareOn chain the dialog steps in the
 * order a user taps them.
 */
package air.ru.sportbox.sportboxmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.dao.TeamResponse;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.ShareActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.ShareOnTwitterActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.TeamActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    /** Taps "share" on the bar and returns the dialog with the targets. */
    private static AlertDialog share(View shareComment) {
        ((ViewGroup) shareComment).getChildAt(0).performClick();
        // The first child of the bar is taken as the share button, and the dialog it opens is the
        // latest one Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps a network in the dialog and returns the page the share screen opens. */
    private static Uri shareOn(Activity from, AlertDialog dialog, int button, Class<? extends ShareActivity> screen) {
        // The tap must close the dialog and start the given share screen. That screen finishes
        // itself after starting the page view, whose intent carries the shared page.
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        ShareActivity share = AppRun.next(from, screen);
        assertTrue(share.isFinishing());
        Intent page = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page.getData();
    }

    @Test
    public void materialIsSharedToEachTargetAndMailGoesToSupport() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        ListView list = ((ListFragment) ((RootPagerAdapter) ((ViewPager) root.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION)).getListView();
        // More than three rows are needed because the item at position 2 is clicked.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() > 3);
        list.performItemClick(list.getChildAt(2), 2, 0);
        MaterialDetailsActivity details = AppRun.next(root, MaterialDetailsActivity.class);
        ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager);
        // Page 2 of the details pager is taken as the opened material, matching list position 2.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        // Item 2 of this fetch is compared with the shared link, so this page must match the first
        // page the list shows.
        Material material = AppRun.fetch("materials/news?rubric_id=7212&page_number=1&page_size=30",
                Materials.class).getNodes().get(2);

        Uri facebook = shareOn(details, share(page.findViewById(R.id.share_comment)), R.id.share_on_facebook, ShareActivity.class);
        assertEquals("www.facebook.com", facebook.getHost());
        // The u parameter holds the full link, and its path must be the material's URL. The other
        // targets must carry exactly the same link string.
        String link = facebook.getQueryParameter("u");
        assertEquals(material.getUrl(), Uri.parse(link).getPath());
        Uri vk = shareOn(details, share(page.findViewById(R.id.share_comment)), R.id.share_on_vkontakte, ShareActivity.class);
        assertEquals("vk.com", vk.getHost());
        assertEquals(link, vk.getQueryParameter("url"));
        Uri twitter = shareOn(details, share(page.findViewById(R.id.share_comment)), R.id.share_on_twitter, ShareOnTwitterActivity.class);
        assertEquals("twitter.com", twitter.getHost());
        assertEquals(link, twitter.getQueryParameter("text"));

        // Each share opens a new dialog, so the copy button is tapped in a fresh one.
        share(page.findViewById(R.id.share_comment)).findViewById(R.id.copy_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(details).clickMenuItem(R.id.action_support);
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The scheme-specific part of a mailto URI is the address, compared here with the
        // support_email string.
        assertEquals(details.getString(R.string.support_email), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void screenIsSharedWithItsLink() throws Exception {
        AppRun.server();
        RootActivity root = AppRun.start(RootActivity.class);
        // The team screen is built directly from the intent TeamActivity provides, without going
        // through the root.
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class, TeamActivity.getTeamIntent(root, "201"))
                .setup().get();
        ViewGroup bar = (ViewGroup) team.findViewById(R.id.share_comment);
        // The bar's second child turning visible is taken as the sign that the team has loaded.
        AppRun.waitFor(() -> bar.getChildAt(1).getVisibility() == View.VISIBLE);

        Uri twitter = shareOn(team, share(bar), R.id.share_on_twitter, ShareOnTwitterActivity.class);
        String url = AppRun.fetch("team?team_id=201", TeamResponse.class).getTeam().getUrl();
        // For Twitter the link is the whole text parameter, so its path must equal the team URL
        // from the server.
        assertEquals(url, Uri.parse(twitter.getQueryParameter("text")).getPath());
    }
}
