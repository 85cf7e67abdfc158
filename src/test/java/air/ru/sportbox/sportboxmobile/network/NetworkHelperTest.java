/*
 * Calls the application's NetworkHelper directly against the test server and checks what reaches
 * its listeners: the requested page of a rubric's materials, and a 404 delivered to the error
 * listener for an unknown team id.
 */
package air.ru.sportbox.sportboxmobile.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import air.ru.sportbox.sportboxmobile.AppRun;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;

import com.android.volley.VolleyError;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    private NetworkHelper mHelper;

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        mHelper = SportboxApplication.getInstance().getNetworkHelper();
    }

    @Test
    public void getMaterialsHandsBackThatPageOfTheRubric() throws Exception {
        AtomicReference<Materials> page = new AtomicReference<>();
        // Requests rubric 11, page 2; the success listener stores the result, and null is passed
        // as the error listener.
        mHelper.getMaterials(Config.MATERIAL_TYPE.NEWS, 11, 2, page::set, null);
        AppRun.waitFor(() -> page.get() != null);

        List<Material> all = AppRun.fetch("materials/news?rubric_id=11&page_number=1&page_size=100",
                Materials.class).getNodes();
        List<Material> second = page.get().getNodes();
        // Page 2 is compared against a single 100-item page, so it must hold everything from index
        // 30 on; with 45 materials, page 2 holds the 15 at indexes 30 to 44. This requires the
        // rubric to have between 30 and 60 materials.
        assertEquals(all.size() - 30, second.size());
        for (int i = 0; i < second.size(); i++) {
            assertEquals(all.get(30 + i).getId(), second.get(i).getId());
            assertEquals("11", second.get(i).getMainRubricId());
        }
    }

    @Test
    public void unknownIdReachesTheErrorListener() {
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // The success listener throws, so any answer for this id fails the test; the error is
        // captured through error::set.
        mHelper.getTeamByTeamId("999999", team -> { throw new AssertionError("answered"); }, error::set);
        AppRun.waitFor(() -> error.get() != null);
        // networkResponse is checked before statusCode is read, and the error itself is used as
        // the failure message.
        assertNotNull(String.valueOf(error.get()), error.get().networkResponse);
        assertEquals(404, error.get().networkResponse.statusCode);
    }
}
