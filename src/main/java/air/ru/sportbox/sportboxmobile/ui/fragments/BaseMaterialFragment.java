/*
 * Loads a paged list of materials into a list fragment and keeps it refreshed. A swipe refresh
 * resets to page 1, and the refreshed list replaces the adapter's content through onRefreshReady.
 * The paging list's load-more callback and the parcel listener both call the subclass's
 * getMoreFeed, and appended pages come back through onAppendReady. The adapter is created on the
 * first data and is restored from the saved instance state. A click on a non-ads item hands the
 * items and position to the application's ListParcelUtils and opens MaterialDetailsActivity; its
 * result scrolls the list back to the returned position.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.ParcelRequestListener;
import air.ru.sportbox.sportboxmobile.ui.RefreshListenerInterface;
import air.ru.sportbox.sportboxmobile.ui.RefreshRequestInterface;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.MaterialBaseAdapter;
import air.ru.sportbox.sportboxmobile.ui.widgets.paging.PagingListView;
import air.ru.sportbox.sportboxmobile.utils.ListParcelUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

abstract public class BaseMaterialFragment extends ListFragment implements RefreshListenerInterface<List<Material>>, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = BaseMaterialFragment.class.getSimpleName();
    private static final String MATERIALS_TAG = "materials";
    private static final String SWIPE_REFRESH_LAYOUT_ABSENCE = "Should contain SwipeRefreshLayout with id = swipe_refresh_layout";
    Context mContext;
    protected MaterialBaseAdapter mMaterialAdapter;
    protected View mRootView;
    protected boolean mNeedMore = true;
    protected int mCurrentPage = 1;
    protected PagingListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set true only while onRefreshReady rebuilds the adapter content; onListItemClick drops
     * clicks while it is set.
     */
    private volatile AtomicBoolean mMaterialsBlocked = new AtomicBoolean();


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpSwipeToRefresh(view);
        Log.i("Sportbox", "BaseMaterialFragment: onViewCreated");
        // On recreation the saved list goes through onRefreshReady; if none was saved it receives
        // null, which builds an empty adapter and leaves the spinner untouched.
        if (savedInstanceState != null)
            onRefreshReady(savedInstanceState.<Material>getParcelableArrayList(MATERIALS_TAG));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first data arrives, so a later restore passes null to
        // onRefreshReady.
        if (mMaterialAdapter != null)
            outState.putParcelableArrayList(MATERIALS_TAG, mMaterialAdapter.getItems());
    }


    @Override
    public void onRefresh() {
        // Resets paging to the first page; the host activity must implement
        // RefreshRequestInterface or the cast throws.
        mCurrentPage = 1;
        startRefreshing();
        ((RefreshRequestInterface) getActivity()).updateBanner();
    }

    public void startRefreshing() {
        // Both refresh helpers do nothing while detached or before setUpSwipeToRefresh found the
        // layout; here mListView must also have a TextView as its empty view.
        if (isAdded() && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            ((TextView) mListView.getEmptyView()).setText(getString(R.string.wait_data));
        }
    }

    public void stopRefreshing() {
        if (isAdded() && mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    public void cleanRefresh() {
        // Requires the adapter to exist already; the old items are removed before the reload
        // starts.
        mMaterialAdapter.clear();
        onRefresh();
    }

    public void Notify() {
        if (mMaterialAdapter != null)
            mMaterialAdapter.Notify(getActivity(), null);
    }

    @Override
    public void onRefreshReady(List<Material> data) {
        Log.i("Ads", "BaseMaterialFragment: onRefreshReady");
        mMaterialsBlocked.set(true);
        if (mMaterialAdapter == null) {
            mMaterialAdapter = new MaterialBaseAdapter(SportboxApplication.getContext(), new ArrayList<Material>());

            // Data that arrives before mListView exists waits in the adapter, which onCreateView
            // then sets on the new list.
            if (mListView != null) {
                mListView.setAdapter(mMaterialAdapter);
            }
            mMaterialAdapter.Notify(getActivity(), data);

        } else {
            // An existing adapter is cleared first, so the new data replaces the old items rather
            // than following them.
            mMaterialAdapter.clear();
            if (data != null)
                Log.i("Ads", "onRefreshReady");
            mMaterialAdapter.Notify(getActivity(), data);
        }
        mMaterialsBlocked.set(false);

        // Null data is not treated as an answer, so the empty text, loading flag and spinner stay
        // as they are; an empty list switches the empty view to no_data.
        if (data != null) {
            if (mListView != null) {
                if (data.isEmpty() && isAdded())
                    ((TextView) mListView.getEmptyView()).setText(getString(R.string.no_data));
                mListView.setIsLoading(false);
            }
            stopRefreshing();

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("Sportbox", "BaseMaterialFragment: onAttach");
        mContext = activity;
    }

    @Override
    public void onAppendReady(List<Material> data, int currentPage) {
        mCurrentPage = currentPage;
        finishLoading(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE matches the request code passed to startActivityForResult in onListItemClick. A
        // missing MATERIAL_POSITION_EXTRA scrolls to position 0.
        if (requestCode == MaterialDetailsActivity.REQUEST_CODE && data != null) {
            if (mListView != null) {
                final int position = data.getIntExtra(MaterialDetailsActivity.MATERIAL_POSITION_EXTRA, 0);
                mListView.post(new Runnable() {
                    public void run() {
                        // The scroll is posted to the list's message queue; the returned item is
                        // placed 5 pixels below the list top.
                        mListView.setSelectionFromTop(position, 5);
                    }
                });

            }
        }
    }


    protected void finishLoading(List<Material> data) {
        // The first argument is true only when exactly 30 items arrived; null or any other count
        // gives false. Requires mListView.
        mListView.onFinishLoading((data != null && data.size() == 30), data);
    }

    protected void setUpSwipeToRefresh(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        if(mSwipeRefreshLayout == null)
            throw new IllegalStateException(SWIPE_REFRESH_LAYOUT_ABSENCE);
        // Paging and the swipe hand-off are wired only if mListView was assigned before this runs.
        if(mListView!=null) {
            mListView.setSwipeHandler(mSwipeRefreshLayout);
            mListView.setPagingableListener(new PagingListView.Pagingable() {
                @Override
                public void onLoadMoreItems() {
                    getMoreFeed();
                }
            });
        }
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(R.color.refresh_first, R.color.refresh_second, R.color.refresh_third, R.color.refresh_fourth);
    }

    public boolean isListEmpty()
    {
        return mMaterialAdapter == null || mMaterialAdapter.getCount() == 0;
    }

    abstract void getMoreFeed();

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the list's own adapter and is passed unchanged to createParcel
        // together with the unwrapped item list.
        Material item = (Material)l.getAdapter().getItem(position);
        if (item.getMediaType().equals("ads")){
            // Если пользователь кликает на баннер, ничего не делаем
            Log.i("Ads", "BaseMaterialFragment: Inline ads touch");
        }
        else {
            if (!mMaterialsBlocked.get() && l.getAdapter() != null) {
                // A ClassCastException cancels opening the details without any message. It is
                // raised when the host is not a RootActivity, the application is not a
                // SportboxApplication, or the list adapter is not a HeaderViewListAdapter wrapping
                // a MaterialBaseAdapter.
                try {

                    Intent intent = new Intent(getActivity(), MaterialDetailsActivity.class);
                    String rubricTitle = ((RootActivity)getActivity()).getCurrentCategoryTitle();
                    intent.putExtra("rubric_title", rubricTitle);
                    ListAdapter adapter = ((HeaderViewListAdapter) mListView.getAdapter())
                            .getWrappedAdapter();
                    ListParcelUtils parcelUtils = ((SportboxApplication) getActivity()
                            .getApplication())
                            .getParcelUtils();
                    parcelUtils.createParcel(((MaterialBaseAdapter) adapter).getItems(),
                            position);
                    parcelUtils
                            .setParcelRequestListener(new ParcelListener());

                    startActivityForResult(intent, MaterialDetailsActivity.REQUEST_CODE);
                } catch (ClassCastException exc) {
                    // do nothing
                }
            }
        }

    }

    /**
     * Inner class that calls getMoreFeed when parcelUtils reports onDataNeeded, and skips the call
     * once the fragment has no activity.
     */
    class ParcelListener implements ParcelRequestListener {

        @Override
        public void onDataNeeded() {

            if( getActivity() != null )
                getMoreFeed();
        }
    }
}
