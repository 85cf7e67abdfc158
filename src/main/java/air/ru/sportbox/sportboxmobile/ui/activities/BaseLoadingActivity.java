/*
 * Base activity on NoInternetActivity that drives shared views: a loading panel with progress and
 * no-data text, a more-info link, share and comment controls, and a bottom marketing banner. Views
 * are looked up right after super.onCreate, so they are found only if the layout is already set by
 * then; missing ones stay null. Subclasses call the protected setters and show/hide methods. The
 * options menu adds support mail, app rating and back-on-home.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.ui.widgets.MoreInfo;
import air.ru.sportbox.sportboxmobile.ui.widgets.ShareCommentView;
import air.ru.sportbox.sportboxmobile.utils.AppRateUtil;
import air.ru.sportbox.sportboxmobile.utils.MailUtils;
import air.ru.sportbox.sportboxmobile.utils.MenuUtils;
import air.ru.sportbox.sportboxmobile.utils.ShareUtil;
import air.ru.sportbox.sportboxmobile.utils.TextUtils;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.adfox.android.AdFoxView;

public class BaseLoadingActivity extends NoInternetActivity
        implements MoreInfo.OnClickMoreInfo, ShareCommentView.OnShareCommentListener {

    private static final String TAG = BaseLoadingActivity.class.getSimpleName();
    private View mLoading;
    private TextView mNoData;
    private TextView mLoadingText;
    private View mProgressBar;
    private MoreInfo mMoreInfo;
    private ShareCommentView mShareCommentView;
    /**
     * This URL is stored by setMoreInfoUrl and opened by onClickMoreInfo.
     */
    private String mMoreInfoUrl;
    private LinearLayout mMarketing;
    private AdFoxView adFoxViewRoot;
    /**
     * This path is appended to a fixed host when sharing.
     */
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoading = findViewById(R.id.loading);
        mNoData = (TextView) findViewById(R.id.no_text);
        mLoadingText = (TextView) findViewById(R.id.loading_text);
        mProgressBar = findViewById(R.id.progress);
        mMarketing = (LinearLayout) findViewById(R.id.marketing);
        mMoreInfo = (MoreInfo) findViewById(R.id.more_info);
        // Each optional view is wired up only if the layout contains it.
        if(mMoreInfo != null) {
            mMoreInfo.setText(getString(R.string.more_info_team));
            mMoreInfo.setOnMoreClickListener(this);
        }
        mShareCommentView = (ShareCommentView) findViewById(R.id.share_comment);
        if (mShareCommentView != null) {
            mShareCommentView.setShareCommentListener(this);
        }
        if (mProgressBar != null) {
            // The progress view spins through a rotation animation started once here.
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.progress_rotation));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.support_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // MenuUtils decides the rate action's state each time the menu is prepared.
        MenuUtils.setRateActionStatus(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_support:
                MailUtils.sendMailToSupport(this);
                result = true;
                break;
            // The home/up button behaves exactly like Back.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            case R.id.action_rate:
                AppRateUtil.performAppRateAction(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The marketing container must be in the layout, since it is used without a check. Banner
     * height keeps the default aspect ratio at the full screen width. For example, default 320×50
     * on a 1080 px screen gives a factor of 3.375 and a height of 168.75, truncated to 168. On no
     * data or a failed load the container is hidden, and a zero-pixel request goes to the
     * one-by-one prefix plus the menu URI.
     */
    protected void startLoadBannerMarketing(String currentMenuUri) {
        String banner = SportboxApplication.getInstance().getPreferences().getBanner();
        String bannerUrl = banner + currentMenuUri;

        mMarketing.setVisibility(View.VISIBLE);
        // Views from earlier calls are removed so repeated loads do not stack banners.
        mMarketing.removeAllViews();

        //вычисление размера баннера
        Resources res = getResources();
        float defaultWidth = res.getDimension(R.dimen.bottom_banner_width);
        float defaultHeight = res.getDimension(R.dimen.bottom_banner_height);
        float displayFactor = SportboxApplication.getWidthDisplayInt() / defaultWidth;
        int bannerHeight = new Float(defaultHeight * displayFactor).intValue();
        adFoxViewRoot = new AdFoxView(this, bannerUrl, SportboxApplication.getWidthDisplayInt(), bannerHeight);
        mMarketing.addView(adFoxViewRoot);
        adFoxViewRoot.setProgressbar(true);
        adFoxViewRoot.loadBannerData();
        adFoxViewRoot.setExpandedSize(SportboxApplication.getWidthDisplayInt(), SportboxApplication.getHeightDisplayInt());
        adFoxViewRoot.setCloseBtnResource(R.drawable.adfox_close_btn);
        adFoxViewRoot.setDialogText(R.string.open_brauser, R.string.yes, R.string.no);
        adFoxViewRoot.setOnNoBannerListener(new AdFoxView.OnNoBannerDataListener() {
            @Override
            public boolean onNoBannerData(AdFoxView adFoxView) {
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
        SportboxApplication.getInstance().getNetworkHelper().zeroPixel(SportboxApplication.getInstance().getPreferences().getOneXOne() + currentMenuUri);
    }

    /**
     * Only mLoading is checked, so a layout with the loading view must also have the progress and
     * loading_text views.
     */
    protected void showProgress() {
        if(mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if(mLoading != null) {
            mProgressBar.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * The progress views are left as they are; call hideProgress separately to hide them.
     */
    protected void showNoData() {
        if(mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mNoData.setVisibility(View.VISIBLE);
        }
    }

    protected void hideNoData() {
        if(mLoading != null) {
            mLoading.setVisibility(View.GONE);
            mNoData.setVisibility(View.GONE);
        }
    }

    /**
     * The share_comment view is used without a null check, so the layout must have it.
     */
    protected void setCommentsUrl(String commentsUrl) {
        mShareCommentView.setCommentsUrl(commentsUrl);
    }

    protected void setMoreInfoUrl(String moreInfoUrl) {
        // A null URL hides the more-info view and keeps any URL stored earlier. A non-null URL is
        // stored but does not make the view visible again.
        if (moreInfoUrl != null) {
            mMoreInfoUrl = moreInfoUrl;
        } else {
            mMoreInfo.setVisibility(View.GONE);
        }
    }

    protected void setMoreInfoText(String moreInfoText) {
        if(mMoreInfo != null) {
            mMoreInfo.setText(moreInfoText);
        }
    }

    protected void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void onShareClicked() {
        ShareUtil util = ShareUtil.init(this);
        // If setShareUrl never ran, string concatenation appends the text "null" to the host.
        util.share("http://news.newsportal.example" + shareUrl);
    }

    @Override
    public void onClickMoreInfo() {
        // The stored URL is resolved through TextUtils.getSportBoxUrl and handed to any app that
        // handles ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.getSportBoxUrl(mMoreInfoUrl)));
        startActivity(i);
    }
}
