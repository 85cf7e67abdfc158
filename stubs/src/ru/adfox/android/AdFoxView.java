// Stand-in for the AdFox SDK view: loads nothing and answers "no banner".
package ru.adfox.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows no banner: it stays hidden, and each loadBannerData() is answered later on the main
 * thread through the no-banner listener. Other listeners are not kept: they would never be called.
 */
public class AdFoxView extends FrameLayout {

    public interface OnNoBannerDataListener {
        boolean onNoBannerData(AdFoxView adFoxView);
    }

    public interface OnDataLoadingFailedListener {
        boolean onDataLoadingFailed(AdFoxView adFoxView, Throwable throwable);
    }

    public interface OnDataLoadedListener {
        boolean onDataLoaded(AdFoxView adFoxView);
    }

    public interface OnExpandedBannerClickedListener {
        boolean onExpandedBannerClicked(AdFoxView adFoxView);
    }

    public interface OnBannerClickListener {
        boolean onBannerClick(AdFoxView adFoxView);
    }

    public interface OnPressedCancelListener {
        boolean onPressedCancel(AdFoxView adFoxView);
    }

    public interface OnImageLoadedListener {
        boolean onImageLoaded(AdFoxView adFoxView);
    }

    public interface OnImageLoadingFailedListener {
        boolean onImageLoadingFailed(AdFoxView adFoxView);
    }

    public interface OnBannerShownListener {
        boolean onBannerShown(AdFoxView adFoxView);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Last child, as callers expect. */
    private final ImageView mCloseButton;
    private OnNoBannerDataListener mNoBannerListener;

    public AdFoxView(Context context) {
        super(context);
        mCloseButton = new ImageView(context);
        addView(mCloseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        setVisibility(GONE);
    }

    public AdFoxView(Context context, String bannerUrl, int width, int height) {
        this(context);
    }

    public void loadBannerData() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNoBannerListener != null) {
                    mNoBannerListener.onNoBannerData(AdFoxView.this);
                }
            }
        });
    }

    public void setOnNoBannerListener(OnNoBannerDataListener listener) {
        mNoBannerListener = listener;
    }

    public void setCloseBtnResource(int resId) {
        mCloseButton.setImageResource(resId);
    }

    /** No banner data is ever loaded. */
    public Object getAdFoxData() {
        return null;
    }

    /** Nothing is shown, so nothing is scaled. */
    public float getScale() {
        return 1f;
    }

    public float getRealScale() {
        return 1f;
    }

    // Settings and listeners below concern a shown banner; there never is one.

    public void setBannerUrl(String bannerUrl) {
    }

    public void setBannerSize(int width, int height) {
    }

    public void setExpandedSize(int width, int height) {
    }

    public void setDialogText(int messageResId, int positiveResId, int negativeResId) {
    }

    public void setShowDialog(boolean showDialog) {
    }

    public void setProgressbar(boolean showProgress) {
    }

    public void setCaching(boolean caching) {
    }

    public void setFullscreen(boolean fullscreen) {
    }

    public void processClickOnBanner() {
    }

    public void hideExpandedBanner() {
    }

    public void setOnLoadingFailedListener(OnDataLoadingFailedListener listener) {
    }

    public void setOnDataLoadedListener(OnDataLoadedListener listener) {
    }

    public void setOnExpandedBannerClickedListener(OnExpandedBannerClickedListener listener) {
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
    }

    public void setOnPressedCancelListener(OnPressedCancelListener listener) {
    }

    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
    }

    public void setOnImageLoadingFailedListener(OnImageLoadingFailedListener listener) {
    }

    public void setOnBannerShownListener(OnBannerShownListener listener) {
    }
}
