/*
 * Runs the main screen: a ViewPager of material pages with a tab strip, a navigation drawer of
 * categories and an ad banner at the bottom. Picking a category stores its id in the application's
 * categories helper, then cancels pending requests and asks the network helper for news, video,
 * announces, photos and results of that category. Each Volley listener hands its result to the
 * pager fragment at a fixed index: 0 news, 1 video and announces, 2 photos, 3 results. The state
 * these steps share is mCurrentCategoryId, mPagerAdapter and the static
 * RootPagerAdapter.PAGE_COUNT, which getResults switches between 3 and 4. The inline banner
 * listeners try a big banner, then a small one, and then deliver the materials without an ad
 * entry.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.dao.Tournaments;
import air.ru.sportbox.sportboxmobile.drawer.NavigationDrawerFragment;
import air.ru.sportbox.sportboxmobile.network.Config;
import air.ru.sportbox.sportboxmobile.ui.IRefreshOnConnect;
import air.ru.sportbox.sportboxmobile.ui.RefreshListenerInterface;
import air.ru.sportbox.sportboxmobile.ui.RefreshRequestInterface;
import air.ru.sportbox.sportboxmobile.ui.VideoInitialInterface;
import air.ru.sportbox.sportboxmobile.ui.adapters.RootPagerAdapter;
import air.ru.sportbox.sportboxmobile.ui.fragments.BaseMaterialFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.NewsFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.VideoFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.VideoListFragment;
import air.ru.sportbox.sportboxmobile.utils.AppRateUtil;
import air.ru.sportbox.sportboxmobile.utils.MailUtils;
import air.ru.sportbox.sportboxmobile.utils.MenuUtils;
import air.ru.sportbox.sportboxmobile.utils.MetricsUtils;
import air.ru.sportbox.sportboxmobile.utils.UIUtils;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.adfox.android.AdFoxView;

public class RootActivity extends NoInternetActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, RefreshRequestInterface, IRefreshOnConnect {

    private static final String TAG = RootActivity.class.getSimpleName();
    private ActionBar mActionBar;
    /**
     * Bottom banner view. setupAdBanner creates it once, and each updateBanner call reuses it,
     * changing only its size, URL and listeners.
     */
    private AdFoxView mAdsAdFoxBanner;
    /**
     * Layout container for the bottom banner. It is null when the layout has no R.id.marketing,
     * hence the checks before views are added, and it is set to GONE when no banner arrives.
     */
    private LinearLayout marketing;
    private ViewPager pager;
    private RootPagerAdapter mPagerAdapter;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;
    /**
     * Menu kept from onCreateOptionsMenu so the favourite star can be changed outside the menu
     * callbacks. It is null until the menu is first created.
     */
    private Menu mMenu;
    /**
     * Id of the category whose feeds are loaded. Every request method passes it to the network
     * helper, and onCategorySelected writes it to the categories helper as well, so the two stay
     * equal.
     */
    private int mCurrentCategoryId;

    /**
     * Drawer listener created on the first category pick and reused afterwards. It removes itself
     * in onDrawerClosed, so each installation triggers one reload.
     */
    private DrawerActionListener mDrawerListener;

    /**
     * Creates the bottom banner only while the field is null; later calls change nothing. The
     * method is synchronized on the activity, so two concurrent callers cannot both see null and
     * build two views. The activity itself receives load failures and empty answers until
     * updateBanner installs its own listeners. The expanded size starts as the full display size.
     */
    private synchronized void setupAdBanner() {
        if (mAdsAdFoxBanner == null) {
            mAdsAdFoxBanner = new AdFoxView(this);
            mAdsAdFoxBanner.setDialogText(R.string.open_brauser, R.string.yes, R.string.no);
            mAdsAdFoxBanner.setProgressbar(true);
            mAdsAdFoxBanner.setOnLoadingFailedListener(this);
            mAdsAdFoxBanner.setOnNoBannerListener(this);
            mAdsAdFoxBanner.setExpandedSize(SportboxApplication.getWidthDisplayInt(), SportboxApplication.getHeightDisplayInt());
            mAdsAdFoxBanner.setCloseBtnResource(R.drawable.adfox_close_btn);
            mAdsAdFoxBanner.setCaching(false);
            // The container may already hold a view, so it is emptied before the banner is added,
            // because a view can have only one parent.
            if (marketing != null) {
                marketing.removeAllViews();
                marketing.addView(mAdsAdFoxBanner);
            }
        }
    }

    @Override
    public void updateBanner() {
        SportboxApplication app = (SportboxApplication) getApplication();
        int categoryId = app.getCategoriesHelper().getCurrentCategoryId();
        // Builds the view if this runs before setupAdBanner has created it, so the calls below
        // have a banner to configure.
        if (mAdsAdFoxBanner == null) {
            this.setupAdBanner();
        }
        // The container is made visible again because an earlier failed or empty load left it
        // GONE.
        if (marketing != null) {
            marketing.setVisibility(View.VISIBLE);
            marketing.removeAllViews();
            marketing.addView(mAdsAdFoxBanner);
        }
        final String banner = SportboxApplication.getInstance().getPreferences().getBanner();
        Log.i("RootActivity", "Banner: " + banner);
        final String menuUri = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(categoryId).getUri();
        Log.i("RootActivity", "MenuUri: " + menuUri);
        String uri = banner + menuUri;
        Log.d(TAG, "RootActivity: " + uri);
        // Scales the designed banner size to the display width and keeps its aspect ratio.
        // Example: a 1080 px display and a 360 px design width give a ratio of 3.0, so a 50 px
        // design height becomes a banner of 1080 x 150.
        float ratio = SportboxApplication.getWidthDisplayInt() / getResources().getDimension(R.dimen.bottom_banner_width);
        int height = (int) ((getResources().getDimension(R.dimen.bottom_banner_height) * ratio));
        mAdsAdFoxBanner.setBannerSize(SportboxApplication.getWidthDisplayInt(), height);
        mAdsAdFoxBanner.setBannerUrl(uri);
        mAdsAdFoxBanner.setOnDataLoadedListener(new AdFoxView.OnDataLoadedListener() {
            @Override
            public boolean onDataLoaded(AdFoxView adFoxView) {
                mAdsAdFoxBanner.setVisibility(View.VISIBLE);
                mAdsAdFoxBanner.invalidate();
                // Reads the full-screen banner size from the loaded AdFoxData through reflection,
                // and setAccessible lets the call proceed even if the getters are not public. On
                // any reflection error the stack trace is printed and the expanded size set in
                // setupAdBanner stays.
                try {
                    Class clazz = Class.forName("ru.adfox.android.AdFoxData");
                    Method getFSBannerHeight = clazz.getDeclaredMethod("getFSBannerHeight");
                    getFSBannerHeight.setAccessible(true);
                    Method getFSBannerWidth = clazz.getDeclaredMethod("getFSBannerWidth");
                    getFSBannerWidth.setAccessible(true);
                    Integer h = (Integer) getFSBannerHeight.invoke(adFoxView.getAdFoxData());
                    Integer w = (Integer) getFSBannerWidth.invoke(adFoxView.getAdFoxData());
                    mAdsAdFoxBanner.setExpandedSize(w, h);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        mAdsAdFoxBanner.setOnNoBannerListener(new AdFoxView.OnNoBannerDataListener() {
            @Override
            public boolean onNoBannerData(AdFoxView adFoxView) {
                Log.i("Ads", "AdvertisementActivity: onDataLoadingFailed");
                // Hiding the whole container removes the empty space the banner would otherwise
                // take at the bottom of the screen.
                marketing.setVisibility(View.GONE);
                return false;
            }
        });
        mAdsAdFoxBanner.setOnLoadingFailedListener(new AdFoxView.OnDataLoadingFailedListener() {
            @Override
            public boolean onDataLoadingFailed(AdFoxView adFoxView, Throwable throwable) {
                Log.i("Ads", "AdvertisementActivity: onDataLoadingFailed");
                marketing.setVisibility(View.GONE);
                return false;
            }
        });
        mAdsAdFoxBanner.loadBannerData();
    }

    /**
     * Looks up the drawer fragment declared in the layout. findFragmentById returns null until
     * setContentView has inflated R.id.navigation_drawer.
     */
    private void findDrawerFragment() {
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    /**
     * Switches the screen to another category. It stores the id, records a metrics event, updates
     * the categories helper and rebuilds the options menu so the favourite star matches. It then
     * returns to the first page, recolours the tab at index 3, puts every fragment into its
     * refreshing state and starts the reload. With a drawer fragment the reload waits for the
     * drawer to close; without one it runs at once.
     */
    private void onCategorySelected(int id) {
        mCurrentCategoryId = id;
        MetricsUtils.trackEvent("/rubric/", String.valueOf(id));
        SportboxApplication app = (SportboxApplication) getApplication();
        app.getCategoriesHelper().setCurrentCategoryId(mCurrentCategoryId);
        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which reads mCurrentCategoryId, so
        // the id has to be stored first.
        invalidateOptionsMenu();

        if (pager != null) pager.setCurrentItem(0);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        if (tabs != null) {
            // The tab at index 3 belongs to the results page. Its label turns white for a category
            // with stats and gray for one without. The strip's first child is the LinearLayout
            // with one TextView per tab, and a strip with fewer than four tabs keeps its labels
            // unchanged.
            if (SportboxApplication.getInstance().getCategoriesHelper().getMenuById(mCurrentCategoryId).isStats()) {
                Log.i("Ads", "Stat true");
                if (tabs != null) {
                    LinearLayout tabsLayout = (LinearLayout) tabs.getChildAt(0);
                    if (tabsLayout != null) {
                        Log.i("Ads", "onPageSelected: " + tabs.getChildCount());
                        for (int j = 0; j < tabsLayout.getChildCount(); j++) {
                            TextView tv = (TextView) tabsLayout.getChildAt(j);
                            if (j == 3) {
                                tv.setTextColor(Color.WHITE);
                                tv.requestLayout();
                            }
                        }
                    }
                }
            } else {
                Log.i("Ads", "Stat false");
                if (tabs != null) {
                    LinearLayout tabsLayout = (LinearLayout) tabs.getChildAt(0);
                    if (tabsLayout != null) {
                        Log.i("Ads", "onPageSelected: " + tabs.getChildCount());
                        for (int j = 0; j < tabsLayout.getChildCount(); j++) {
                            TextView tv = (TextView) tabsLayout.getChildAt(j);
                            if (j == 3) {
                                tv.setTextColor(Color.GRAY);
                                tv.requestLayout();
                            }
                        }
                    }
                }
            }
        }
        // Every adapter item must implement RefreshListenerInterface or this cast throws. The
        // refreshing state is shown before any request starts and ends through the listeners
        // below.
        if (mPagerAdapter != null)
            for (Fragment f : mPagerAdapter.getItems()) {
                RefreshListenerInterface fragment = (RefreshListenerInterface) f;
                fragment.startRefreshing();
            }

        // Installing the listener makes onDrawerClosed run the reload once the drawer closes,
        // after which the listener detaches itself.
        if (mDrawerListener == null) mDrawerListener = new DrawerActionListener();
        if (mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.setDrawerListener(mDrawerListener);
        else {
            // Without a drawer fragment there is no close event to wait for, so materials, the
            // fullscreen ad and the bottom banner are refreshed now.
            updateMaterials();
            updateAdFullscreen();
            updateBanner();
        }
        // The title comes from the drawer fragment, which getCurrentCategoryTitle looks up if it
        // is still missing.
        setTitle(getCurrentCategoryTitle());

    }

    /**
     * Cancels all pending network requests first, so answers for the previous category cannot
     * reach fragments whose data is being cleared. It then starts the five feed requests for
     * mCurrentCategoryId, and each request delivers to its own page.
     */
    private void updateMaterials() {
        ((SportboxApplication) getApplication()).getNetworkHelper().cancelAllRequests();
        if (mPagerAdapter != null) mPagerAdapter.clearData();
        this.getNews();
        this.getVideo();
        this.getAnnounces();
        this.getPhotos();
        // getResults also switches the page count between three and four, depending on whether the
        // category has stats.
        this.getResults();
    }

    /**
     * Wires the pager, its adapter and the tab strip. The pager listener records a metrics event
     * per page. The strip's listener calls Notify on the news, video or photo fragment when its
     * page is selected.
     */
    private void setupViewPager() {
        pager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new RootPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(mPagerAdapter);
        // With at most four pages, a limit of 4 keeps every page created instead of destroying the
        // ones far from the current page.
        pager.setOffscreenPageLimit(4);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Events are recorded only for positions that have an action-bar tab, so a bar
                // without tabs records nothing.
                if (getActionBar().getTabCount() > position) {
                    switch (position) {
                        case 0:
                            MetricsUtils.trackEvent("/news");
                            break;
                        case 1:
                            MetricsUtils.trackEvent("/video");
                            break;
                        case 2:
                            MetricsUtils.trackEvent("/foto");
                            break;
                        case 3:
                            MetricsUtils.trackEvent("/results");
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // setViewPager links the strip to the pager, and its page listener is registered on the
        // strip itself.
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("Ads", "Change page " + position);
                // Page 1 is cast to VideoFragment, and pages 0 and 2 are cast to
                // BaseMaterialFragment, so the adapter order must match these types. Page 3 gets
                // no Notify.
                switch (position) {
                    case 0:
                        BaseMaterialFragment newsfragment = ((BaseMaterialFragment) mPagerAdapter.getItem(position));
                        newsfragment.Notify();
                        break;
                    case 1:
                        VideoFragment videoFragment = ((VideoFragment) mPagerAdapter.getItem(position));
                        videoFragment.Notify();
                        break;
                    case 2:
                        BaseMaterialFragment photofragment = ((BaseMaterialFragment) mPagerAdapter.getItem(position));
                        photofragment.Notify();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is stored in mMenu for onPrepareOptionsMenu and onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.full_menu, menu);
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu, so the star always reflects the favourite state
        // of mCurrentCategoryId.
        MenuItem item = mMenu.findItem(R.id.action_favourite);
        // the main category cannot be added to favourites
        if (mCurrentCategoryId == 7212)
            item.setVisible(false);
        else {
            SportboxApplication app = (SportboxApplication) getApplication();
            // A filled star marks a category in favourites, and an empty star marks one that is
            // not.
            if (app.getCategoriesHelper().checkIfCatInFavour(mCurrentCategoryId))
                item.setIcon(getResources().getDrawable(R.drawable.star_active));
            else
                item.setIcon(getResources().getDrawable(R.drawable.star_inactive));
        }
        // MenuUtils sets the state of the rate item on the same stored menu.
        MenuUtils.setRateActionStatus(this, mMenu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        SportboxApplication app = (SportboxApplication) getApplication();
        if (item.getItemId() == R.id.action_favourite) {
            if (app.getCategoriesHelper().checkIfCatInFavour(mCurrentCategoryId)) {
                app.getCategoriesHelper().removeFromFavourites(mCurrentCategoryId);
                mMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_inactive));
            } else {
                app.getCategoriesHelper().addToFavourites(mCurrentCategoryId);
                mMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_active));
            }
            // Refilling the drawer after the change keeps its favourite list in step with the
            // categories helper.
            mNavigationDrawerFragment.fillMenu();
            result = true;
        } else if (item.getItemId() == R.id.action_rate) {
            AppRateUtil.performAppRateAction(this);
        } else if (item.getItemId() == R.id.action_support) {
            MailUtils.sendMailToSupport(this);
        }
        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the drawer fragment if it has not been stored yet, then asks it for the title of
     * the selected category.
     */
    public String getCurrentCategoryTitle() {
        if (mNavigationDrawerFragment == null) findDrawerFragment();
        return mNavigationDrawerFragment.getCurrentCategoryTitle();
    }

    //=========  Update Tournament by rubric_id

    class TournamentsErrorListener implements Response.ErrorListener {
        /**
         * Paired with TournamentsResponseListener for getTournamentsByRubricId. Both act on
         * adapter item 3, so they rely on the four-page layout that getResults sets before sending
         * the request.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // As for a failed feed: the message, and the results page (index 3) stops refreshing.
            Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall), Toast.LENGTH_SHORT).show();
            ((RefreshListenerInterface) mPagerAdapter.getItem(3)).stopRefreshing();
        }
    }

    class TournamentsResponseListener implements Response.Listener<Tournaments> {
        @Override
        public void onResponse(Tournaments response) {
            // Hands the tournaments answer, unchanged, to the results fragment at index 3 through
            // onRefreshReady.
            Log.i("Ads", "Tournaments: onResponse");
            RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(3);
            fragment.onRefreshReady(response);
        }
    }

    /**
     * Decides whether the category has a results page. With stats, PAGE_COUNT becomes 4, a fourth
     * action-bar tab is added when the bar shows tabs and has exactly three, and tournaments are
     * requested. Without stats, PAGE_COUNT becomes 3 and the fourth tab is removed if present.
     * PAGE_COUNT is static, so every RootPagerAdapter instance sees the change.
     */
    public void getResults() {
        Log.i("Ads", "Tournaments:getResults");
        if (SportboxApplication.getInstance().getCategoriesHelper().getMenuById(mCurrentCategoryId).isStats()) {
            RootPagerAdapter.PAGE_COUNT = 4;
            // The tab is added only when exactly three exist, so repeated calls for a stats
            // category never add a second results tab.
            if (getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS && getActionBar().getTabCount() == 3)
                getActionBar().addTab(mActionBar.newTab().setText(mPagerAdapter.getPageTitle(3)).setTabListener(tabListener), 3);
            ((SportboxApplication) getApplication()).getNetworkHelper().getTournamentsByRubricId(mCurrentCategoryId, new TournamentsResponseListener(), new TournamentsErrorListener());
        } else {
            RootPagerAdapter.PAGE_COUNT = 3;
            // The tab at index 3 is removed only when four tabs exist, so repeated calls for a
            // category without stats do nothing more.
            if (getActionBar().getTabCount() == 4)
                getActionBar().removeTabAt(3);
        }
        // The adapter is notified after PAGE_COUNT changes so the pager and the tab strip pick up
        // the new page count.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
            ((PagerSlidingTabStrip) findViewById(R.id.tabs)).notifyDataSetChanged();
        }
    }

    //=========  Update News by rubric_id

    class MaterialsUpdateListener implements Response.Listener<Materials> {

        /**
         * Pager page that receives the appended items.
         */
        int mPageIndex;
        /**
         * Feed page number that was requested. It is passed on with the items so the fragment
         * knows which page arrived.
         */
        int mFeedPage;

        public MaterialsUpdateListener(int index, int feedPage) {
            mPageIndex = index;
            mFeedPage = feedPage;

        }

        /**
         * Delivers a later feed page through onAppendReady. The null checks drop the answer when
         * the adapter or the page item is missing.
         */
        @Override
        public void onResponse(Materials response) {
            if (mPagerAdapter != null && mPagerAdapter.getItem(mPageIndex) != null) {
                RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(mPageIndex);
                Log.i("Ads", "MaterialUpdateListener: " + mPageIndex);
                fragment.onAppendReady(response.getNodes(), mFeedPage);
            }
        }
    }

    /**
     * Delivers the first feed page through onRefreshReady, whereas MaterialsUpdateListener appends
     * later pages.
     */
    class MaterialsResponseListener implements Response.Listener<Materials> {

        int mPageIndex;

        public MaterialsResponseListener(int index) {
            mPageIndex = index;
        }

        @Override
        public void onResponse(Materials response) {
            Log.i("Ads", "MaterialsResponseListener: " + mPageIndex);
            RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(mPageIndex);
            fragment.onRefreshReady(response.getNodes());
        }
    }

    /**
     * Shared error listener for all feed requests. It shows a toast, stops the refreshing state of
     * the page currently on screen (pager.getCurrentItem()) whichever request failed, and notifies
     * the parcel observer.
     */
    class MaterialsErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.w(TAG, volleyError.toString());
            Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall), Toast.LENGTH_SHORT).show();
            RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(pager.getCurrentItem());
            fragment.stopRefreshing();
            SportboxApplication.getInstance().getParcelUtils().notifyObserver();
        }
    }

    /**
     * The first news page goes to pager index 0 through MaterialsResponseListener. getNews(int)
     * requests a later page and appends it to the same index through MaterialsUpdateListener.
     */
    @Override
    public void getNews() {
        ((SportboxApplication) getApplication()).getNetworkHelper().getMaterials(Config.MATERIAL_TYPE.NEWS, mCurrentCategoryId, 1, new MaterialsResponseListener(0), new MaterialsErrorListener());
    }

    @Override
    public void getNews(int pageNumber) {
        ((SportboxApplication) getApplication()).getNetworkHelper().getMaterials(Config.MATERIAL_TYPE.NEWS, mCurrentCategoryId, pageNumber, new MaterialsUpdateListener(0, pageNumber), new MaterialsErrorListener());
    }

    //========= Video Voleyes

    class VideoResponseListener implements Response.Listener<Materials> {

        /**
         * Video and announces both land on pager page 1, and the VideoType tells the fragment
         * which list the items belong to.
         */
        final int PAGE_INDEX = 1;
        private VideoFragment.VideoType mVideoType;
        private boolean mAppend;
        /**
         * Stays 1 for the one-argument constructor, which leaves mAppend false. Only the
         * two-argument constructor turns on appending and stores a page number.
         */
        private int mPageNumber = 1;

        public VideoResponseListener(VideoFragment.VideoType videoType) {
            mVideoType = videoType;
        }

        public VideoResponseListener(VideoFragment.VideoType videoType, int pageNumber) {
            mVideoType = videoType;
            mAppend = true;
            mPageNumber = pageNumber;
        }

        @Override
        public void onResponse(Materials response) {
            // A null item drops the answer. Exceptions from onAppendReady are printed and kept
            // inside the listener.
            VideoInitialInterface fragment = (VideoInitialInterface) mPagerAdapter.getItem(PAGE_INDEX);
            if (fragment != null)
                if (mAppend) {
                    try {
                        fragment.onAppendReady(response.getNodes(), mVideoType, mPageNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    fragment.onRefreshReady(response.getNodes(), mVideoType);
                }
        }
    }


    /**
     * Starts at feed page 1 with type ALL. getAnnounces uses VIDEO_ANNOUNCE and type ANNOUNCE but
     * the same pager page and listener class.
     */
    @Override
    public void getVideo() {
        ((SportboxApplication) getApplication()).getNetworkHelper().getMaterials(Config.MATERIAL_TYPE.VIDEO, mCurrentCategoryId, 1, new VideoResponseListener(VideoFragment.VideoType.ALL), new MaterialsErrorListener());
    }

    @Override
    public void getVideo(int pageNumber) {
        ((SportboxApplication) getApplication()).getNetworkHelper().getMaterials(Config.MATERIAL_TYPE.VIDEO, mCurrentCategoryId, pageNumber, new VideoResponseListener(VideoFragment.VideoType.ALL, pageNumber), new MaterialsErrorListener());
    }

    @Override
    public void getAnnounces() {
        ((SportboxApplication) getApplication()).getNetworkHelper().getMaterials(Config.MATERIAL_TYPE.VIDEO_ANNOUNCE, mCurrentCategoryId, 1, new VideoResponseListener(VideoFragment.VideoType.ANNOUNCE), new MaterialsErrorListener());
    }

    @Override
    public void getAnnounces(int pageNumber) {
        ((SportboxApplication) getApplication()).getNetworkHelper().getMaterials(Config.MATERIAL_TYPE.VIDEO_ANNOUNCE, mCurrentCategoryId, pageNumber, new VideoResponseListener(VideoFragment.VideoType.ANNOUNCE, pageNumber), new MaterialsErrorListener());
    }

    //========= Photo Voleyes


    @Override
    public void getPhotos() {
        // Photos go to pager page 2 through the same listener classes as news: refresh for page 1
        // and append for later pages.
        Log.i("Ads", "getPhotos");
        ((SportboxApplication) getApplication()).getNetworkHelper().getMaterials(Config.MATERIAL_TYPE.PHOTO, mCurrentCategoryId, 1, new MaterialsResponseListener(2), new MaterialsErrorListener());
    }

    @Override
    public void getPhotos(int pageNumber) {
        Log.i("Ads", "getPhotos " + pageNumber);
        ((SportboxApplication) getApplication()).getNetworkHelper().getMaterials(Config.MATERIAL_TYPE.PHOTO, mCurrentCategoryId, pageNumber, new MaterialsUpdateListener(2, pageNumber), new MaterialsErrorListener());
    }

    //========= Other

    @Override
    public void onNavigationDrawerItemSelected(int id) {
        // The drawer's item id is used directly as the category id.
        onCategorySelected(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the title in mTitle and also shows it on the action bar.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    public void onConnectionEstablished() {
        // Reloads only while the news page is still empty, so regaining the connection does not
        // clear lists that already loaded. The first adapter item must be a BaseMaterialFragment.
        if (((BaseMaterialFragment) mPagerAdapter.getItem(0)).isListEmpty()) {
            updateBanner();
            updateMaterials();
        }
    }

    /**
     * Delays the reload after a category pick until the drawer has fully closed.
     */
    private class DrawerActionListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Runs the same reload that onCategorySelected performs when there is no drawer
            // fragment.
            updateMaterials();
            updateAdFullscreen();
            updateBanner();
            // Detaching makes the reload happen once: opening and closing the drawer again without
            // a new pick does not reload.
            mNavigationDrawerFragment.setDrawerListener(null);
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }

    }

    /**
     * Keeps the pager in step with the action-bar tabs: selecting tab N moves the pager to page N.
     */
    ActionBar.TabListener tabListener = new ActionBar.TabListener() {

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            Log.i("Sportbox", "onTabSelected");
            pager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }
    };

    /**
     * Sets up the screen in a fixed order. It sets the locale and reads the stored category,
     * inflates the layout, finds the drawer fragment, sets up the pager, registers the drawer with
     * the application, then sets up the drawer and the bottom banner. The drawer fragment must be
     * found before setUp is called on it below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale.setDefault changes the default locale of the whole process, not only of this
        // activity.
        Locale locale = new Locale("ru", "RU");
        Locale.setDefault(locale);
        // The starting category comes from the categories helper, so a recreated activity keeps
        // loading the same category.
        mCurrentCategoryId = ((SportboxApplication) getApplication()).getCategoriesHelper().getCurrentCategoryId();
        setContentView(R.layout.ac_root);
        findDrawerFragment();
        mActionBar = getActionBar();
        marketing = (LinearLayout) findViewById(R.id.marketing);
        if (marketing != null) {
            marketing.removeAllViews();
            marketing.addView(mAdsAdFoxBanner);
        }
        // The adapter must exist before any feed listener runs, because each listener reads
        // mPagerAdapter.
        this.setupViewPager();
        ((SportboxApplication) getApplication()).setNavigationDrawerFragment(mNavigationDrawerFragment);
        mTitle = getTitle();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawer);
        // Builds the bottom banner and places it in the container found above.
        setupAdBanner();
        ((SportboxApplication) getApplication()).restartDowntime();
    }

    /**
     * Each call builds its own AdFoxView, apart from the bottom banner field, so inline ads never
     * disturb the bottom banner. The materials are not delivered here: they reach the fragment
     * only from a callback of the listener.
     */
    private View CreateBanner(List<Material> materials, int pageIndex, int feedPage, int type, boolean append, VideoFragment.VideoType videoType) {
        // The big banner takes the full display width and twice dpToPx(95) as its height. If
        // dpToPx(95) returns 190, the banner is display width x 380. Its URL is the big inline
        // base followed by the category's menu URI. The listener carries the materials and the
        // delivery target, so a load that fails or comes back empty can switch the same view to
        // the small banner.
        SportboxApplication app = SportboxApplication.getInstance();
        int categoryId = app.getCategoriesHelper().getCurrentCategoryId();
        BigInlineBannerListener listener = new BigInlineBannerListener(materials, this, pageIndex, feedPage, type, append, videoType);
        final AdFoxView inlineBanner = new AdFoxView(this);
        inlineBanner.setShowDialog(false);
        inlineBanner.setDialogText(R.string.open_brauser, R.string.yes, R.string.no);
        inlineBanner.setProgressbar(true);
        inlineBanner.setOnLoadingFailedListener(listener);
        inlineBanner.setOnNoBannerListener(listener);
        inlineBanner.setCloseBtnResource(R.drawable.adfox_close_btn);
        inlineBanner.setCaching(false);
        inlineBanner.setOnExpandedBannerClickedListener(listener);
        String banner = SportboxApplication.getInstance().getPreferences().getBigInlineBanner();
        final String menuUri = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(categoryId).getUri();
        String uri = banner + menuUri;
        int height = UIUtils.dpToPx(95,this)*2;
        inlineBanner.setBannerSize(SportboxApplication.getWidthDisplayInt(), height);
        Log.i("Ads", "Banner size: " + SportboxApplication.getWidthDisplayInt() + "x" + height);
        inlineBanner.setBannerUrl(uri);
        Log.i("Ads", uri);
        inlineBanner.setOnDataLoadedListener(listener);
        inlineBanner.loadBannerData();
        return inlineBanner;
    }

    /**
     * Holds one batch of materials and its destination. Type 0 refreshes page mPageIndex, type 1
     * appends feed page mFeedPage, and type 2 goes to the video interface, appending when mAppend
     * is set. Any other type is not delivered. On failure or on no banner, the same view is moved
     * to SmallInlineBannerListener; on success the batch is delivered with an ad entry.
     */
    class BigInlineBannerListener implements AdFoxView.OnDataLoadingFailedListener, AdFoxView.OnNoBannerDataListener, AdFoxView.OnDataLoadedListener, AdFoxView.OnExpandedBannerClickedListener {

        /**
         * Items to deliver. onDataLoaded replaces this reference with a longer copy that holds the
         * ad entry, so the caller's list is not modified.
         */
        List<Material> materials;
        Context mContext;
        int mPageIndex;
        int mFeedPage;
        int type;
        boolean mAppend;
        VideoFragment.VideoType mVideoType;

        public BigInlineBannerListener(List<Material> materials, Context context, int index, int feedPage, int type, boolean append, VideoFragment.VideoType videoType) {
            this.materials = materials;
            mContext = context;
            mPageIndex = index;
            mFeedPage = feedPage;
            this.type = type;
            this.mAppend = append;
            this.mVideoType = videoType;
        }

        @Override
        public boolean onDataLoadingFailed(AdFoxView adFoxView, Throwable throwable) {
            Log.i("BigInlineBannerListener", "onDataLoadingFailed");
            SportboxApplication app = SportboxApplication.getInstance();
            int categoryId = app.getCategoriesHelper().getCurrentCategoryId();
            SmallInlineBannerListener listener = new SmallInlineBannerListener(materials, mContext, mPageIndex, mFeedPage, type, mAppend, mVideoType);
            adFoxView.setOnLoadingFailedListener(listener);
            adFoxView.setOnNoBannerListener(listener);

            adFoxView.setOnDataLoadedListener(listener);
            adFoxView.setOnExpandedBannerClickedListener(listener);
            String banner = SportboxApplication.getInstance().getPreferences().getSmallInlineBanner();
            String menuUri = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(categoryId).getUri();
            String uri = banner + menuUri;
            int height = UIUtils.dpToPx(95,mContext);
            int w = (int) (height*3.5);
            adFoxView.setBannerSize(w, height);
            Log.i("Ads", "Banner size: " + w + "x" + height);
            adFoxView.setBannerUrl(uri);
            adFoxView.loadBannerData();
            return false;
        }

        @Override
        public boolean onNoBannerData(AdFoxView adFoxView) {
            Log.i("BigInlineBannerListener", "onNoBannerData");
            SportboxApplication app = SportboxApplication.getInstance();
            int categoryId = app.getCategoriesHelper().getCurrentCategoryId();
            SmallInlineBannerListener listener = new SmallInlineBannerListener(materials, mContext, mPageIndex, mFeedPage, type, mAppend, mVideoType);
            adFoxView.setOnLoadingFailedListener(listener);
            adFoxView.setOnNoBannerListener(listener);

            adFoxView.setOnDataLoadedListener(listener);
            adFoxView.setOnExpandedBannerClickedListener(listener);
            String banner = SportboxApplication.getInstance().getPreferences().getSmallInlineBanner();
            String menuUri = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(categoryId).getUri();
            String uri = banner + menuUri;
            int height = UIUtils.dpToPx(95,mContext);
            int w = (int) (height*3.5);
            adFoxView.setBannerSize(w, height);
            Log.i("Ads", "Banner size: " + w + "x" + height);
            adFoxView.setBannerUrl(uri);
            adFoxView.loadBannerData();
            return false;
        }

        @Override
        public boolean onDataLoaded(AdFoxView adFoxView) {
            Log.i("Ads", "onDataLoadedListener");
            adFoxView.setVisibility(View.VISIBLE);
            adFoxView.invalidate();
            try {
                Class clazz = Class.forName("ru.adfox.android.AdFoxData");
                Method getFSBannerHeight = clazz.getDeclaredMethod("getFSBannerHeight");
                getFSBannerHeight.setAccessible(true);
                Method getFSBannerWidth = clazz.getDeclaredMethod("getFSBannerWidth");
                getFSBannerWidth.setAccessible(true);
                Integer h = (Integer) getFSBannerHeight.invoke(adFoxView.getAdFoxData());
                Integer w = (Integer) getFSBannerWidth.invoke(adFoxView.getAdFoxData());
                adFoxView.setExpandedSize(w, h);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Type 0 is a first load: the whole list, with the ad entry last, goes through
            // onRefreshReady.
            if (type == 0) {
                RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(mPageIndex);
                Material ads = new Material();
                ads.setMediaType("ads");
                if (mPagerAdapter.getItem(mPageIndex) instanceof NewsFragment) {
                    ads.setBanner(0);
                    NewsFragment.setBanner(adFoxView);
                }
                List<Material> newList = new ArrayList<>();
                newList.addAll(materials);
                newList.add(ads);
                materials = newList;
                fragment.onRefreshReady(materials);
            }
            // Type 1 appends: the list with the ad entry goes through onAppendReady together with
            // the feed page number.
            if (type == 1) {
                RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(mPageIndex);
                Log.i("Ads", "MaterialUpdateListener: " + mPageIndex);
                Material ads = new Material();
                ads.setMediaType("ads");
                if (mPagerAdapter.getItem(mPageIndex) instanceof NewsFragment) {
                    ads.setBanner(0);
                    NewsFragment.setBanner(adFoxView);
                }
                List<Material> newList = new ArrayList<>();
                newList.addAll(materials);
                newList.add(ads);
                materials = newList;
                fragment.onAppendReady(materials, mFeedPage);
            }
            // Type 2 goes through VideoInitialInterface. A null item drops the batch, and an
            // exception from onAppendReady is printed instead of passed on.
            if (type == 2) {

                VideoInitialInterface fragment = (VideoInitialInterface) mPagerAdapter.getItem(mPageIndex);
                if (fragment != null) {
                    Material ads = new Material();
                    ads.setMediaType("ads");
                    if (mPagerAdapter.getItem(mPageIndex) instanceof NewsFragment) {
                        ads.setBanner(2);
                        VideoListFragment.setBanner(adFoxView);
                    }
                    List<Material> newList = new ArrayList<>();
                    newList.addAll(materials);
                    newList.add(ads);
                    materials = newList;
                    if (mAppend) {
                        try {
                            fragment.onAppendReady(materials, mVideoType, mFeedPage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        fragment.onRefreshReady(materials, mVideoType);
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onExpandedBannerClicked(AdFoxView adFoxView) {
            adFoxView.processClickOnBanner();
            adFoxView.hideExpandedBanner();
            return true;
        }
    }

    /**
     * Last step of the banner chain. On failure or on an empty answer it delivers the materials
     * without an ad entry, so the batch reaches the fragment whether or not any banner loads. On
     * success it adds the ad entry the same way the big listener does.
     */
    class SmallInlineBannerListener implements AdFoxView.OnDataLoadingFailedListener, AdFoxView.OnNoBannerDataListener, AdFoxView.OnDataLoadedListener, AdFoxView.OnExpandedBannerClickedListener {

        List<Material> materials;
        Context mContext;
        int mPageIndex;
        int mFeedPage;
        int type;
        boolean mAppend;
        VideoFragment.VideoType mVideoType;

        public SmallInlineBannerListener(List<Material> materials, Context context, int index, int feedPage, int type, boolean append, VideoFragment.VideoType videoType) {
            this.materials = materials;
            mContext = context;
            mPageIndex = index;
            mFeedPage = feedPage;
            this.type = type;
            this.mAppend = append;
            this.mVideoType = videoType;
        }

        @Override
        public boolean onDataLoadingFailed(AdFoxView adFoxView, Throwable throwable) {
            // The original list goes out unchanged, using the same type 0, 1 and 2 routing as on
            // success.
            Log.i("SmallInlineBannerListener", "onDataLoadingFailed");
            if (type == 0) {
                RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(mPageIndex);
                fragment.onRefreshReady(materials);
            }
            if (type == 1) {
                RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(mPageIndex);
                Log.i("Ads", "MaterialUpdateListener: " + mPageIndex);
                fragment.onAppendReady(materials, mFeedPage);
            }
            if (type == 2) {
                VideoInitialInterface fragment = (VideoInitialInterface) mPagerAdapter.getItem(mPageIndex);
                if (fragment != null)
                    if (mAppend) {
                        try {
                            fragment.onAppendReady(materials, mVideoType, mFeedPage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        fragment.onRefreshReady(materials, mVideoType);
                    }
            }
            return false;
        }

        @Override
        public boolean onNoBannerData(AdFoxView adFoxView) {
            // An empty answer is handled like a failure: the batch is delivered without an ad
            // entry.
            Log.i("SmallInlineBannerListener", "onNoBannerData");
            if (type == 0) {
                RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(mPageIndex);
                fragment.onRefreshReady(materials);
            }
            if (type == 1) {
                RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(mPageIndex);
                Log.i("Ads", "MaterialUpdateListener: " + mPageIndex);
                fragment.onAppendReady(materials, mFeedPage);
            }
            if (type == 2) {
                VideoInitialInterface fragment = (VideoInitialInterface) mPagerAdapter.getItem(mPageIndex);
                if (fragment != null)
                    if (mAppend) {
                        try {
                            fragment.onAppendReady(materials, mVideoType, mFeedPage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        fragment.onRefreshReady(materials, mVideoType);
                    }
            }
            return false;
        }

        @Override
        public boolean onDataLoaded(AdFoxView adFoxView) {
            Log.i("Ads", "onDataLoadedListener");
            adFoxView.setVisibility(View.VISIBLE);
            adFoxView.invalidate();
            try {
                Class clazz = Class.forName("ru.adfox.android.AdFoxData");
                Method getFSBannerHeight = clazz.getDeclaredMethod("getFSBannerHeight");
                getFSBannerHeight.setAccessible(true);
                Method getFSBannerWidth = clazz.getDeclaredMethod("getFSBannerWidth");
                getFSBannerWidth.setAccessible(true);
                Integer h = (Integer) getFSBannerHeight.invoke(adFoxView.getAdFoxData());
                Integer w = (Integer) getFSBannerWidth.invoke(adFoxView.getAdFoxData());
                adFoxView.setExpandedSize(w, h);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (type == 0) {
                RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(mPageIndex);
                Material ads = new Material();
                ads.setMediaType("ads");
                if (mPagerAdapter.getItem(mPageIndex) instanceof NewsFragment) {
                    ads.setBanner(0);
                    NewsFragment.setBanner(adFoxView);
                }
                List<Material> newList = new ArrayList<>();
                newList.addAll(materials);
                newList.add(ads);
                materials = newList;
                fragment.onRefreshReady(materials);
            }
            if (type == 1) {
                RefreshListenerInterface fragment = (RefreshListenerInterface) mPagerAdapter.getItem(mPageIndex);
                Log.i("Ads", "MaterialUpdateListener: " + mPageIndex);
                Material ads = new Material();
                ads.setMediaType("ads");
                if (mPagerAdapter.getItem(mPageIndex) instanceof NewsFragment) {
                    ads.setBanner(0);
                    NewsFragment.setBanner(adFoxView);
                }
                List<Material> newList = new ArrayList<>();
                newList.addAll(materials);
                newList.add(ads);
                materials = newList;
                fragment.onAppendReady(materials, mFeedPage);
            }
            if (type == 2) {
                VideoInitialInterface fragment = (VideoInitialInterface) mPagerAdapter.getItem(mPageIndex);
                if (fragment != null) {
                    Material ads = new Material();
                    ads.setMediaType("ads");
                    if (mPagerAdapter.getItem(mPageIndex) instanceof NewsFragment) {
                        ads.setBanner(0);
                        NewsFragment.setBanner(adFoxView);
                    }
                    List<Material> newList = new ArrayList<>();
                    newList.addAll(materials);
                    newList.add(ads);
                    materials = newList;
                    if (mAppend) {
                        try {
                            fragment.onAppendReady(materials, mVideoType, mFeedPage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        fragment.onRefreshReady(materials, mVideoType);
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onExpandedBannerClicked(AdFoxView adFoxView) {
            adFoxView.processClickOnBanner();
            adFoxView.hideExpandedBanner();
            return true;
        }

    }
}
