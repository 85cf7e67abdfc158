/*
 * Shows one video category as a paged, swipe-to-refresh list of materials inside a parent
 * VideoFragment, which fetches the data and reports back through onRefreshReady and onAppendReady.
 * Scrolling to the end calls the parent for page mCurrentPage + 1, and each reply updates the
 * shared adapter, the current page and the list's footer and loading state. The banner listeners
 * hold a page of materials while an AdFoxView loads, then apply that page with or without the
 * banner. A big banner is tried first and falls back to a small one. Taps open
 * MaterialDetailsActivity with the whole item list handed over through the application's
 * ListParcelUtils.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.ParcelRequestListener;
import air.ru.sportbox.sportboxmobile.ui.VideoInitialInterface;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.RootActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.MaterialBaseAdapter;
import air.ru.sportbox.sportboxmobile.ui.widgets.paging.PagingListView;
import air.ru.sportbox.sportboxmobile.utils.ListParcelUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import ru.adfox.android.AdFoxView;

/**
 * The non-default constructor sets mParent and mCurVideoType. An instance the system restores
 * through the no-arg constructor takes them in onCreateView, from the fragment holding it and
 * from its saved state.
 */
@SuppressLint("ValidFragment")
public class VideoListFragment extends ListFragment implements VideoInitialInterface<List<Material>> {
	
	/**
	 * Message for the exception thrown by setUpSwipeToRefresh when the inflated layout has no
	 * refresh container.
	 */
	private static final String SWIPE_REFRESH_LAYOUT_ABSENCE =
			"Should contain SwipeRefreshLayout with id = swipe_refresh_layout";
	/**
	 * Bundle key under which onSaveInstanceState stores mCurVideoType and onCreateView reads it
	 * back.
	 */
	private static final String VIDEO_TYPE = "video_type";
	private ViewGroup mRootView;
	private MaterialBaseAdapter mMaterialAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private PagingListView mListView;
	/**
	 * Number of the last page applied to the list. Refresh resets it to 1, and each non-empty
	 * append sets it to the page just received.
	 */
	private int mCurrentPage = 1;
	/**
	 * Source of both page requests and refresh gestures, so it must be set before the list can
	 * page or be pulled.
	 */
	private VideoFragment mParent;
	private VideoFragment.VideoType mCurVideoType;
	/**
	 * Static, so a single banner reference is shared by every instance of this fragment and
	 * outlives any one view.
	 */
	private static AdFoxView mBanner=null;
	
	public static void setBanner(AdFoxView banner){
		mBanner=banner;
	}
	
	public static AdFoxView getBanner(){
		return mBanner;
	}
	
	public VideoListFragment() {
		
	}
	
	public VideoListFragment(VideoFragment parent, VideoFragment.VideoType videoType) {
		super();
		mParent = parent;
		mCurVideoType = videoType;
	}
	
	/**
	 * Restores mParent and mCurVideoType first because the paging listener and setUpSwipeToRefresh
	 * below both rely on them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mParent == null)
			mParent = (VideoFragment) getParentFragment();
		if (mCurVideoType == null && savedInstanceState != null)
			mCurVideoType = (VideoFragment.VideoType) savedInstanceState.getSerializable(VIDEO_TYPE);
		mRootView = (ViewGroup) inflater.inflate(R.layout.fr_videolist, container, false);
		mListView = (PagingListView) mRootView.findViewById(android.R.id.list);
		
		// An adapter built while no view existed, or kept from an earlier view, is attached here,
		// since createAdapter only attaches when mListView is set.
		if (mListView.getAdapter() == null && mMaterialAdapter != null) {
			mListView.setAdapter(mMaterialAdapter);
		}
		
		// The list calls this when the user nears the end, which asks the parent for the next
		// page.
		mListView.setPagingableListener(new PagingListView.Pagingable() {
			
			@Override
			public void onLoadMoreItems() {
				getVideosFeed();
			}
		});
		
		// Must run after mRootView and mListView are assigned, because it looks up the refresh
		// container in mRootView and hands it to the list.
		setUpSwipeToRefresh(mRootView);
		
		return mRootView;
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE is the request code used in onListItemClick. The details screen returns the position
		// it ended on as MATERIAL_POSITION_EXTRA, and 0 is used if it is missing.
		if (requestCode == MaterialDetailsActivity.REQUEST_CODE) {
			if (data == null || mListView == null) {
				return;
			}
			final int position = data.getIntExtra(MaterialDetailsActivity.MATERIAL_POSITION_EXTRA, 0);
			// Posting defers the scroll until the list handles its queued messages, after pending
			// layout. The 5 is the pixel gap kept above the selected row.
			mListView.post(new Runnable() {
				
				@Override
				public void run() {
					mListView.setSelectionFromTop(position, 5);
				}
			});
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the video type so a system-restored instance, built with the no-arg constructor,
		// can read it in onCreateView.
		outState.putSerializable(VIDEO_TYPE, mCurVideoType);
	}

	@Override
	public void onResume() {
		super.onResume();
		clearField();
	}
	
	/**
	 * With no items yet, this hides the loading footer and clears the loading flag, so a resumed
	 * empty list does not keep showing a pending load.
	 */
	public void clearField() {
		if (mRootView != null && mListView != null && (mMaterialAdapter == null || mMaterialAdapter.getCount() == 0)) {
			mListView.setIsLoading(false);
			mListView.disableFooterView();
		}
	}
	
	@Override
	public PagingListView getListView() {
		return mListView;
	}
	
	/**
	 * Starts paging over: the next request becomes page 2 again, and the list accepts more items.
	 */
	public void clearState() {
		mCurrentPage = 1;
		if (mListView != null) {
			mListView.setHasMoreItems(true);
		}
	}

	public void setUpSwipeToRefresh(View v) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh_layout);
		// Fails fast when the layout lacks the container, instead of failing later on a null
		// listener call.
		if (mSwipeRefreshLayout == null) { throw new IllegalStateException(SWIPE_REFRESH_LAYOUT_ABSENCE); }
		if(mListView != null){
			mListView.setSwipeHandler(mSwipeRefreshLayout);			
		}
		// Refresh gestures go to the parent fragment.
		mSwipeRefreshLayout.setOnRefreshListener(mParent);
		
		mSwipeRefreshLayout.setColorScheme(
				R.color.refresh_first,
				R.color.refresh_second,
				R.color.refresh_third,
				R.color.refresh_fourth
				);
	}

	/**
	 * Asks for the page after the last one applied. For example, after a refresh mCurrentPage is 1
	 * and this requests 2. mCurrentPage only advances when onAppendReady or a banner listener
	 * applies a reply, so a repeat trigger before then asks for the same page again.
	 */
	private void getVideosFeed() {
		mParent.getVideosFeed(this, mCurVideoType, mCurrentPage + 1);
	}

	/**
	 * With no adapter yet, the first data builds one whether or not it is null. Later calls merge
	 * non-null data. The loading flag and refresh spinner are cleared only when data arrived.
	 */
	private void updateList(List<Material> data, boolean appendMode) {
		if (mMaterialAdapter == null) {
			mMaterialAdapter = createAdapter(data);
		} else if(data != null) {
			updateData(mMaterialAdapter, data, appendMode);
		}
		if (data != null) {
			if (mListView != null) {
				// getString needs the fragment to be attached, hence the isAdded check before
				// showing the no-data text.
				if (data.isEmpty() && isAdded()) {
					((TextView) mListView.getEmptyView()).setText(getString(R.string.no_data));
				}
				mListView.setIsLoading(false);
			}
			stopRefreshing();
		}
	}
	
	/**
	 * Same flow as the two-argument version, but the banner view is passed to the adapter together
	 * with the items.
	 */
	private void updateList(List<Material> data, boolean appendMode, AdFoxView banner) {
		if (mMaterialAdapter == null) {
			mMaterialAdapter = createAdapter(data, banner);
		} else if(data != null) {
			updateData(mMaterialAdapter, data, appendMode, banner);
		}
		if (data != null) {
			if (mListView != null) {
				if (data.isEmpty() && isAdded()) {
					((TextView) mListView.getEmptyView()).setText(getString(R.string.no_data));
				}
				mListView.setIsLoading(false);
			}
			stopRefreshing();
		}
	}
	
	public void Notify() {
		if (mMaterialAdapter != null) {
			mMaterialAdapter.Notify(this.getActivity(), null);
		}
	}
	
	/**
	 * When replacing, the list is cleared first. While attached, the new items go through
	 * adapter.Notify with the activity, and while detached they are added and the list notified
	 * directly. When appending, items are added at the end.
	 */
	private void updateData(MaterialBaseAdapter adapter, List<Material> data, boolean append) {
		if(adapter != null){
			if(!append){
				adapter.clear();
				if(this.getActivity() == null){
					adapter.addItems(data);
					adapter.notifyDataSetChanged();
				} else {
					adapter.Notify(this.getActivity(), data);
				}
			}else{
				Log.i("Ads", "updateData");
				adapter.addItems(data);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Clears only when replacing, then always adds the items together with the banner and notifies
	 * the list.
	 */
	private void updateData(MaterialBaseAdapter adapter, List<Material> data, boolean append, AdFoxView banner) {
		if(adapter != null){
			if(!append){
				adapter.clear();
			}
			Log.i("Ads", "updateData with banner");
			adapter.addItems(data, banner);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Uses the application context rather than the activity, and attaches the adapter only when
	 * the view exists, leaving onCreateView to attach it otherwise.
	 */
	private MaterialBaseAdapter createAdapter(List<Material> materials) {
		MaterialBaseAdapter adapter = new MaterialBaseAdapter(SportboxApplication.getContext(), materials);
		if (mListView != null) {
			mListView.setAdapter(adapter);
		}
		return adapter;
	}
	
	private MaterialBaseAdapter createAdapter(List<Material> materials, AdFoxView banner) {
			MaterialBaseAdapter adapter = new MaterialBaseAdapter(SportboxApplication.getContext(), materials, banner);
			if (mListView != null) {
				mListView.setAdapter(adapter);
			}
		return adapter;
	}
	
	/**
	 * Applies a full reload. With fewer than 30 items the footer is hidden so paging stops, and
	 * otherwise the footer is shown and the adapter set on the list again. A null list takes the
	 * else branch.
	 */
	@Override
	public void onRefreshReady(List<Material> data, VideoFragment.VideoType type) {
		if (mMaterialAdapter != null) {
			mMaterialAdapter.clear();
		}
		updateList(data, false);
		mCurrentPage = 1;
		stopRefreshing();
		if (mListView != null) {
			mListView.setIsLoading(false);
			if (data != null && data.size() < 30) {
				mListView.disableFooterView();
			} else {
				mListView.enableFooterView();
				mListView.setAdapter(mMaterialAdapter);
			}
		}
	}
	
	@Override
	public void onAppendReady(List<Material> data, VideoFragment.VideoType type, int pageNumber) {
		if(data == null || data.size() == 0){
			mListView.disableFooterView();
			stopRefreshing();
		} else {
			updateList(data, true);
			mCurrentPage = pageNumber;
			if (data.size() < 30) {
				mListView.disableFooterView();
			}
			stopRefreshing();
		}
	}
		
	/**
	 * Shows the spinner and switches the empty-list text to the waiting message until
	 * stopRefreshing or a data reply replaces it.
	 */
	public void startRefreshing() {
		if (isAdded() && mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(true);
			((TextView) mListView.getEmptyView()).setText(getString(R.string.wait_data));
		}
	}
	
	private void stopRefreshing() {
		if (isAdded() && mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
	
	@Override
	public void onListItemClick(ListView listView, View v, final int position, long id) {
		// Items whose media type is "ads" stand for inline banners, so tapping one only logs.
		final Material material = (Material) listView.getAdapter().getItem(position);
		if(material.getMediaType().equals("ads")){
			Log.i("Ads", "VideoListFragment: Inline ads touch");
		} else {
			if (listView.getAdapter() != null) {
				try {
					Intent intent = new Intent(getActivity(), MaterialDetailsActivity.class);
					String rubricTitle = ((RootActivity) getActivity()).getCurrentCategoryTitle();
					intent.putExtra("rubric_title", rubricTitle);
					// The list wraps the material adapter because of its footer. If either cast
					// here fails, the ClassCastException is caught and the tap does nothing.
					ListAdapter adapter = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
					ListParcelUtils parcelUtils = ((SportboxApplication) getActivity().getApplication()).getParcelUtils();
					// Hands the full item list and the tapped position to the application-wide
					// parcel holder, so the details screen can page through the same materials.
					parcelUtils.createParcel(((MaterialBaseAdapter) adapter).getItems(), position);
					// When the details screen needs more items, the next page is requested through
					// the same path as scrolling, and it lands in this fragment's adapter.
					parcelUtils.setParcelRequestListener(new ParcelRequestListener() {
						
						@Override
						public void onDataNeeded() {
							getVideosFeed();
						}
					});
					// Started from the parent fragment, so the result with the final position goes
					// to the parent's onActivityResult.
					getParentFragment().startActivityForResult(intent, MaterialDetailsActivity.REQUEST_CODE);
				} catch (ClassCastException e) {
					// ignored
				}
			}
		}
	}
	
	/**
	 * Builds a big inline banner for the current category and returns the view. The list update
	 * for these materials is left to BigInlineBannerListener, which applies it when the banner
	 * loads, fails or has no data.
	 */
	private View CreateBanner(List<Material> materials, boolean append, int pageNumber) {
		SportboxApplication app = SportboxApplication.getInstance();
		
		int categoryId = app.getCategoriesHelper().getCurrentCategoryId();
		Context context = getActivity();
		// Falls back to the application context when the fragment is detached, and only logs if
		// that is also null.
		if(context == null) context = SportboxApplication.getContext();
		if(context == null) Log.i("Ads", "VideoList: Context is null");
		BigInlineBannerListener listener = new BigInlineBannerListener(materials, context, append, pageNumber);
		AdFoxView adFoxView = new AdFoxView(context);
		adFoxView.setDialogText(R.string.open_brauser, R.string.yes, R.string.no);
		adFoxView.setProgressbar(true);
		adFoxView.setOnLoadingFailedListener(listener);
		adFoxView.setOnNoBannerListener(listener);
		adFoxView.setCloseBtnResource(R.drawable.adfox_close_btn);
		adFoxView.setCaching(false);
		
		// The banner URL is the stored big-inline prefix followed by the current category's menu
		// URI.
		String banner = SportboxApplication.getInstance().getPreferences().getBigInlineBanner();
		String categoryUri = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(categoryId).getUri();
		String uri = banner+categoryUri;
		// big banner is twice the height of the small one
		float ratio  = (SportboxApplication.getWidthDisplayInt()/getResources().getDimension(R.dimen.bottom_banner_width));
		ratio = (int)(ratio*getResources().getDimension(R.dimen.material_preview_top_side))*2;
		adFoxView.setBannerSize(SportboxApplication.getWidthDisplayInt(), (int)ratio);
		Log.i("Ads", "Banner size: " + SportboxApplication.getWidthDisplayInt() + "x" + (int)ratio);
		
		adFoxView.setBannerUrl(uri);
		Log.i("Ads", uri);
		adFoxView.setOnDataLoadedListener(listener);
		adFoxView.loadBannerData();
		return adFoxView;
	}

	/**
	 * Holds one page of materials with its append flag and page number while a small banner loads.
	 * Each outcome applies that page exactly as onAppendReady or onRefreshReady would, with or
	 * without the banner.
	 */
	class SmallInlineBannerListener implements AdFoxView.OnDataLoadingFailedListener, AdFoxView.OnNoBannerDataListener, AdFoxView.OnDataLoadedListener{
		List<Material> materials;
		Context mContext;
		boolean append;
		int pageNumber;
		
		public SmallInlineBannerListener(List<Material> materials,  Context context, boolean append, int pageNumber){
			this.materials = materials;
			mContext = context;
			this.append = append;
			this.pageNumber = pageNumber;
		}
		
		@Override
		public boolean onDataLoadingFailed(AdFoxView adFoxView, Throwable throwable) {
			Log.i("SmallInlineBannerListener","onDataLoadingFailed");
			if (append) {
				if(materials == null || materials.size() == 0){
					mListView.disableFooterView();
					stopRefreshing();
				} else {
					updateList(materials, true);
					mCurrentPage = pageNumber;
					if(materials.size() < 30) {
						mListView.disableFooterView();
					}
					stopRefreshing();
				}
			} else {
				if (mMaterialAdapter != null) {
					mMaterialAdapter.clear();
				}
				updateList(materials, false);
				mCurrentPage = 1;
				stopRefreshing();
				if (mListView != null) {
					mListView.setIsLoading(false);
					if (materials != null && materials.size() < 30) {
						mListView.disableFooterView();
					} else {
						mListView.enableFooterView();
						mListView.setAdapter(mMaterialAdapter);
					}
				}
			}
			return false;
		}
		  
		@Override
		public boolean onNoBannerData(AdFoxView adFoxView) {
			Log.i("SmallInlineBannerListener","onNoBannerData");
			if (append) {
				if(materials == null || materials.size() == 0){
					mListView.disableFooterView();
					stopRefreshing();
				} else {
					updateList(materials, true);
					mCurrentPage = pageNumber;
					if(materials.size() < 30) {
						mListView.disableFooterView();
					}
					stopRefreshing();
				}
			} else {
				if (mMaterialAdapter != null) {
					mMaterialAdapter.clear();
				}
				updateList(materials, false);
				mCurrentPage = 1;
				stopRefreshing();
				if (mListView != null) {
					mListView.setIsLoading(false);
					if (materials != null && materials.size() < 30) {
						mListView.disableFooterView();
					} else {
						mListView.enableFooterView();
						mListView.setAdapter(mMaterialAdapter);
					}
				}
			}
			return false;
		}

		@Override
		public boolean onDataLoaded(AdFoxView adFoxView) {
			Log.i("Ads", "onDataLoadedListener");
			adFoxView.setVisibility(View.VISIBLE);
			adFoxView.invalidate();
			// the full-screen banner size is not public in AdFoxData, read it via reflection
			try{
				  Class clazz = Class.forName("ru.adfox.android.AdFoxData");
				  String methodName = "getFSBannerHeight";
				  Method methodH;
				  methodH = clazz.getDeclaredMethod(methodName);
				  methodH.setAccessible(true);
				  methodName = "getFSBannerWidth";
				  Method methodW = clazz.getDeclaredMethod(methodName);
				  methodW.setAccessible(true);
				  Integer bannerHeight = (Integer)methodH.invoke(adFoxView.getAdFoxData());
				  Integer bannerWidth = (Integer)methodW.invoke(adFoxView.getAdFoxData());
				  adFoxView.setExpandedSize(bannerWidth, bannerHeight);
			}catch(ClassNotFoundException e){
				  e.printStackTrace();
			}catch(NoSuchMethodException e){
				  e.printStackTrace();
			}catch(InvocationTargetException e){
				  e.printStackTrace();
			}catch(IllegalAccessException e){
				  e.printStackTrace();
			}
			
			if (append) {
				if(materials == null || materials.size() == 0){
					mListView.disableFooterView();
					stopRefreshing();
				} else {
					updateList(materials, true, adFoxView);
					mCurrentPage = pageNumber;
					if(materials.size() < 30) {
						mListView.disableFooterView();
					}
					stopRefreshing();
				}
			} else {
				if (mMaterialAdapter != null) {
					mMaterialAdapter.clear();
				}
				updateList(materials, false, adFoxView);
				mCurrentPage = 1;
				stopRefreshing();
				if (mListView != null) {
					mListView.setIsLoading(false);
					if (materials != null && materials.size() < 30) {
						mListView.disableFooterView();
					} else {
						mListView.enableFooterView();
						mListView.setAdapter(mMaterialAdapter);
					}
				}
			}
			return false;
		}

	}
	
	/**
	 * First stage of the inline banner. It carries the same page data as the small listener. On
	 * failure or no data it retries the same view as a small banner, and on success it applies the
	 * page with the big banner.
	 */
	class BigInlineBannerListener implements AdFoxView.OnDataLoadingFailedListener, AdFoxView.OnNoBannerDataListener, AdFoxView.OnDataLoadedListener{
		List<Material> materials;
		Context mContext;
		boolean append;
		int pageNumber;
		
		public BigInlineBannerListener(List<Material> materials,  Context context, boolean append, int pageNumber){
			this.materials = materials;
			mContext = context;
			this.append = append;
			this.pageNumber = pageNumber;
		}
		
		@Override
		public boolean onDataLoadingFailed(AdFoxView adFoxView, Throwable throwable) {
			Log.i("BigInlineBannerListener","onDataLoadingFailed");
			
			// fall back to the small inline banner
			SportboxApplication app = SportboxApplication.getInstance();
			int categoryId = app.getCategoriesHelper().getCurrentCategoryId();
			SmallInlineBannerListener listener = new SmallInlineBannerListener(materials, mContext, append, pageNumber);
			// All three listeners on the view are replaced, so the small banner's outcome
			// completes the pending list update exactly once.
			adFoxView.setOnLoadingFailedListener(listener);
			adFoxView.setOnNoBannerListener(listener);
			adFoxView.setOnDataLoadedListener(listener);
			String banner = SportboxApplication.getInstance().getPreferences().getSmallInlineBanner();
			String categoryUri = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(categoryId).getUri();
			String uri = banner+categoryUri;
			// Same scaling as CreateBanner but without doubling. With the same example numbers,
			// this gives 607.
			float ratio  = (SportboxApplication.getWidthDisplayInt()/mContext.getResources().getDimension(R.dimen.bottom_banner_width));
			ratio = (int)(ratio*mContext.getResources().getDimension(R.dimen.material_preview_top_side));
			adFoxView.setBannerSize(SportboxApplication.getWidthDisplayInt(), (int)ratio);
			Log.i("Ads", "Banner size: " + SportboxApplication.getWidthDisplayInt() + "x" + (int)ratio);
			adFoxView.setBannerUrl(uri);
			adFoxView.loadBannerData();
			return false;
		}
		  
		@Override
		public boolean onNoBannerData(AdFoxView adFoxView) {
			Log.i("BigInlineBannerListener", "onNoBannerData");
			// fall back to the small inline banner
			SportboxApplication app = SportboxApplication.getInstance();
			int categoryId = app.getCategoriesHelper().getCurrentCategoryId();
			// Same retry as onDataLoadingFailed, switching the view to the small-banner URL,
			// listeners and size.
			SmallInlineBannerListener listener = new SmallInlineBannerListener(materials, mContext, append, pageNumber);
			adFoxView.setOnLoadingFailedListener(listener);
			adFoxView.setOnNoBannerListener(listener);
			adFoxView.setOnDataLoadedListener(listener);
			String banner = SportboxApplication.getInstance().getPreferences().getSmallInlineBanner();
			String categoryUri = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(categoryId).getUri();
			
			String uri = banner+categoryUri;
			float ratio  = (SportboxApplication.getWidthDisplayInt()/mContext.getResources().getDimension(R.dimen.bottom_banner_width));
			ratio = (int)(ratio*mContext.getResources().getDimension(R.dimen.material_preview_top_side));
			adFoxView.setBannerSize(SportboxApplication.getWidthDisplayInt(), (int)ratio);
			Log.i("Ads", "Banner size: " + SportboxApplication.getWidthDisplayInt() + "x" + (int)ratio);
			adFoxView.setBannerUrl(uri);
			adFoxView.loadBannerData();
			return false;
		}

		@Override
		public boolean onDataLoaded(AdFoxView adFoxView) {
			Log.i("Ads", "onDataLoadedListener");
			adFoxView.setVisibility(View.VISIBLE);
			adFoxView.invalidate();
			// the full-screen banner size is not public in AdFoxData, read it via reflection
			try{
				  Class clazz = Class.forName("ru.adfox.android.AdFoxData");
				  String methodName = "getFSBannerHeight";
				  Method methodH;
				  methodH = clazz.getDeclaredMethod(methodName);
				  methodH.setAccessible(true);
				  methodName = "getFSBannerWidth";
				  Method methodW = clazz.getDeclaredMethod(methodName);
				  methodW.setAccessible(true);
				  Integer bannerHeight = (Integer)methodH.invoke(adFoxView.getAdFoxData());
				  Integer bannerWidth = (Integer)methodW.invoke(adFoxView.getAdFoxData());
				  adFoxView.setExpandedSize(bannerWidth, bannerHeight);
			}catch(ClassNotFoundException e){
				  e.printStackTrace();
			}catch(NoSuchMethodException e){
				  e.printStackTrace();
			}catch(InvocationTargetException e){
				  e.printStackTrace();
			}catch(IllegalAccessException e){
				  e.printStackTrace();
			}
			
			if (append) {
				if(materials == null || materials.size() == 0){
					mListView.disableFooterView();
					stopRefreshing();
				} else {
					updateList(materials, true, adFoxView);
					mCurrentPage = pageNumber;
					if(materials.size() < 30) {
						mListView.disableFooterView();
					}
					stopRefreshing();
				}
			} else {
				if (mMaterialAdapter != null) {
					mMaterialAdapter.clear();
				}
				updateList(materials, false, adFoxView);
				mCurrentPage = 1;
				stopRefreshing();
				if (mListView != null) {
					mListView.setIsLoading(false);
					if (materials != null && materials.size() < 30) {
						mListView.disableFooterView();
					} else {
						mListView.enableFooterView();
						mListView.setAdapter(mMaterialAdapter);
					}
				}
			}
			return false;
		}

	}
}
