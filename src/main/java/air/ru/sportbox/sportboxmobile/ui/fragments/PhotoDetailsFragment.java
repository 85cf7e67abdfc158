/*
 * Shows one photo material as a header (date, title and HTML text in a WebView) above a list of
 * photo previews; tapping a preview opens the gallery at that photo. newInstance stores the
 * material in the arguments, and the view code relies on mMaterial being set before onCreateView
 * runs. While the list is scrolled to its end, the host's swipe-back drag is enabled. Once the
 * view exists, a marketing banner load starts for the material's URL.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsSwipeBackActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.PhotoGalleryActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.PhotoPreviewAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class PhotoDetailsFragment extends BaseMaterialDetailsFragment implements AdapterView.OnItemClickListener{
	
	public static BaseMaterialDetailsFragment newInstance(Material data){
		BaseMaterialDetailsFragment fragment = new PhotoDetailsFragment();
		putMaterialToArgs(fragment,data);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fr_photo_details, container, false);
		
		ListView listView = (ListView) mRootView.findViewById(R.id.list);
		View header = inflater.inflate(R.layout.view_photo_details, listView,false);
		setUpSwipeToRefresh(mRootView);
		setUpHeaderView(header);
		// The header is non-selectable and is added before setAdapter, as older platform versions
		// require. It takes list position 0 and shifts each preview down by one.
		listView.addHeaderView(header, null, false);
		PhotoPreviewAdapter photoPreviewAdapter = new PhotoPreviewAdapter(getActivity(),mMaterial);
		listView.setAdapter(photoPreviewAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(getActivity()instanceof MaterialDetailsSwipeBackActivity){
					MaterialDetailsSwipeBackActivity activity = ((MaterialDetailsSwipeBackActivity)(getActivity()));
					if(activity != null){
						// Drag is enabled only when the last item is among the visible ones, e.g.
						// first 7 plus 3 visible with 10 total gives 10 == 10, true; scrolled up
						// it is false.
						activity.setDragEnabled(totalItemCount == firstVisibleItem + visibleItemCount);
					}
				}
			}
		});
		
		setUpShareCommentView(mRootView);
		
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mMaterial must be non-null here, since its URL is read before the banner load starts.
		startLoadBannerMarketing(mMaterial.getUrl());
	}
	
	@Override
	protected void setUpHeaderView(View rootView) {
		TextView dateTextView = (TextView) rootView.findViewById(R.id.time_label);
		TextView titleTextView = (TextView) rootView.findViewById(R.id.title_label);
		
		dateTextView.setText(mMaterial.getDate(getActivity()));
		titleTextView.setText(mMaterial.getTitle());
		
		WebView contentWebView = (WebView) rootView.findViewById(R.id.content_view);
		
		String htmlBody = getHtmlBody();

		// getHtmlBody supplies a String.format template whose placeholder receives the material
		// text; the result is loaded as UTF-8 HTML with no base URL.
		String finalHtmlText = String.format(htmlBody, mMaterial.getText());
		contentWebView.loadDataWithBaseURL(null, finalHtmlText, "text/html", "UTF-8", null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(),PhotoGalleryActivity.class);
		// Subtracts the header row: tapping the first preview (list position 1) sends
		// photoPosition 0.
		intent.putExtra("photoPosition", position-1 );
		intent.putExtra("material", mMaterial);
		startActivity(intent);
	}
}
