/*
 * Lets the user dismiss a screen by dragging its content upward from the lower part of the window.
 * setContentView keeps the inflated root in mView. While a drag is in progress, dispatchTouchEvent
 * moves mView with margins. The two animation methods then either slide it off the top and go
 * back, or return it to rest. Touches are handled before the view tree sees them, so the drag
 * works over any child view. Children still get the starting DOWN and, for near-tap releases, the
 * UP.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SwipeBackActivity extends Activity {

	private static final String	TAG								= SwipeBackActivity.class.getSimpleName();
	/**
	 * Pixels, compared with the event's Y, which is measured from the top of the window.
	 */
	private static final int	START_DRAG_HEIGHT				= 500;
	/**
	 * Fraction of the content height. A drag beyond it cancels the children's touch, and a release
	 * within it still passes the UP to them.
	 */
	private static final double	PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FEEL	= 0.05d;
	/**
	 * Fraction of the content height that the content must be dragged up past, at release, to
	 * dismiss the screen.
	 */
	private static final double	PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FINISH	= 0.3d;

	/**
	 * True from a qualifying DOWN until a release, a cancel, or a move that goes downward or
	 * mostly sideways.
	 */
	private boolean			mIsDragging						= false;
	/**
	 * Offsets from the start point, kept for the release. mCurrentY is negative when the finger
	 * moved up; mCurrentX is positive when it moved left.
	 */
	private int				mStartX;
	private int				mCurrentX;
	private int				mStartY;
	private int				mCurrentY;
	private View			mView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(final int layoutResID) {
		// Inflated without a parent, so the root's layout attributes from the XML are not applied;
		// the content frame gives it layout params when it is set.
		mView = LayoutInflater.from(this).inflate(layoutResID, null);
		super.setContentView(mView);
	}

	// A touch starting below START_DRAG_HEIGHT and moving up slides the content away
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		Log.v(TAG, mIsDragging ? "YES" : "NO: " + event.getY());
		if (!mIsDragging) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() > START_DRAG_HEIGHT) {
				mIsDragging = true;
				mStartY = (int) event.getY();
				mStartX = (int) event.getX();
				mCurrentY = 0;
				mCurrentX = 0;
			}
			// The DOWN is dispatched as well, so children begin their touch normally; the drag
			// only takes over on later moves.
			return super.dispatchTouchEvent(event);
		} else {

			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Example: height 1000, start Y 800, finger at 600 gives mCurrentY -200, which is
				// 20% upward.
				mCurrentY = (int) event.getY() - mStartY;
				mCurrentX = (int) (mStartX - event.getX());

				// Moving below the start point, or more sideways than vertically, ends the drag
				// and animates the content back from its current offset.
				if (event.getY() > mStartY || mCurrentY > 0 || Math.abs(mCurrentY) < Math.abs(mCurrentX)) {
					mIsDragging = false;
					double percent = mCurrentY / (double) mView.getHeight();
					animateToDefault((float) (-percent));
					return true;
				} else {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mView
							.getLayoutParams();
					if (lp == null) {
						lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						mView.setLayoutParams(lp);
					}
					// An equal negative top margin and positive bottom margin shift the content up
					// without changing its height; at -200 it sits 200 px higher.
					lp.bottomMargin = mCurrentY * -1;
					lp.topMargin = mCurrentY;
					mView.requestLayout();
					// Past the tap range the drag owns the gesture: the children, which got the
					// DOWN, get a CANCEL, so nothing stays pressed or fires a long press.
					if (-mCurrentY > mView.getHeight() * PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FEEL) {
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					return true;
				}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsDragging = false;
				// currentPercent is the upward fraction, 0.2 in the example. Exiting needs more
				// than 0.3, which means a finger above 500.
				double percent = mCurrentY / (double) mView.getHeight();
				float currentPercent = (float) (-percent);
				if (currentPercent > PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FINISH) {
					// After the exit starts, the switch falls into default and returns true, so
					// the UP is not dispatched.
					animateToExit();
				} else {
					animateToDefault(currentPercent);
					// Only a release within 5% either way reaches the children. Larger upward
					// drags return true and have already sent the children a CANCEL.
					return currentPercent < PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FEEL
							&& currentPercent > -PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FEEL ? super
							.dispatchTouchEvent(event) : true;
				}
			default:
				break;
			}
			return true;
		}
	}

	private void animateToExit() {
		AnimationSet animationSet = new AnimationSet(false);
		// Slides the content up by its full height over the medium duration while fading it to
		// half opacity over the short one. Fill-after keeps it off screen until onBackPressed runs
		// at the end.
		TranslateAnimation slideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1f);
		slideAnim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		slideAnim.setInterpolator(new LinearInterpolator());
		slideAnim.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		animationSet.addAnimation(slideAnim);
		Animation fadeAnim = new AlphaAnimation(1f, 0.5f);
		fadeAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		fadeAnim.setInterpolator(new LinearInterpolator());

		fadeAnim.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		animationSet.addAnimation(fadeAnim);
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) {

			}

			@Override
			public void onAnimationRepeat(final Animation animation) {

			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				onBackPressed();
			}
		});
		mView.startAnimation(animationSet);

	}

	private void animateToDefault(final float currentPercent) {
		AnimationSet animationSet = new AnimationSet(false);
		// Translates downward by the fraction the margins moved the content up, so it glides back
		// to rest. On end the margins are reset and the animation is cleared, leaving the content
		// in place without a jump.
		TranslateAnimation slideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, currentPercent);
		slideAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		slideAnim.setInterpolator(new LinearInterpolator());
		slideAnim.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		animationSet.addAnimation(slideAnim);
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) {

			}

			@Override
			public void onAnimationRepeat(final Animation animation) {

			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mView.getLayoutParams();
				lp.bottomMargin = 0;
				lp.topMargin = 0;
				mView.requestLayout();
				mView.clearAnimation();
			}
		});
		mView.startAnimation(animationSet);
	}
}
