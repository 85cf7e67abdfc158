package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Icon;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsSwipeBackActivity;
import air.ru.sportbox.sportboxmobile.ui.widgets.ShareCommentView;
import air.ru.sportbox.sportboxmobile.utils.CropSquareTransformation;
import air.ru.sportbox.sportboxmobile.utils.MetricsUtils;
import air.ru.sportbox.sportboxmobile.utils.ShareUtil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.adfox.android.AdFoxView;

public abstract class BaseMaterialDetailsFragment extends Fragment implements
		ShareCommentView.OnShareCommentListener,
		SwipeRefreshLayout.OnRefreshListener {

	protected View mRootView;

	private static final String SWIPE_REFRESH_LAYOUT_ABSENCE =
			"Should contain SwipeRefreshLayout with id = swipe_refresh_layout";
	public static final String TAG = BaseMaterialDetailsFragment.class.getSimpleName();

	private static final int WIDTH_RATIO = 16;
	private static final int HEIGHT_RATIO = 9;

	public static final String MATERIAL_ARG = "material";
	private ShareCommentView mShareCommentView;
	private SwipeRefreshLayout mRefreshLayout;
	protected Material mMaterial;
	private LinearLayout mMarketing;
	private boolean mRefreshingFlag;
	private AdFoxView adFoxViewRoot;

	/**
	 * Updates the spinner now if the view exists and also stores the flag, so onViewCreated can
	 * reapply it when the view is created later.
	 */
	public void setRefreshingFlag(boolean refreshingFlag){
		if(refreshingFlag)
			showRefreshing();
		else
			stopRefreshing();
		mRefreshingFlag = refreshingFlag;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments mMaterial stays null, and onCreateView then fails on it, so instances
		// are expected to be built through putMaterialToArgs.
		if (getArguments() != null) {
			mMaterial = getArguments().getParcelable(MATERIAL_ARG);
			MetricsUtils.trackEvent("", mMaterial.getUrl());
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.fr_base_details, container, false);
		setUpHeaderView(mRootView);
		setUpShareCommentView(mRootView);

		final ScrollView scrollView = (ScrollView) mRootView.findViewById(R.id.scroll_content);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				int scrollY = scrollView.getScrollY();
				// Drag is enabled only at the exact bottom: with a 2000 px child in an 800 px
				// scroll view, only scrollY 1200 enables it. At scrollY 0 the state set by
				// setWebViewReadyListener is kept.
				if (scrollY != 0 && getActivity() instanceof MaterialDetailsSwipeBackActivity){
					MaterialDetailsSwipeBackActivity activity = (MaterialDetailsSwipeBackActivity)(getActivity());
					if (activity != null){
						activity.setDragEnabled(scrollY ==(scrollView.getChildAt(0).getHeight() - scrollView.getHeight()));
					}
				}
			}
		});

		return mRootView;
	}
	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mMarketing = (LinearLayout) view.findViewById(R.id.marketing);
		// A refresh requested before the view existed is resumed here; the cast requires the host
		// to be MaterialDetailsActivity.
		if (mRefreshingFlag){
			((MaterialDetailsActivity)getActivity()).setDetailsFragmentParcelObserver(this);
			showRefreshing();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume covers a page that is already visible. setUserVisibleHint covers a pager page
		// becoming visible later.
		if (getUserVisibleHint()) {
			setWebViewReadyListener();
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A pager can call this before the fragment is attached, when mRootView may not exist yet;
		// onResume covers that case later.
		if (isVisibleToUser && isAdded()) {
			setWebViewReadyListener();
		}
	}
	@Override public void onRefresh()
	{
		startRefreshing();
	}

	public void startRefreshing()
	{
		showRefreshing();
		updateMaterial();
		// The banner is reloaded with the URL of the current material, because updateMaterial only
		// replaces mMaterial later, in its asynchronous response.
		startLoadBannerMarketing(mMaterial.getUrl());
	}

	public void showRefreshing()
	{
		if(isAdded() && mRefreshLayout != null)
			mRefreshLayout.setRefreshing(true);
	}

	public void stopRefreshing()
	{
		if(isAdded() && mRefreshLayout != null)
			mRefreshLayout.setRefreshing(false);
	}

	protected void startLoadBannerMarketing(String url){
			mMarketing.setVisibility(View.VISIBLE);
			mMarketing.removeAllViews();
			// The banner address is the banner prefix stored in preferences followed by the
			// material's relative URL.
			String bannerUrl = SportboxApplication.getInstance().getPreferences().getBanner() + url;
//		fixed size for bottom banner
			float bannerWidthRatio =  SportboxApplication.getWidthDisplayInt() / getResources().getDimension(R.dimen.bottom_banner_width);
			int heightPixels = (int) (getResources().getDimension(R.dimen.bottom_banner_height) * bannerWidthRatio);
			adFoxViewRoot = new AdFoxView(getActivity(), bannerUrl, SportboxApplication.getWidthDisplayInt(), heightPixels);
			mMarketing.addView(adFoxViewRoot);
			adFoxViewRoot.setProgressbar(true);
			adFoxViewRoot.setExpandedSize(SportboxApplication.getWidthDisplayInt(), SportboxApplication.getHeightDisplayInt());
			adFoxViewRoot.setCloseBtnResource(R.drawable.adfox_close_btn);
			adFoxViewRoot.loadBannerData();
			adFoxViewRoot.setOnBannerShownListener(new AdFoxView.OnBannerShownListener() {
				@Override
				public boolean onBannerShown(AdFoxView adFoxView) {
					// A shown banner changes the content height, so the drag check is redone if
					// this page is the visible one.
					if (getUserVisibleHint() && isAdded()) {
						setWebViewReadyListener();
					}
					return false;
				}
			});
			adFoxViewRoot.setDialogText(R.string.open_brauser, R.string.yes, R.string.no);
			adFoxViewRoot.setOnNoBannerListener(new AdFoxView.OnNoBannerDataListener() {
				@Override
				public boolean onNoBannerData(AdFoxView adFoxView) {
					// The container is hidden when no banner arrives or loading fails, so no empty
					// space stays under the content.
					mMarketing.setVisibility(View.GONE);
					return false;
				}
			});
			adFoxViewRoot.setOnLoadingFailedListener(new AdFoxView.OnDataLoadingFailedListener() {
				@Override
				public boolean onDataLoadingFailed(AdFoxView adFoxView, Throwable throwable) {
					mMarketing.setVisibility(View.GONE);
					return false;
				}
			});
		// This separate tracking request uses the getOneXOne preference plus the material URL and
		// is sent whatever the banner outcome.
		SportboxApplication.getInstance().getNetworkHelper().zeroPixel(
				SportboxApplication.getInstance().getPreferences().getOneXOne() + url);
		}

	protected static void putMaterialToArgs(Fragment fragment, Material material){
		Bundle args = new Bundle();
		args.putParcelable(MATERIAL_ARG, material);
		fragment.setArguments(args);
	}

	/**
	 * Called from onCreateView and again after a refresh response, so it rebinds every header view
	 * from the current mMaterial.
	 */
	protected void setUpHeaderView(View rootView)
	{
		setUpSwipeToRefresh(rootView);

		TextView dateTextView = (TextView) rootView.findViewById(R.id.time_label);
		TextView titleTextView = (TextView) rootView.findViewById(R.id.title_label);
		ImageView previewImage = (ImageView) rootView.findViewById(R.id.preview_image);
		TextView copyrightTextView = (TextView) rootView.findViewById(R.id.copyright_label);

		dateTextView.setText(mMaterial.getDate(getActivity()));
		titleTextView.setText(mMaterial.getTitle());

		Icon icon = mMaterial.getNodeIcon();
		if (icon != null && icon.getFoto() != null) {
			int minHeight;
			// The minimum height is 16:9 of the shorter screen side, using integer division: 1080
			// px gives 1080/16 = 67, times 9 = 603 px.
			if(SportboxApplication.getWidthDisplayInt() < SportboxApplication.getHeightDisplayInt())
				minHeight = (SportboxApplication.getWidthDisplayInt() / WIDTH_RATIO) * HEIGHT_RATIO;
			else
				minHeight = (SportboxApplication.getHeightDisplayInt() / WIDTH_RATIO) * HEIGHT_RATIO;
			previewImage.setMinimumHeight(minHeight);

			Picasso.with(getActivity())
					.load(icon.getFoto())
					.transform(new CropSquareTransformation())
					.priority(Picasso.Priority.NORMAL)
					.into(previewImage);

			if (icon.getCopyright() != null) {
				if(icon.getCopyright().getUrl()!=null) {
					String copyright = getString(R.string.photo_copyright_link, icon.getCopyright().getUrl(), icon.getCopyright().getText());
					copyrightTextView.setText(Html.fromHtml(copyright));
					copyrightTextView.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					String copyright = getString(R.string.photo_copyright, icon.getCopyright().getText());
					copyrightTextView.setText(copyright);
				}
			} else {
				copyrightTextView.setVisibility(View.GONE);
			}
		} else {
			previewImage.setVisibility(View.GONE);
		}

		WebView contentWebView = (WebView) rootView.findViewById(R.id.content_view);
		String htmlBody = getHtmlBody();
		// The asset template is used as a format string: the material text goes into its
		// placeholder, and any literal percent sign in it must be written as %%.
		String finalHtmlText = String.format(htmlBody, mMaterial.getText());

		contentWebView.loadDataWithBaseURL(null, finalHtmlText, "text/html", "UTF-8", null);
	}

	protected void setUpSwipeToRefresh(View view)
	{
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		// Subclasses that change the layout must keep a SwipeRefreshLayout with this id, or view
		// creation fails.
		if(mRefreshLayout == null)
			throw new IllegalStateException(SWIPE_REFRESH_LAYOUT_ABSENCE);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorScheme(
				R.color.refresh_first,
				R.color.refresh_second,
				R.color.refresh_third,
				R.color.refresh_fourth);
	}

	protected void setUpShareCommentView(View rootView)
	{
		mShareCommentView = (ShareCommentView) rootView.findViewById(R.id.share_comment);
		mShareCommentView.setShareCommentListener(this);
		checkCommentsAvailable();
	}

	/**
	 * Lines are joined with no separators, and an IOException yields whatever was read so far,
	 * possibly an empty template.
	 */
	protected String getHtmlBody() {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			InputStream in = getActivity().getAssets().open("html_body_pattern.html");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String str;
			while ((str = reader.readLine()) != null) {
				stringBuilder.append(str);
			}
			reader.close();
		} catch (IOException e) {
		}
		return stringBuilder.toString();
	}

	/**
	 * Each call registers a new listener. It waits until the WebView has a nonzero measured
	 * height, then enables drag only when the scroll content plus padding fits the scroll view,
	 * and removes itself after that single measurement. Returning false cancels the pass being
	 * drawn, including each pass while the height is still 0.
	 */
	public void setWebViewReadyListener(){
		final ScrollView scrollView = (ScrollView) mRootView.findViewById(R.id.scroll_content);
		if (scrollView != null) {
			final WebView webView = (WebView) mRootView.findViewById(R.id.content_view);
			ViewTreeObserver vto = webView.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					int h = webView.getMeasuredHeight();
					if (h != 0) {
//			TODO check whether a better solution may be implemented
						boolean isNeedDrag = scrollView.getHeight()
								< scrollView.getPaddingTop() + scrollView.getChildAt(0).getHeight() + scrollView.getPaddingBottom();
						if (getActivity() instanceof MaterialDetailsSwipeBackActivity)
							((MaterialDetailsSwipeBackActivity) getActivity()).setDragEnabled(!isNeedDrag);
						webView.getViewTreeObserver().removeOnPreDrawListener(this);
					}
					return false;
				}
			});
		}
	}

	private void updateMaterial()
	{
		// The listeners are inner classes, so the response and the error both act on this
		// fragment.
		final SportboxApplication app = (SportboxApplication) getActivity().getApplication();
		app.getNetworkHelper().getNodeByNodeId(
				String.valueOf(mMaterial.getId()), new MaterialResponseListener(), new MaterialErrorListener());
	}

	private void checkCommentsAvailable()
	{
		mShareCommentView.setCommentsUrl(mMaterial.getCommentsPageUrl());
	}
	@Override
	public void onShareClicked()
	{
		ShareUtil shareUtil = ShareUtil.init(getActivity());
		// The shared link is a fixed host prefix followed by the material's relative URL.
		shareUtil.share("http://news.portal.example" + mMaterial.getUrl());
	}
	class MaterialErrorListener implements Response.ErrorListener
	{

		@Override public void onErrorResponse(VolleyError error)
		{
			// The application context is used for the toast, so the message can still be shown if
			// the fragment has been detached.
			Log.w(TAG,error.toString());
			Toast.makeText(
					SportboxApplication.getInstance(),
					SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall),
					Toast.LENGTH_SHORT).show();
			stopRefreshing();

		}
	}

	class MaterialResponseListener implements Response.Listener<Material>
	{

		@Override public void onResponse(Material response)
		{
			// The new material replaces the old one even if the fragment is detached, but views
			// are rebound only while it is attached.
			mMaterial = response;
			if(isAdded())
				setUpHeaderView(mRootView);
			stopRefreshing();
		}
	}
}
