/*
 * Shows the news feed in a paging list. A rebuilt view gets back the adapter the fragment already
 * holds. When the list asks for more items, mNeedMore decides between requesting page mCurrentPage
 * + 1 from the hosting RootActivity and ending the list's loading state. Pull-to-refresh asks the
 * host for the news again, and a static field holds one AdFoxView for all instances.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.ui.RefreshRequestInterface;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.widgets.paging.PagingListView;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.adfox.android.AdFoxView;

public class NewsFragment extends BaseMaterialFragment {
	/**
	 * Static, so one banner is shared by every instance and stays set across their recreation
	 * until setBanner replaces it.
	 */
	private static AdFoxView mBanner;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.fr_materials, container, false);
		mListView = (PagingListView)mRootView.findViewById(android.R.id.list);
		// Reattaches the fragment's existing adapter to the new list; with none yet, the list is
		// left without an adapter.
		if(mListView.getAdapter() == null && mMaterialAdapter != null){
			mListView.setAdapter(mMaterialAdapter);
		}
		
		mListView.setHasMoreItems(true);
		mListView.setPagingableListener(new PagingListView.Pagingable() {

			@Override
			public void onLoadMoreItems() {
				if (mNeedMore) {
					Log.i("Ads", "NewsFragment:  getNewsfeed");
					getNewsfeed();
				} else {
					Log.i("Ads", "NewsFragment:  mListView.onFinishLoading");
					mListView.onFinishLoading(false, null);
				}
			}
		});
		
		return mRootView;
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		((RefreshRequestInterface)getActivity()).getNews();
	}
	
	@Override
	void getMoreFeed() {
		getNewsfeed();
	}
	
	/**
	 * Requests the page after the last loaded one, e.g. mCurrentPage 2 asks for page 3; the host
	 * must be a RootActivity or the cast throws.
	 */
	private void getNewsfeed(){
		((RootActivity)getActivity()).getNews(mCurrentPage + 1);
	}

	public static void setBanner(AdFoxView banner) {
		mBanner = banner;
	}

	public static AdFoxView getBanner() {
		return mBanner;
	}
}
