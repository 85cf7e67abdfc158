/*
 * Tests that open NodeActivity through its node intent and wait for the page to load. The first
 * test opens two video materials by id and checks their title, date and hidden spinner. It then
 * checks that an unknown id shows the no-text state and the request-failure toast, and that the
 * activity stays open. The second test checks that a recreated activity holds the material once,
 * and that an answer which arrives while the activity is stopped is shown when it returns.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NodeActivityTest {

    private static NodeActivity open(String nodeId) {
        // setup() runs create, start and resume, so the request is made before this returns.
        return Robolectric.buildActivity(NodeActivity.class, NodeActivity.getNodeIntent(nodeId)).setup().get();
    }

    @Test
    public void opensMaterialsByIdAndShowsTheErrorStateForAnUnknownOne() throws Exception {
        AppRun.server();
        AppRun.start(RootActivity.class);
        for (Material material : AppRun.fetch("materials/video?rubric_id=7212&page_number=1&page_size=2",
                Materials.class).getNodes()) {
            NodeActivity node = open(String.valueOf(material.getId()));
            // title_label is not in the view tree until the material has loaded.
            AppRun.waitFor(() -> node.findViewById(R.id.title_label) != null);
            assertEquals(material.getTitle(), ((TextView) node.findViewById(R.id.title_label)).getText().toString());
            // The expected date is formatted by the material itself, using this activity as the
            // context.
            assertEquals(material.getDate(node), ((TextView) node.findViewById(R.id.time_label)).getText().toString());
            assertEquals(View.GONE, node.findViewById(R.id.loading).getVisibility());
        }

        NodeActivity unknown = open("999999");
        // Polls for the error state, since the failure comes back asynchronously.
        AppRun.waitFor(() -> unknown.findViewById(R.id.no_text).getVisibility() == View.VISIBLE);
        assertEquals(unknown.getString(R.string.msg_request_fall), ShadowToast.getTextOfLatestToast());
        // The failed request leaves the activity open.
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void materialShowsOnceAfterARotationAndWhenItArrivedWhileStopped() throws Exception {
        AppRun.server();
        AppRun.start(RootActivity.class);
        Material material = AppRun.fetch("materials/video?rubric_id=7212&page_number=1&page_size=1",
                Materials.class).getNodes().get(0);
        ActivityController<NodeActivity> controller = Robolectric.buildActivity(NodeActivity.class,
                NodeActivity.getNodeIntent(String.valueOf(material.getId()))).setup();
        // Wait for the first load, so that recreate() below happens with details already present.
        AppRun.waitFor(() -> controller.get().findViewById(R.id.title_label) != null);

        // Rotated: the restored details and the answer to the repeated request are one page.
        controller.recreate();
        NodeActivity rotated = controller.get();
        AppRun.waitFor(() -> rotated.findViewById(R.id.loading).getVisibility() == View.GONE);
        // A single child means the restored page and the repeated request's answer were not both
        // added.
        assertEquals(1, ((ViewGroup) rotated.findViewById(R.id.content_node)).getChildCount());

        // Left while loading: the answer that arrives meanwhile is shown on return.
        ActivityController<NodeActivity> left = Robolectric.buildActivity(NodeActivity.class,
                NodeActivity.getNodeIntent(String.valueOf(material.getId()))).create().start().resume().pause().stop();
        // Stopped before the answer came, so the spinner is still up.
        assertEquals(View.VISIBLE, left.get().findViewById(R.id.loading).getVisibility());
        // At least one second of wall-clock time passes, which gives the request time to finish
        // while the activity is stopped.
        long end = System.currentTimeMillis() + 1000;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);
        // Restarting should now show the answer that was held while stopped.
        left.start().resume();
        AppRun.waitFor(() -> left.get().findViewById(R.id.title_label) != null);
        assertEquals(material.getTitle(), ((TextView) left.get().findViewById(R.id.title_label)).getText().toString());
        assertEquals(View.GONE, left.get().findViewById(R.id.loading).getVisibility());
    }
}
