/*
 * Drives the app from the splash screen to the root activity while the network is reported down
 * and every request goes to a port that serves nothing. It checks that the no-internet view shows
 * and the news list stays empty, that reconnecting reloads the news to match the server's first
 * page, and that dropping the network again shows the view. The helper sets the shadow
 * connectivity manager's state and then broadcasts the change, so the app's listeners react. The
 * root activity must be built while the proxy port is redirected, and the old value is put back
 * afterwards.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;
import air.ru.sportbox.sportboxmobile.ui.fragments.NewsFragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoInternetActivityTest {

    /** Marks the network up or down and, like the system, broadcasts the change. */
    private static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The state pair follows the flag, with type Wi-Fi, subtype 0 and available set to true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Setting the state alone notifies nobody; this broadcast is what makes the app re-check
        // connectivity.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void offlineShowsTheNoInternetViewAndReconnectReloadsTheNews() throws Exception {
        AppRun.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's next started intent is used below to build the root activity, so wait until
        // it exists.
        AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Set before the root activity exists, so it starts up already offline.
        network(false);
        // Requests fail while offline: the proxy points at a closed port.
        String proxyPort = System.getProperty("http.proxyPort");
        RootActivity root;
        // Port 0 lets the system pick a free port, which is held only for the length of this
        // block.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            root = Robolectric.buildActivity(RootActivity.class, shadowOf(splash).getNextStartedActivity())
                    .setup().get();
            // News, video, announces and photos each report their failure.
            AppRun.waitFor(() -> ShadowToast.shownToastCount() == 4);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // Only looked up after the four failures, so it reflects the offline start.
        View noInternet = root.findViewById(R.id.lt_nointernet);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        NewsFragment news = (NewsFragment) ((RootPagerAdapter) ((ViewPager) root.findViewById(R.id.pager))
                .getAdapter()).getItem(RootPagerAdapter.NEWS_FRAG_POSITION);
        assertTrue(news.isListEmpty());

        // No new request is made here; the reload must come from the connectivity broadcast alone.
        network(true);
        ListView list = news.getListView();
        AppRun.waitFor(() -> !news.isListEmpty());
        assertEquals(View.GONE, noInternet.getVisibility());
        // The same query is fetched directly, and the first three titles must match the list's
        // rows in order.
        List<Material> expected = AppRun.fetch("materials/news?rubric_id=7212&page_number=1&page_size=30",
                Materials.class).getNodes();
        for (int i = 0; i < 3; i++) {
            assertEquals(expected.get(i).getTitle(), ((Material) list.getAdapter().getItem(i)).getTitle());
        }
        // Going offline after the news has loaded must still bring the view back.
        network(false);
        AppRun.waitFor(() -> noInternet.getVisibility() == View.VISIBLE);
    }
}
