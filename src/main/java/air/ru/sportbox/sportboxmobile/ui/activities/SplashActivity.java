/*
 * Starts the menu and marketing requests together and counts the answers in mPending. Every
 * success or error calls onAnswer, but only the last answer acts. It then saves the marketing URLs
 * if they arrived, falls back to the stored menu, and either starts RootActivity or shows the
 * error view, whose tap calls load again.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Menu;
import air.ru.sportbox.sportboxmobile.network.NetworkHelper;
import air.ru.sportbox.sportboxmobile.utils.ConfigMenuUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * Launcher. Loads the rubric menu and the marketing URLs, hands them to the application and opens
 * RootActivity. When the menu cannot be loaded, the one saved on an earlier run is used; without
 * one, an error is shown and a tap on it loads again.
 */
public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private View mProgress;
    private View mError;
    private Menu mMenu;
    private HashMap<String, String[]> mMarketingUrls;
    /**
     * Requests still running. RootActivity opens when both have answered.
     */
    private int mPending;

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Both requests share this listener, so a failure counts as an answer just as a
            // success does, and the other request is still awaited.
            Log.w(TAG, String.valueOf(error));
            onAnswer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mProgress = findViewById(R.id.splash_progress);
        mError = findViewById(R.id.splash_error);
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        load();
    }

    private void load() {
        mError.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Reset on every load. The result fields are not reset, so a retry keeps whatever arrived
        // before, such as marketing URLs from the first attempt.
        mPending = 2;
        NetworkHelper helper = SportboxApplication.getInstance().getNetworkHelper();
        helper.getMenu(new Response.Listener<Menu>() {
            @Override
            public void onResponse(Menu menu) {
                mMenu = menu;
                onAnswer();
            }
        }, mErrorListener);
        helper.getMarketingUrls(new Response.Listener<HashMap<String, String[]>>() {
            @Override
            public void onResponse(HashMap<String, String[]> urls) {
                mMarketingUrls = urls;
                onAnswer();
            }
        }, mErrorListener);
    }

    private void onAnswer() {
        // Counts down from 2: the first answer leaves 1 and returns, and the second reaches 0 and
        // goes on. Once the activity is finishing, answers do nothing.
        if (--mPending > 0 || isFinishing())
            return;
        SportboxApplication app = SportboxApplication.getInstance();
        // Saved only on success; after a failure the preferences keep what they held before.
        if (mMarketingUrls != null)
            app.getPreferences().setMarketingUrls(mMarketingUrls);
        if (mMenu == null)
            mMenu = ConfigMenuUtils.restoreMenuFromDisk(app);
        if (mMenu == null) {
            mProgress.setVisibility(View.GONE);
            mError.setVisibility(View.VISIBLE);
            return;
        }
        // Set before RootActivity starts, so code that reads CategoriesHelper.getMenu, such as the
        // drawer's fillMenu, finds the menu.
        app.getCategoriesHelper().setMenu(mMenu);
        startActivity(new Intent(this, RootActivity.class));
        finish();
    }
}
