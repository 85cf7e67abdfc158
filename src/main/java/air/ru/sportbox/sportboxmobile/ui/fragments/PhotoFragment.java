/*
 * Photo counterpart of the news list: it reattaches the fragment's adapter to a fresh paging list.
 * When the list reaches its end, it asks the hosting RootActivity for page mCurrentPage + 1 of
 * photos, or ends the list's loading state when mNeedMore is false. Refresh asks for photos again
 * through the host's RefreshRequestInterface.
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

public class PhotoFragment extends BaseMaterialFragment {
	final static private String TAG = PhotoFragment.class.getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_materials, container,
				false);
		
		mListView = (PagingListView)rootView.findViewById(android.R.id.list);
		if(mListView.getAdapter() == null && mMaterialAdapter != null){
			mListView.setAdapter(mMaterialAdapter);
		}
		
		// Paging starts enabled on every new view; the listener decides later whether any page
		// remains.
		mListView.setHasMoreItems(true);
		mListView.setPagingableListener(new PagingListView.Pagingable() {

			@Override
			public void onLoadMoreItems() {
				if (mNeedMore) {
					Log.i("Ads", "PhotoFragment: getPhotosfeed");
					getPhotosfeed();
				} else {
					Log.i("Ads", "PhotoFragment:  mListView.onFinishLoading");
					mListView.onFinishLoading(false, null);
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		((RefreshRequestInterface)getActivity()).getPhotos();
	}
	
	@Override
	void getMoreFeed() {
		getPhotosfeed();
	}

	/**
	 * E.g. mCurrentPage 0 requests page 1; the host must be a RootActivity or the cast throws.
	 */
	private void getPhotosfeed(){
		((RootActivity)getActivity()).getPhotos(mCurrentPage + 1);
	}
}
