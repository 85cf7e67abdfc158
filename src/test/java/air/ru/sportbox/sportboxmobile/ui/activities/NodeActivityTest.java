package air.ru.sportbox.sportboxmobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NodeActivityTest {

    private static NodeActivity open(String nodeId) {
        return Robolectric.buildActivity(NodeActivity.class, NodeActivity.getNodeIntent(nodeId)).setup().get();
    }

    @Test
    public void opensMaterialsByIdAndShowsTheErrorStateForAnUnknownOne() throws Exception {
        AppRun.server();
        AppRun.start(RootActivity.class);
        for (Material material : AppRun.fetch("materials/video?rubric_id=7212&page_number=1&page_size=2",
                Materials.class).getNodes()) {
            NodeActivity node = open(String.valueOf(material.getId()));
            AppRun.waitFor(() -> node.findViewById(R.id.title_label) != null);
            assertEquals(material.getTitle(), ((TextView) node.findViewById(R.id.title_label)).getText().toString());
            assertEquals(material.getDate(node), ((TextView) node.findViewById(R.id.time_label)).getText().toString());
            assertEquals(View.GONE, node.findViewById(R.id.loading).getVisibility());
        }

        NodeActivity unknown = open("999999");
        AppRun.waitFor(() -> unknown.findViewById(R.id.no_text).getVisibility() == View.VISIBLE);
        assertEquals(unknown.getString(R.string.msg_request_fall), ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.isFinishing());
    }
}
