/*
 * Starts the app through AppRun and waits until the main screen's list has more than one row. It
 * then lets a further second of queued main-thread work run, prints every visible non-empty text
 * and renders the decor view into a PNG. main runs this class through JUnit and turns the result
 * into the process exit code.
 */
package air.ru.sportbox.sportboxmobile;

import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on Robolectric as its host (not a test): the launcher, then the main screen with
 * the first rubric's news from the news server that http.proxyHost/http.proxyPort point at. Prints
 * the texts on screen and saves target/start.png. Run by build/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // The exit code is 0 on success and 1 on any failure, so a calling script can test the
        // result.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        RootActivity root = AppRun.start(RootActivity.class);
        AppRun.waitFor(() -> {
            ListView list = (ListView) root.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
        // Advances the main looper's clock by one second and runs whatever falls due, so delayed
        // posts finish before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = root.getWindow().getDecorView();
        System.out.println("Title: " + root.getActionBar().getTitle());
        print(screen);
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void print(View view) {
        // A hidden view is skipped along with its whole subtree, since isShown is false when the
        // view or any ancestor is not visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
