/*
 * Lets the user drag the whole content view upward to leave the screen. setContentView keeps the
 * inflated root in mView, and dispatchTouchEvent moves it by changing its FrameLayout margins. A
 * drag starts only when setDragEnabled(true) was called and a touch goes down below
 * START_DRAG_HEIGHT. MOVE events shift the view up, and a move downward or more sideways than
 * upward aborts the drag. On UP or CANCEL, the view slides off the top and onBackPressed runs if
 * it was dragged past 30% of its height; otherwise it animates back and the margins are reset.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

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

public class MaterialDetailsSwipeBackActivity extends NoInternetActivity {
	
	private static final String TAG =  MaterialDetailsSwipeBackActivity.class.getSimpleName();
	/**
	 * False by default, so touches pass straight through until someone enables dragging.
	 */
	private boolean mIsDragEnabled = false;

	private boolean mIsDragging = false;

	private int mStartY;

	protected View mView;
	
	/**
	 * Compared with ev.getY() in pixels: a DOWN at y 500 or above it (smaller y) never starts a
	 * drag.
	 */
	private static final int START_DRAG_HEIGHT = 500;
	/**
	 * This is a fraction of mView's height. With a 1000px view, a release after dragging 301px up
	 * gives rateY 0.301, which exits.
	 */
	private static final double PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FINISH	= 0.3;
	/**
	 * Past 5% the children get a CANCEL while moving; a release within ±5% is still passed on as a
	 * normal tap.
	 */
	private static final double PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FEEL = 0.05;
	private int mCurrentY;
	private int mStartX;
	private int mCurrentX;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// The root is kept in mView so that the margin shifts and the animations act on the whole
		// screen content.
		mView = LayoutInflater.from(this).inflate(layoutResID, null);
		super.setContentView(mView);
	}
	
	public void setDragEnabled(boolean enable) { 
		Log.v(TAG, "setDragEnabled " + enable);
		mIsDragEnabled = enable;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.v(TAG, mIsDragging ? "YES" : "NO: " + ev.getY());
		if (mIsDragEnabled) {
			if (!mIsDragging) {
				// The DOWN itself still reaches the children at the return below, so taps keep
				// working until the drag takes over.
				if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getY() > START_DRAG_HEIGHT) {
					mIsDragging = true;
					mStartY = (int) ev.getY();
					mStartX = (int) ev.getX();
					mCurrentY = 0;
					mCurrentX = 0;
				}
				return super.dispatchTouchEvent(ev);
				
			} else {
				FrameLayout.LayoutParams layoutParams;
				switch (ev.getAction()) {
	                    case MotionEvent.ACTION_MOVE:
	                    		// mCurrentY is negative when the finger moves up; mCurrentX is
	                    		// positive when it moves left.
	                    		mCurrentY = (int) ev.getY() - mStartY;
	                    		mCurrentX = (int) (mStartX - ev.getX());
	                    		// Aborts on downward movement, or when horizontal travel exceeds
	                    		// vertical travel. For example, starting at y 800 and reaching y
	                    		// 780 with a 40px sideways move gives 20 < 40, so the drag ends
	                    		// and the view animates back. Returning true keeps this MOVE from
	                    		// the children.
	                    		if (ev.getY() > mStartY || mCurrentY > 0 || Math.abs(mCurrentY) < Math.abs(mCurrentX)) {
	                    			mIsDragging = false;
	                    			double currentPercent = mCurrentY / (double)mView.getHeight();
	                    			animateToDefault((float) -currentPercent);
	                    			return true;
										}
	
	                    		// The content root sits in a FrameLayout, so its params carry the
	                    		// margins that shift it.
	                    		layoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
	                    		
	                    		if (layoutParams == null) {
	                    			layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	                    			mView.setLayoutParams(layoutParams);
	                    		}
	                    		
	                    		// Opposite margins move the view without resizing it: a 200px drag
	                    		// up gives topMargin -200 and bottomMargin 200.
	                    		layoutParams.bottomMargin = mCurrentY * -1;
	                    		layoutParams.topMargin = mCurrentY;
	                    		mView.requestLayout();
	                    		// Past the tap range the drag owns the gesture: the children, which
	                    		// got the DOWN, get a CANCEL, so nothing stays pressed or fires a long
	                    		// press.
	                    		if (-mCurrentY > mView.getHeight() * PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FEEL) {
	                    			// A copy is sent so the real MOVE event is left unchanged, and
	                    			// the copy is recycled after dispatch.
	                    			MotionEvent cancel = MotionEvent.obtain(ev);
	                    			cancel.setAction(MotionEvent.ACTION_CANCEL);
	                    			super.dispatchTouchEvent(cancel);
	                    			cancel.recycle();
	                    		}
	                    		break;
	                    
	                    case MotionEvent.ACTION_CANCEL:
	                    case MotionEvent.ACTION_UP:
	                    	mIsDragging = false;
	                    	// With a 1000px view and mCurrentY -350, rateY is 0.35, which is above
	                    	// 0.3, so the view exits.
	                    	double currentPercent = mCurrentY / (double)mView.getHeight();
	                    	float rateY = (float) -currentPercent;
	                    	
							if (rateY > PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FINISH) {	
								animateToExit();				
							} else {							
								animateToDefault(rateY);
								
								// For example, under 50px of movement on a 1000px view, the UP
								// reaches the children so a plain tap below the start height still
								// clicks.
								if (rateY < PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FEEL && rateY > -PERCENT_OF_SCROLL_OF_ACTIVITY_TO_FEEL) {
									return super.dispatchTouchEvent(ev);
								}
							}
	                    	break;
	            }
				
	            // While dragging, every other event is consumed and never reaches the children.
	            return true;
			} 
		}
		
		// With dragging disabled, events are dispatched normally.
		return super.dispatchTouchEvent(ev);
	}

	private void animateToExit() {
		// AnimationSet(false) lets each child animation keep its own LinearInterpolator instead of
		// sharing one.
		AnimationSet animation = new AnimationSet(false);
		// RELATIVE_TO_SELF makes -1.0f slide the view up by its own height.
		Animation anim = new TranslateAnimation(
	    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	      0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
	    
		// The slide uses the medium duration and the fade the short one, so the fade to half
		// opacity ends first.
		anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		anim.setInterpolator(new LinearInterpolator());
		
		anim.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		animation.addAnimation(anim);
		
		anim = new AlphaAnimation(1.0f, 0.5f);
	  
		anim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		anim.setInterpolator(new LinearInterpolator());
		anim.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		
		animation.addAnimation(anim);
		// fillAfter keeps the view off-screen and faded until onBackPressed finishes the activity.
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// In MaterialDetailsActivity this also sets the result holding the current page.
				onBackPressed();
			}
		});
				
		mView.startAnimation(animation);
	}

	/**
	 * The view is still offset upward by its margins, so translating it down by rateY of its
	 * height brings it to rest. With a 1000px view dragged 200px up, rateY 0.2 animates it down
	 * 200px to its original place.
	 */
	private void animateToDefault(float rateY) {
		AnimationSet animation = new AnimationSet(false);
		
		Animation anim = new TranslateAnimation(
	    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	      0.0f, Animation.RELATIVE_TO_SELF, rateY);
	    
		anim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		anim.setInterpolator(new LinearInterpolator());
		anim.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		
		animation.addAnimation(anim);
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Zeroing the margins and clearing the fill-after translation happen together, so
				// the two offsets never add up and leave the view displaced.
				final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
				layoutParams.bottomMargin = 0;
				layoutParams.topMargin = 0;
				mView.requestLayout();
				mView.clearAnimation();
			}
		});
				
		mView.startAnimation(animation);	
	}
	
	
}
