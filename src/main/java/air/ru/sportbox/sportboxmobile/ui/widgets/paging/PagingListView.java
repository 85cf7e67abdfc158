/*
 * A ListView that adds a loading footer when built and, from its scroll callback, asks a
 * Pagingable listener for the next page once the last row is on screen, no load is running and
 * more items are expected. The isLoading flag is set before the listener call and stays true until
 * onFinishLoading, setIsLoading(false) or a banner listener clears it, so until then no further
 * page is requested. Finished pages go to the adapter wrapped inside getAdapter(), which the code
 * casts to HeaderViewListAdapter. The inner listeners chain ad requests: a big inline banner falls
 * back to a small one on failure or empty data, and each final callback finishes the page as
 * onFinishLoading does, passing the loaded AdFoxView along when there is one.
 */
package air.ru.sportbox.sportboxmobile.ui.widgets.paging;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.adapters.MaterialBaseAdapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import ru.adfox.android.AdFoxView;

/**
 * A ListView that asks its listener for more items when scrolled to the end
 * and shows a loading footer while more items are expected.
 */
public class PagingListView extends ListView implements SwipeToRefreshInterface {

    /**
     * True from the moment a page is requested until a finish path clears it; it stops the many
     * onScroll calls at the list end from asking for the same page again.
     */
    private boolean isLoading;
    /**
     * Starts true in init(); once false, onScroll stops requesting pages and the footer is
     * removed.
     */
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private LoadingView loadingView;

    /**
     * May be null; when set, every scroll event enables or disables it.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Each constructor runs init(), so the footer and scroll listener exist whichever constructor
     * layout inflation uses.
     */
    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only stores the layout; its enabled state is first updated on the next onScroll call.
     */
    @Override
    public void setSwipeHandler(SwipeRefreshLayout swipeLayout){
        mSwipeRefreshLayout = swipeLayout;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Callers that finish a load themselves must pass false here, or onScroll never requests
     * another page.
     */
    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    /**
     * Passing false removes the loading footer, but passing true does not add it back;
     * enableFooterView does that.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            this.removeFooterView(loadingView);
        }
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    /**
     * Updates the flags first and then appends newItems to the wrapped adapter; a null or empty
     * list only updates the flags, and an adapter that is not a MaterialBaseAdapter never receives
     * the items.
     */
    public void onFinishLoading(boolean hasMoreItems, List<Material> newItems) {
        setHasMoreItems(hasMoreItems);
        setIsLoading(false);
        if (newItems != null && newItems.size() > 0) {
            ListAdapter adapter = ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
            if (adapter instanceof MaterialBaseAdapter) {
                Log.i("Ads", "onFinishLoading");
                ((MaterialBaseAdapter) adapter).addItems(newItems);
            }
        }
        Log.i("Ads", "PagingListView: create banner");
    }


    /**
     * Adds the footer and installs the scroll listener that drives both paging and swipe-refresh
     * enablement.
     */
    private void init() {
        isLoading = false;
        hasMoreItems = true;
        loadingView = new LoadingView(getContext());

        addFooterView(loadingView);

        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount also counts the footer view, so the end of the list is reached
                // when the footer row becomes visible.
                if (totalItemCount > 0 ) {
                    // One past the last visible position; for example firstVisibleItem 15 and
                    // visibleItemCount 5 give 20, which equals a totalItemCount of 20, so a page
                    // is requested.
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    if (isLoading == false && hasMoreItems == true && lastVisibleItem == totalItemCount) {
                        if (pagingableListener != null) {
                            // Set before calling the listener so that later onScroll calls made
                            // while the load runs see a load in progress.
                            isLoading = true;
                            pagingableListener.onLoadMoreItems();
                        }
                    }
                }
                // Swipe-to-refresh is only allowed while the list is scrolled to its top
                if (mSwipeRefreshLayout != null)
                {
                    // With no children the list counts as being at its top; otherwise the first
                    // attached child's top edge is negative once it is scrolled partly out of
                    // view.
                    int topRowVerticalPosition =
                            (getChildCount() == 0) ? 0 : getChildAt(0).getTop();
                    mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
                }
            }
        });
    }

    /**
     * Called from the scroll callback; the implementer starts loading and later reports the result
     * through onFinishLoading or a banner listener.
     */
    public interface Pagingable {
        void onLoadMoreItems();
    }

    public void disableFooterView()
    {
        if (loadingView != null){
            this.removeFooterView(loadingView);
        }
    }

    /**
     * Adds the same loadingView instance that init() created; meant to pair with
     * disableFooterView.
     */
    public void enableFooterView()
    {
        if (loadingView != null){
            this.addFooterView(loadingView);
        }
    }


    /**
     * Holds one page of materials and its hasMoreItems value until the small banner request ends;
     * all three outcomes reset the paging flags and append the materials, passing the AdFoxView to
     * the adapter only when a banner loaded.
     */
    class SmallInlineBannerListener implements AdFoxView.OnDataLoadingFailedListener, AdFoxView.OnNoBannerDataListener, AdFoxView.OnDataLoadedListener
    {
        List<Material> materials;
        Context mContext;
        boolean hasMoreItems;

        public SmallInlineBannerListener(List<Material> materials, Context context, boolean hasMoreItems)
        {
            this.materials = materials;
            mContext = context;
            this.hasMoreItems = hasMoreItems;
        }


        @Override
        public boolean onDataLoadingFailed(AdFoxView adFoxView, Throwable throwable) {
            Log.i("SmallInlineBannerListener","onDataLoadingFailed");

            // Finishes the page without an ad: flags first, then the materials if the list is not
            // empty.
            PagingListView.this.setHasMoreItems(hasMoreItems);
            setIsLoading(false);
            if (materials != null && materials.size() > 0) {
                ListAdapter adapter = ((HeaderViewListAdapter) PagingListView.this.getAdapter()).getWrappedAdapter();
                if (adapter instanceof MaterialBaseAdapter) {
                    Log.i("Ads", "onFinishLoading");

                    ((MaterialBaseAdapter) adapter).addItems(materials);
                }
            }

            return false;
        }

        @Override
        public boolean onNoBannerData(AdFoxView adFoxView) {
            Log.i("SmallInlineBannerListener","onNoBannerData");

            PagingListView.this.setHasMoreItems(hasMoreItems);
            setIsLoading(false);
            if (materials != null && materials.size() > 0) {
                ListAdapter adapter = ((HeaderViewListAdapter) PagingListView.this.getAdapter()).getWrappedAdapter();
                if (adapter instanceof MaterialBaseAdapter) {
                    Log.i("Ads", "onFinishLoading");

                    ((MaterialBaseAdapter) adapter).addItems(materials);
                }
            }
            return false;
        }

        @Override
        public boolean onDataLoaded(AdFoxView adFoxView) {
            Log.i("Ads", "onDataLoadedListener");
            // Shows and redraws the banner view before its expanded size is set.
            adFoxView.setVisibility(View.VISIBLE);

            adFoxView.invalidate();

            // Reads the full-screen banner width and height from the view's AdFoxData and passes
            // them to setExpandedSize; a reflection failure is printed, and the page is still
            // finished below.
            try {
                // Read the full-screen banner size through reflection, as the getters are not public
                final Class<?> cl = Class.forName("ru.adfox.android.AdFoxData");

                Method heightGetter = cl.getDeclaredMethod("getFSBannerHeight");
                heightGetter.setAccessible(true);
                Method widthGetter = cl.getDeclaredMethod("getFSBannerWidth");
                widthGetter.setAccessible(true);


                Integer bannerHeight = (Integer) heightGetter.invoke(adFoxView.getAdFoxData());
                Integer bannerWidth = (Integer) widthGetter.invoke(adFoxView.getAdFoxData());
                adFoxView.setExpandedSize(bannerWidth,bannerHeight);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

                // Runs whether or not the size lookup succeeded, so paging always resumes after a
                // banner loads.
                PagingListView.this.setHasMoreItems(hasMoreItems);
                setIsLoading(false);
                    if (materials != null && materials.size() > 0) {
                        ListAdapter adapter = ((HeaderViewListAdapter) PagingListView.this.getAdapter()).getWrappedAdapter();
                        if (adapter instanceof MaterialBaseAdapter) {
                            Log.i("Ads", "onFinishLoading");

                            ((MaterialBaseAdapter) adapter).addItems(materials, adFoxView);
                        }
                    }

            return false;
        }
    }


    /**
     * Handles the big banner request; on failure or empty data it moves the same AdFoxView over to
     * a SmallInlineBannerListener with the same materials and hasMoreItems, so the page finishes
     * only when the small request ends.
     */
    class BigInlineBannerListener implements AdFoxView.OnDataLoadingFailedListener, AdFoxView.OnNoBannerDataListener, AdFoxView.OnDataLoadedListener
    {
        List<Material> materials;
        Context mContext;
        boolean hasMoreItems;

        public BigInlineBannerListener(List<Material> materials, Context context, boolean hasMoreItems)
        {
            this.materials = materials;
            mContext = context;
            this.hasMoreItems = hasMoreItems;
        }


        @Override
        public boolean onDataLoadingFailed(AdFoxView adFoxView, Throwable throwable) {

            Log.i("BigInlineBannerListener","onDataLoadingFailed");

            // The current category selects the menu whose URI is appended to the banner base URL.
            SportboxApplication app = SportboxApplication.getInstance();
            int categoryId =app.getCategoriesHelper().getCurrentCategoryId();

            // Fall back to the small inline banner
            SmallInlineBannerListener listener = new SmallInlineBannerListener(materials, mContext, hasMoreItems);

            // All three listeners are replaced before loadBannerData, so the new request reports
            // to the small-banner listener and not back to this one.
            adFoxView.setOnLoadingFailedListener(listener);
            adFoxView.setOnNoBannerListener(listener);
            adFoxView.setOnDataLoadedListener(listener);


            String baseMenuUrlString = SportboxApplication.getInstance().getPreferences().getSmallInlineBanner();
            String baseMenuUrlPath = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(categoryId).getUri();

            String url = (baseMenuUrlString + baseMenuUrlPath);

            // Scales by screen width over the bottom_banner_width dimension in float arithmetic;
            // for example 1080 / 360 = 3.0, and a material_preview_top_side of 100 gives a height
            // of 300 after the int cast truncates.
            float scaleSize =  SportboxApplication.getWidthDisplayInt() / mContext.getResources().getDimension(R.dimen.bottom_banner_width);
            int height = (int)(mContext.getResources().getDimension(R.dimen.material_preview_top_side) * scaleSize);

            adFoxView.setBannerSize(SportboxApplication.getWidthDisplayInt(), height);
            Log.i("Ads", "Banner size: " + SportboxApplication.getWidthDisplayInt() + "x" + height);
            adFoxView.setBannerUrl(url);

            adFoxView.loadBannerData();

            return false;
        }

        @Override
        public boolean onNoBannerData(AdFoxView adFoxView) {
            // Takes the same fallback path as onDataLoadingFailed: small-banner listener,
            // small-banner URL and unscaled height.
            Log.i("BigInlineBannerListener","onNoBannerData");

            SportboxApplication app = SportboxApplication.getInstance();
            int categoryId =app.getCategoriesHelper().getCurrentCategoryId();

            // Fall back to the small inline banner
            SmallInlineBannerListener listener = new SmallInlineBannerListener(materials, mContext, hasMoreItems);

            adFoxView.setOnLoadingFailedListener(listener);
            adFoxView.setOnNoBannerListener(listener);
            adFoxView.setOnDataLoadedListener(listener);

            String baseMenuUrlString = SportboxApplication.getInstance().getPreferences().getSmallInlineBanner();
            String baseMenuUrlPath = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(categoryId).getUri();

            String url = (baseMenuUrlString + baseMenuUrlPath);

            float scaleSize =  SportboxApplication.getWidthDisplayInt() / mContext.getResources().getDimension(R.dimen.bottom_banner_width);
            int height = (int)(mContext.getResources().getDimension(R.dimen.material_preview_top_side) * scaleSize);


            adFoxView.setBannerSize(SportboxApplication.getWidthDisplayInt(), height);
            Log.i("Ads", "Banner size: " + SportboxApplication.getWidthDisplayInt() + "x" + height);
            adFoxView.setBannerUrl(url);

            adFoxView.loadBannerData();

            return false;
        }

        @Override
        public boolean onDataLoaded(AdFoxView adFoxView) {
            // Same handling as the small listener's onDataLoaded: size the banner, reset the
            // flags, then append the materials with the banner view.
            Log.i("Ads", "onDataLoadedListener");
            adFoxView.setVisibility(View.VISIBLE);
            adFoxView.invalidate();
            try {
                // Read the full-screen banner size through reflection, as the getters are not public
                final Class<?> cl = Class.forName("ru.adfox.android.AdFoxData");

                Method heightGetter = cl.getDeclaredMethod("getFSBannerHeight");
                heightGetter.setAccessible(true);
                Method widthGetter = cl.getDeclaredMethod("getFSBannerWidth");
                widthGetter.setAccessible(true);


                Integer bannerHeight = (Integer) heightGetter.invoke(adFoxView.getAdFoxData());
                Integer bannerWidth = (Integer) widthGetter.invoke(adFoxView.getAdFoxData());
                adFoxView.setExpandedSize(bannerWidth,bannerHeight);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

                // Runs after the reflection block whatever its result, so loading ends even when
                // sizing fails.
                PagingListView.this.setHasMoreItems(hasMoreItems);
                setIsLoading(false);

                if (materials != null && materials.size() > 0) {
                    ListAdapter adapter = ((HeaderViewListAdapter) PagingListView.this.getAdapter()).getWrappedAdapter();
                    if (adapter instanceof MaterialBaseAdapter) {
                        Log.i("Ads", "onFinishLoading");

                        ((MaterialBaseAdapter) adapter).addItems(materials, adFoxView);
                    }
                }

            return false;
        }
    }


    /**
     * Builds a big inline banner view for one page of materials; it returns right after starting
     * loadBannerData, and the listener chain then finishes the page and appends the items.
     */
    private View CreateBanner(List<Material> materials, boolean hasMoreItems)
    {
        SportboxApplication app = SportboxApplication.getInstance();
        int categoryId =app.getCategoriesHelper().getCurrentCategoryId();

        // Falls back to the application context if the view has none; a context that is still null
        // is only logged.
        Context context = this.getContext();
        if (context == null) {
            context = SportboxApplication.getContext();
        }
        if (context == null) {
            Log.i("Ads", "BaseMaterial: Context is null");
        }
        BigInlineBannerListener listener = new BigInlineBannerListener(materials, context, hasMoreItems);

        AdFoxView adFoxBanner = new AdFoxView(context);
        adFoxBanner.setDialogText(R.string.open_brauser, R.string.yes, R.string.no);
        adFoxBanner.setProgressbar(true);

        adFoxBanner.setOnLoadingFailedListener(listener);
        adFoxBanner.setOnNoBannerListener(listener);

        adFoxBanner.setCloseBtnResource(R.drawable.adfox_close_btn);
        adFoxBanner.setCaching(false);

        String baseMenuUrlString = SportboxApplication.getInstance().getPreferences().getBigInlineBanner();
        String baseMenuUrlPath = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(categoryId).getUri();

        String url = (baseMenuUrlString + baseMenuUrlPath);

        float scaleSize =  SportboxApplication.getWidthDisplayInt() / getResources().getDimension(R.dimen.bottom_banner_width);
        int height = (int)(getResources().getDimension(R.dimen.material_preview_top_side) * scaleSize);
        // The big banner is twice the small banner's scaled height; for example 300 becomes 600.
        height *= 2;
        adFoxBanner.setBannerSize(SportboxApplication.getWidthDisplayInt(), height);
        Log.i("Ads", "Banner size: " + SportboxApplication.getWidthDisplayInt() + "x" + height);
        adFoxBanner.setBannerUrl(url);
        Log.i("Ads", url);
        // The data-loaded listener is set before loadBannerData, so every outcome of this request
        // reaches BigInlineBannerListener.
        adFoxBanner.setOnDataLoadedListener(listener);
        adFoxBanner.loadBannerData();

        return adFoxBanner;
    }
}
