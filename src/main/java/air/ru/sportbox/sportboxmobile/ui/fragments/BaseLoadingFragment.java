/*
 * Shows and hides a loading overlay (a rotating progress view with text) and a "no data" message
 * inside whatever layout a subclass supplies. onViewCreated looks the views up by id and starts
 * the spinner rotation, and the show/hide methods then switch their visibility. Each method checks
 * only the container views for null. So a layout that has the loading container must also contain
 * the progress, loading_text and no_text views, because these are used unchecked once the
 * container is found.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.ui.TournamentSelectionListener;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public abstract class BaseLoadingFragment extends Fragment implements TournamentSelectionListener {

	protected View mRootView;
	private View mBaseLoadingView;
	private View mLoading;
	private View mProgressBar;
	private TextView mLoadingText;
	private TextView mNoData;

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mRootView = view;
		mLoading = view.findViewById(R.id.loading);
		mNoData = (TextView) view.findViewById(R.id.no_text);
		mLoadingText = (TextView) view.findViewById(R.id.loading_text);
		mBaseLoadingView = view.findViewById(R.id.base_loading_view);
		mProgressBar = view.findViewById(R.id.progress);
		if(mProgressBar != null) {
			mProgressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progress_rotation));
		}
	}

	protected void showProgress()
	{
		 if (mRootView != null){
			 // The loading container and its progress view are looked up again from the root, and
			 // the progress view is searched only inside the container, so the latest view
			 // hierarchy is used.
			 mLoading = mRootView.findViewById(R.id.loading);
			 if (mLoading != null)
				 mProgressBar = mLoading.findViewById(R.id.progress);
		 }
		 if(mBaseLoadingView != null)
			 mBaseLoadingView.setVisibility(View.VISIBLE);
		 if (mLoading != null){
			 mLoading.setVisibility(View.VISIBLE);
			 mProgressBar.setVisibility(View.VISIBLE);
			 mLoadingText.setVisibility(View.VISIBLE);
		 }
	}

	protected void hideProgress()
	{
		if (mLoading != null) {
			mProgressBar.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.GONE);
			mNoData.setVisibility(View.GONE);
			mLoading.setVisibility(View.GONE);
		}
		if(mBaseLoadingView != null)
			mBaseLoadingView.setVisibility(View.GONE);
	}

	protected void showNoData()
	{
		// The no-data text is shown only when the base loading view exists, and that view must be
		// visible for the text to appear.
		if(mBaseLoadingView != null){
			mBaseLoadingView.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.VISIBLE);
		}
		if (mLoading != null) {
			mProgressBar.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.GONE);
			mLoading.setVisibility(View.GONE);
		}
	}
	/**
	 * Unlike hideProgress, this leaves the base loading view visible.
	 */
	protected void hideNoData()
	{
		if (mLoading != null) {
			mLoading.setVisibility(View.GONE);
			mNoData.setVisibility(View.GONE);
		}
	}
}
