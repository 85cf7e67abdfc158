/*
 * Sets up process-wide services once when the app starts and hands them out to the rest of the
 * code. onCreate starts crash reporting and analytics, builds one Volley request queue wrapped in
 * a NetworkHelper aimed at the API base URL, and creates the helper objects that callers reach
 * through getInstance() and the getters. The static context and display size are filled in
 * onCreate, so the static getters return null or 0 if called before it runs. A downtime timer
 * decides when an AdvertisementActivity should rebuild its ad views: handleDowntimeStart stamps
 * the time, handleDowntimeStop compares it with a 30-minute limit, and restartDowntime clears it.
 */
package air.ru.sportbox.sportboxmobile;

import air.ru.sportbox.sportboxmobile.drawer.CategoriesHelper;
import air.ru.sportbox.sportboxmobile.drawer.NavigationDrawerFragment;
import air.ru.sportbox.sportboxmobile.network.NetworkCompatibility;
import air.ru.sportbox.sportboxmobile.network.NetworkHelper;
import air.ru.sportbox.sportboxmobile.ui.activities.AdvertisementActivity;
import air.ru.sportbox.sportboxmobile.utils.ListParcelUtils;
import air.ru.sportbox.sportboxmobile.utils.PrefUtils;
import air.ru.sportbox.sportboxmobile.utils.TeamsHelper;
import air.ru.sportbox.sportboxmobile.utils.TournamentsHelper;
import air.ru.sportbox.sportboxmobile.utils.VideoHelper;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.atomic.AtomicReference;

public class SportboxApplication extends Application {
	/**
	 * Joined with PATH in onCreate to form the base URL that NetworkHelper uses for its requests.
	 */
	public static final String SERVER_ADDRESS = "http://news.newsportal.example";
	public static final String PATH = "/api2/";
	public static final String URL = "news.newsportal.example";
	private static final String TAG = SportboxApplication.class.getSimpleName();
	private static final String YMKEY = "YANDEX_METRICA_API_KEY";
	private static SportboxApplication mInstance;
	private static Context mContext;
	/**
	 * Held in an AtomicReference so onCreate can install the helper with compareAndSet(null, ...),
	 * which keeps the first helper if one is already set.
	 */
	private final AtomicReference<NetworkHelper> mNetworkHelper = new AtomicReference<>();
	/**
	 * Screen size in pixels, read once by calculateDisplay during onCreate and not refreshed
	 * afterwards, for example on rotation.
	 */
	private static int mWidth;
	private static int mHeight;
	private PrefUtils mPreferences;
	private CategoriesHelper mCategoriesHelper;
	private ListParcelUtils mParcelUtils;
	private NetworkCompatibility mNetworkCompatibilityManager;
	private VideoHelper mVideoHelper;
	private TeamsHelper mTeamsHelper;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private TournamentsHelper mTournamentHelper;
	/**
	 * Wall-clock time in milliseconds when downtime began; 0 means no start has been recorded, or
	 * the timer was cleared by restartDowntime.
	 */
	private long mCutOffDownTime;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
	 */
	private final static long DOWNTIME_LIMIT = 30 * 60 * 1000;

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		
		// Both statics must be set before calculateDisplay runs at the end of onCreate, because it
		// reads the window service through getContext().
		mInstance = this;
		mContext = getApplicationContext();
		YandexMetrica.initialize(getApplicationContext(), YMKEY);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		mNetworkHelper.compareAndSet(null, new NetworkHelper(requestQueue, SERVER_ADDRESS + PATH));
		
		mPreferences = new PrefUtils(this);
		mCategoriesHelper = new CategoriesHelper(this);
		mTeamsHelper = new TeamsHelper(this);
		mTournamentHelper = new TournamentsHelper(this);
		mParcelUtils = new ListParcelUtils();
		mNetworkCompatibilityManager = new NetworkCompatibility(this);
		// The compatibility manager supplies callbacks that are told about every activity
		// lifecycle change from this point on.
		registerActivityLifecycleCallbacks(mNetworkCompatibilityManager.getAppStatusCallback());
		mVideoHelper = new VideoHelper(this);
		calculateDisplay();

	}

	public static Context getContext() {
		return mContext;
	}

	public static int getWidthDisplayInt() {
		return mWidth;
	}

	public static int getHeightDisplayInt() {
		return mHeight;
	}

	/**
	 * Asks the WindowManager for the default display's metrics and keeps the width and height in
	 * pixels in the static fields.
	 */
	private static void calculateDisplay() {
		WindowManager w = ((WindowManager) getContext()
		.getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
	}
	/**
	 * Return an instance of SportboxApplication
	 * @return SportboxApplication instance
	 */
	public static SportboxApplication getInstance() {
		return mInstance;
	}

	/**
	 * Return an instance of NetworkHelper
	 */
	public NetworkHelper getNetworkHelper() {
		return mNetworkHelper.get();
	}

	/** Return preferences manager instance
	 */
	public PrefUtils getPreferences() {
		return mPreferences;
	}

	/**
	 * Return Category helper instance
	 */
	public CategoriesHelper getCategoriesHelper() {
		return mCategoriesHelper;
	}
	/**
	 * @return the mParcelUtils
	 */
	public ListParcelUtils getParcelUtils() {
		return mParcelUtils;
	}

	public NetworkCompatibility getNetworkCompatibilityManager() {
		return mNetworkCompatibilityManager;
	}
	
	public VideoHelper getVideoHelper() {
		return mVideoHelper;
	}
	
	public TeamsHelper getTeamsHelper() {
		return mTeamsHelper;
	}
	
	public TournamentsHelper getTournamentsHelper() {
		return mTournamentHelper;
	}
	
	public void setNavigationDrawerFragment(NavigationDrawerFragment fragment) {
		mNavigationDrawerFragment = fragment;
	}
	
	public NavigationDrawerFragment getNavigationDrawerFragment() {
		return mNavigationDrawerFragment;
	}
	
	/**
	 * With the stamp cleared, the next handleDowntimeStop always calls setUpAdViews.
	 */
	public void restartDowntime() {
		mCutOffDownTime = 0;
	}
	
	public void handleDowntimeStart() {
		mCutOffDownTime = System.currentTimeMillis();
	}
	
	/**
	 * Rebuilds the activity's ad views when the gap since handleDowntimeStart is over the limit or
	 * no start is recorded. Example: a start at 1,000,000 and a stop at 2,900,000 give a gap of
	 * 1,900,000, which is more than 1,800,000, so the ads are set up again. A gap of 1,800,000
	 * exactly does not trigger it.
	 */
	public void handleDowntimeStop(AdvertisementActivity activity) {
		long curTime = System.currentTimeMillis();
		if (curTime - mCutOffDownTime > DOWNTIME_LIMIT || mCutOffDownTime == 0) {
			
			activity.setUpAdViews();
		}
	}
}
