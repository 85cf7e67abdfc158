/*
 * Base activity that puts a full-screen AdFox banner over the whole window and reports resume and
 * pause to the application as downtime stop and start. setUpAdViews takes the window's existing
 * content out, wraps it in a FrameLayout and puts the ad view on top. It then calls
 * updateAdFullscreen, which builds the banner URL from the stored fullscreen prefix and the
 * current menu's URI. A touch flag shared between the close-button listener and the banner-click
 * listener keeps a close tap apart from a banner click.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Menu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ru.adfox.android.AdFoxView;

public abstract class AdvertisementActivity extends FragmentActivity
        implements AdFoxView.OnDataLoadingFailedListener,
                    AdFoxView.OnNoBannerDataListener {

    private static final String TAG = AdvertisementActivity.class.getSimpleName();
    private static final String HTML_CLOSE_STRING = "#close";
    /**
     * This is set on ACTION_DOWN on the close button and cleared on ACTION_UP. The banner-click
     * listener reads it while a close press is in progress.
     */
    protected boolean mCloseButtonTouched;
    /**
     * This stays null until setUpAdViews runs, and updateAdFullscreen checks for that before
     * loading.
     */
    private AdFoxView mAdsAdFoxFullscreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // This pairs with onPause: the application is told downtime stops here and starts there,
        // so each foreground period is bracketed.
        super.onResume();
        SportboxApplication spbApp = (SportboxApplication) getApplication();
        spbApp.handleDowntimeStop(this);
    }

    @Override
    public void onPause() {
        SportboxApplication spbApp = (SportboxApplication) getApplication();
        spbApp.handleDowntimeStart();
        super.onPause();
    }

    /**
     * Call this after the content view exists, because it takes the decor view's first child as
     * the page content to wrap.
     */
    public void setUpAdViews() {
        FrameLayout.LayoutParams lp;
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup) decorView.getChildAt(0);
        // The content is taken out of the decor view first because a View can have only one
        // parent. Adding it to the container while it is still attached would throw.
        decorView.removeAllViews();

        FrameLayout container = new FrameLayout(this);
        container.addView(rootView);

        mAdsAdFoxFullscreen = new AdFoxView(this);
        mAdsAdFoxFullscreen.setDialogText(R.string.open_brauser, R.string.yes, R.string.no);
        mAdsAdFoxFullscreen.setFullscreen(true);
        // The banner first takes the full display size; after data loads, updateAdFullscreen's
        // listener replaces this with the size the data reports.
        mAdsAdFoxFullscreen.setBannerSize(SportboxApplication.getWidthDisplayInt(), SportboxApplication.getHeightDisplayInt());
        mAdsAdFoxFullscreen.setOnLoadingFailedListener(this);
        mAdsAdFoxFullscreen.setOnNoBannerListener(this);
        mAdsAdFoxFullscreen.setCloseBtnResource(R.drawable.adfox_close_btn);
        mAdsAdFoxFullscreen.setBackgroundColor(getResources().getColor(android.R.color.black));

        //исключительно для добавления touch listener
        int countChildren = mAdsAdFoxFullscreen.getChildCount();
        // The AdFoxView's last child is used as its close button.
        final View closeButton = mAdsAdFoxFullscreen.getChildAt(countChildren - 1);
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.equals(closeButton)) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mCloseButtonTouched = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            mAdsAdFoxFullscreen.setVisibility(View.GONE);
                            mCloseButtonTouched = false;
                            break;
                    }
                    // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this
                    // listener, so ACTION_UP arrives and hides the whole ad view.
                    return true;
                } else {
                    mCloseButtonTouched = false;
                    return false;
                }
            }
        });

        mAdsAdFoxFullscreen.setOnBannerClickListener(new AdFoxView.OnBannerClickListener() {
            @Override
            public boolean onBannerClick(AdFoxView adFoxView) {
                // The click counts as handled only while a close-button press is in progress. Any
                // other banner click returns false and is left to AdFoxView.
                if (mCloseButtonTouched) {
                    return true;
                }
                return false;
            }
        });

        // Converts 16dp to whole pixels for the top margin, truncated by intValue. At density 2.0
        // this is 32 px, and at 1.5 it is 24 px.
        int marginTop = new Float(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())).intValue();
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, marginTop, 0, 0);
        mAdsAdFoxFullscreen.setLayoutParams(lp);

        container.addView(mAdsAdFoxFullscreen);
        decorView.addView(container);

        // The first banner load happens only once the view exists, so the null check in
        // updateAdFullscreen passes.
        updateAdFullscreen();
    }

    /**
     * The banner URL is the fullscreen prefix from preferences followed by the current menu's URI,
     * for example prefix "P" and URI "/news" give "P/news". Nothing happens if the menu id is
     * unknown, the prefix is empty or null, or setUpAdViews has not run. When a banner loads, a
     * zero-pixel request is also sent to the one-by-one prefix plus the same URI.
     */
    protected void updateAdFullscreen() {
        String menuUri;
        SportboxApplication app = (SportboxApplication) getApplication();
        int currentMenuId = app.getCategoriesHelper().getCurrentCategoryId();
        String fsBanner = app.getPreferences().getFullscreen();
        Menu currentMenu = app.getCategoriesHelper().getMenuById(currentMenuId);

        if (currentMenu != null) {
            menuUri = app.getCategoriesHelper().getMenuById(currentMenuId).getUri();

            if(!TextUtils.isEmpty(fsBanner) && mAdsAdFoxFullscreen != null) {
                String bannerUri = fsBanner + menuUri;
                mAdsAdFoxFullscreen.setBannerUrl(bannerUri);
                mAdsAdFoxFullscreen.loadBannerData();

                //после загрузки данных размер баннера берётся из полученных данных
                mAdsAdFoxFullscreen.setOnDataLoadedListener(new AdFoxView.OnDataLoadedListener() {
                    @Override
                    public boolean onDataLoaded(AdFoxView adFoxView) {
                        try {
                            // The banner's own height and width are read through reflection on
                            // AdFoxData's declared getters, made accessible first. invoke boxes
                            // the results, hence the Integer casts. On any reflective failure the
                            // trace is printed and the display-size banner stays.
                            Class clazz = Class.forName("ru.adfox.android.AdFoxData");
                            Method methodGetFsBackgroundHeight = clazz.getDeclaredMethod("getFSBannerHeight");
                            methodGetFsBackgroundHeight.setAccessible(true);

                            Method methodGetFsBackgroundWidth = clazz.getDeclaredMethod("getFSBannerWidth");
                            methodGetFsBackgroundWidth.setAccessible(true);

                            Integer height = (Integer) methodGetFsBackgroundHeight.invoke(adFoxView.getAdFoxData());
                            Integer width = (Integer) methodGetFsBackgroundWidth.invoke(adFoxView.getAdFoxData());
                            mAdsAdFoxFullscreen.setBannerSize(width, height);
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

                mAdsAdFoxFullscreen.setOnPressedCancelListener(new AdFoxView.OnPressedCancelListener() {
                    @Override
                    public boolean onPressedCancel(AdFoxView adFoxView) {
                        return false;
                    }
                });

                SportboxApplication.getInstance().getNetworkHelper().zeroPixel(SportboxApplication.getInstance().getPreferences().getOneXOne() + menuUri);
            }
        }
    }


    @Override
    public boolean onDataLoadingFailed(AdFoxView adFoxView, Throwable throwable) {
        Log.i("Ads", "AdvertisementActivity: onDataLoadingFailed");
        return false;
    }

    @Override
    public boolean onNoBannerData(AdFoxView adFoxView) {
        Log.i("Ads", "AdvertisementActivity: onDataLoadingFailed");
        return false;
    }
}
