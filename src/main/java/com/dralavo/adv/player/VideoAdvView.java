/*
 * Plays one VAST video ad inside a frame. setAdvUri starts a thread that parses the VAST document
 * through the shared RequestMessenger, and hands the result to setVast on the UI thread. setVast
 * builds a VideoEventMonitor and plays the inline media files in turn, moving to the next file on
 * each player error. Once a file is prepared, the VAST extensions are read, the controls are shown
 * and a VideoProgress task polls the position to send quartile tracking and reveal the close
 * button and the advertiser link. Every event goes both to the VAST tracking URLs and to the
 * registered IEventListener objects.
 */
package com.dralavo.adv.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralavo.adv.drawable.Source;
import com.dralavo.adv.player.i.IEventListener;
import com.dralavo.adv.player.i.IObservable;
import com.dralavo.adv.utils.Utils;
import com.dralavo.adv.vast20.Vast;
import com.dralavo.adv.vast20.VastParser;
import com.dralavo.adv.vast20.base.Click;
import com.dralavo.adv.vast20.base.Extension;
import com.dralavo.adv.vast20.base.Tracking;
import com.dralavo.adv.vast20.base.VideoClicks;
import com.dralavo.adv.vast20.i.IOnVastParse;
import com.dralavo.adv.vast20.inline.MediaFile;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.client.BasicCookieStore;

public class VideoAdvView extends FrameLayout implements
		IObservable {
	
	private Player video;
	private Button closeBtn;
	private Button muteBtn;
	private TextView advMoveLabel;
	private TextView advLabel;
	private Vast vast;
	private VideoEventMonitor eventMonitor;
	private VideoClicks videoClicks;
	private URI skipAd;
	private URI addClick;
	private URI uri = null;
	/**
	 * Receivers of Event notifications, called in registration order by userEventFire; a listener
	 * added twice is called twice, and removeEventListener drops only its first occurrence.
	 */
	private List<IEventListener> listeners = new ArrayList<IEventListener>();	
	/**
	 * Thresholds in whole seconds, read from VAST extensions in getMetaData; each is 0 when its
	 * extension is absent, and videoProgress compares the elapsed second against startTime and
	 * skipTime2.
	 */
	private int startTime;
	private int skipTime;
	private int skipTime2;
	private String linkTxt;
	/**
	 * Set only in getMetaData, together with videoClicks, so videoClicks is non-null whenever this
	 * is true.
	 */
	private boolean isClickable;
	private ProgressBar progressBar;
	private VideoProgress videoProgress;
	/**
	 * Set by close and cleared by setAdvUri; the polling task reads it on its background thread to
	 * stop early and to skip the final 100 percent update.
	 */
	private boolean isCanceled = false;
	/**
	 * Null when the view is built in the layout editor, so only a running app creates a cookie
	 * store and sends requests.
	 */
	private final RequestMessenger messenger;
	private Source source;
	private Context context;
	/**
	 * The mute button swaps between these two drawables, built once in createView.
	 */
	private Drawable unCheckBackground, checkBackground;
	/**
	 * Static, so the counter is shared by every instance and ids handed out to one view are
	 * skipped by the next.
	 */
	private static int generatedId = 1;
	static final String DEBUG_TAG = "VIDEO_ADV";
	
	public enum hello { one, two }
	
	/***
	 * Events listen in View, after must be fire to event listeners
	 *
	 */
	public static enum Event{ creativeView, noadv, start, complete, mute, unmute,
		close, error, pause, resume }
	
	/***
	 * Constructor
	 * @param context
	 */
	public VideoAdvView(Context context) {
		super(context);
		this.context = context;
		
		source = Source.getInstance();
		if (!isInEditMode())
			messenger = new RequestMessenger(new BasicCookieStore());
		else
			messenger = null;
		
		// createView must run first, because initListeners attaches listeners to the player and
		// buttons it creates.
		createView(context);
		initListeners(context);		
	}

	/***
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public VideoAdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		source = Source.getInstance();
		if (!isInEditMode())
			messenger = new RequestMessenger(new BasicCookieStore());
		else
			messenger = null;
		
		createView(context);
		initListeners(context);	
	}

	/***
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public VideoAdvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		this.context = context;		
		
		source = Source.getInstance();
		if (!isInEditMode())
			messenger = new RequestMessenger(new BasicCookieStore());
		else
			messenger = null;			
				
		createView(context);
		initListeners(context);
	}
	
	/**
	 * Advances the shared counter until findViewById finds no view with that id, returns that id
	 * and moves the counter past it. Example: with the counter at 1 and no view using id 2, the
	 * loop stops at 2, returns 2 and leaves the counter at 3.
	 */
	public int findId() {
        View v;
        do {
            v = findViewById(++generatedId);
        } while (v != null);
        return generatedId++;
    }	
	
	/***
	 * Draw view architecture and init start params(start position, size, etc)
	 * @param context
	 */
	private void createView(Context context) {
		
		/***
		 * Top layout
		 */
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
		addView(layout);
		
		/***
		 * Video view
		 */
		video = new Player(context);
		// The buttons need ids because advLabel and advMoveLabel are placed with ALIGN_TOP rules
		// that point at them.
		video.setId(findId());
		RelativeLayout.LayoutParams videoLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		videoLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		video.setLayoutParams(videoLayout);
		// Everything except the spinner starts invisible; show() swaps this once a media file is
		// prepared.
		video.setVisibility(View.INVISIBLE);
		layout.addView(video);
		
		/***
		 * Close button
		 */
		closeBtn = new Button(context);
		closeBtn.setId(findId());
		RelativeLayout.LayoutParams closeBtnLayout = new RelativeLayout.LayoutParams(Utils.dpToPx(context, 40), Utils.dpToPx(context, 40));
		closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeBtn.setLayoutParams(closeBtnLayout);
		closeBtn.setSingleLine(true);			
		closeBtn.setVisibility(View.INVISIBLE);
		closeBtn.setBackgroundDrawable(
				new BitmapDrawable(source.getSource(Source.Img.close)));
		layout.addView(closeBtn);
		
		/***
		 * Mute button
		 */
		muteBtn = new Button(context);
		muteBtn.setId(findId());
		RelativeLayout.LayoutParams mutedBtnLayout = new RelativeLayout.LayoutParams(Utils.dpToPx(context, 40), Utils.dpToPx(context, 40));
		mutedBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mutedBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		muteBtn.setLayoutParams(mutedBtnLayout);
		muteBtn.setSingleLine(true);
		unCheckBackground = new BitmapDrawable(source.getSource(Source.Img.sound));
		checkBackground = new BitmapDrawable(source.getSource(Source.Img.mute));		
		muteBtn.setBackgroundDrawable(unCheckBackground);
		muteBtn.setVisibility(View.INVISIBLE);			
		layout.addView(muteBtn);	
		
		/***
		 * Advertising label text
		 */
		advLabel = new TextView(context);		
		RelativeLayout.LayoutParams advLabelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		advLabelLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		advLabelLayout.addRule(RelativeLayout.ALIGN_TOP, closeBtn.getId());
		advLabel.setLayoutParams(advLabelLayout);
		advLabel.setTextColor(Color.WHITE);
		advLabel.setVisibility(View.INVISIBLE);
		advLabel.setText("Реклама");
		layout.addView(advLabel);		
		
		/***
		 * Advertising label
		 */
		advMoveLabel = new TextView(context);
		RelativeLayout.LayoutParams advMoveLabelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		advMoveLabelLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		advMoveLabelLayout.addRule(RelativeLayout.ALIGN_TOP, muteBtn.getId());
		advMoveLabel.setLayoutParams(advMoveLabelLayout);
		advMoveLabel.setTextColor(Color.WHITE);
		advMoveLabel.setVisibility(View.INVISIBLE);
		advMoveLabel.setText("перейти на сайт рекламодателя");
		layout.addView(advMoveLabel);
		
		/***
		 * Loading indicator
		 */
		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarLayout .addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		progressBarLayout .addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		progressBar.setLayoutParams(progressBarLayout);
		progressBar.setVisibility(View.VISIBLE);		
		layout.addView(progressBar);		
		
	}	
	
	/***
	 * Listen object events and fire listen event type for the object listeners
	 * @param context
	 */
	private void initListeners(Context context) {		
		video.setMediaController(null);
		closeBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				close();				
			}
		});
		
		// A click on the frame does something only when the isClickable extension was "1" and a
		// ClickThrough exists; the tracking and addClick URIs are requested, then the video is
		// paused and a pause event fired before the browser opens.
		setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				if (isClickable) {
					
					Click clickTracking = videoClicks.getClickTracking();
					Click clickThrough = videoClicks.getClickThrough();
					
					if (clickThrough != null) {
						if (clickTracking != null) 
							messenger.request(clickTracking.getURL());	
						if (addClick != null) 
							messenger.request(addClick);					
						
						URI url = clickThrough.getURL(); 
						if (url != null) {
							video.pause();
							userEventFire(Event.pause, null);
							
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
							context.startActivity(browserIntent);
						}
					}						
				}
			}
		});
				
		muteBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only a volume of exactly 100 counts as unmuted, so any other value makes the
				// next tap unmute; each tap sends both the VAST tracking event and the listener
				// event.
				if (video.getVolume() == 100) {
					muteBtn.setBackgroundDrawable(checkBackground);
					video.mute();
					
					eventMonitor.sendEvent(Tracking.Event.mute);
					userEventFire(Event.mute, null);
					
				} else {
					muteBtn.setBackgroundDrawable(unCheckBackground);
					video.unmute();
					
					eventMonitor.sendEvent(Tracking.Event.unmute);
					userEventFire(Event.unmute, null);
				}				
			}
		});
		
	}
	
	/***
	 * @return	true	- if controls hiding
	 * 			false	- if controls shows
	 */
	public boolean isHide() {
		// The spinner doubles as the state marker: hide() shows it and show() hides it, so true
		// means the ad controls are hidden.
		return progressBar.getVisibility() == View.VISIBLE;
	}
	
	/***
	 * Hide controls
	 */
	public void hide() {
		// A cancelled AsyncTask gets no onPostExecute, so this path does not also run the
		// stop-and-hide step at the end of VideoProgress.
		if (videoProgress != null && videoProgress.getStatus() == AsyncTask.Status.RUNNING) 
			videoProgress.cancel(true);	
		
		progressBar.setVisibility(View.VISIBLE);
		video.setVisibility(View.INVISIBLE);
		closeBtn.setVisibility(View.INVISIBLE);
		muteBtn.setVisibility(View.INVISIBLE);
		advLabel.setVisibility(View.INVISIBLE);
		advMoveLabel.setVisibility(View.INVISIBLE);
	}
	
	/***
	 * Show controls
	 */
	public void show() {
		// The close button and advertiser link are not shown here; videoProgress and getMetaData
		// reveal them.
		progressBar.setVisibility(View.INVISIBLE);
		video.setVisibility(View.VISIBLE);
		muteBtn.setVisibility(View.VISIBLE);
		advLabel.setVisibility(View.VISIBLE);
	}
	
	/***
	 * Start video playing from URI
	 * @param uri
	 */
	public void setAdvUri(URI uri) {
		// The thread reads this field when it runs; clearing isCanceled lets polling work again
		// after an earlier close, and each call starts a new parse thread.
		this.uri = uri;	
		isCanceled = false;
		
		new ParseVastThread().start();
	}
	
	/***
	 * Playing video from iterator sources
	 * @param iterator	- Iterator sources
	 */
	protected void play(final Iterator<MediaFile> iterator) {
		video.setVisibility(View.VISIBLE);
		// The view's own background covers the player until onPrepared clears it.
		video.setBackgroundDrawable(getBackground());
		
		// Each call takes one file from the shared iterator; the error listener calls play again
		// with the same iterator, so files are tried in list order until one prepares or none is
		// left.
		if (iterator != null && iterator.hasNext()) {
			MediaFile mediaFile = iterator.next();
			
			video.setOnErrorListener(new MediaPlayer.OnErrorListener() {			
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Read before the recursive call takes the next file: the error is reported only
					// when no file is left to try.
					boolean isLast = !iterator.hasNext();
					play(iterator);						
					
					if (isLast) {
						eventMonitor.error(mediaFile);
						userEventFire(Event.error, "no available video file");
						Log.v(DEBUG_TAG, "Error playing video");
					}
					
					return true;
				}
			});
			video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {		
				@Override
				public void onPrepared(MediaPlayer mp) {			
					// getMetaData must run before the poll starts, because videoProgress compares
					// against the startTime and skipTime2 values it sets.
					getMetaData();
					
					video.setBackgroundDrawable(null);					
					show();
					
					eventMonitor.start(mediaFile);
					userEventFire(Event.creativeView, null);
					
					videoProgress = new VideoProgress();
					int duration = video.getDuration(); 					
					videoProgress.execute(duration);
				}
			});
					
			video.setVideoURI(Uri.parse(mediaFile.getUri()));			
		}  else {
			// With no file left the error listener is removed, which ends the chain of retries
			// started from onError.
			video.setOnErrorListener(null);
		}
		
		video.start();
	}
	
	/***
	 * Get VAST metadata
	 */
	private void getMetaData() {
		videoClicks = vast.getVideoClicks();
		
		Extension startTimeExt = vast.getExtension("startTime");
		startTime = (startTimeExt != null) 
				? Utils.stringToSeconds(startTimeExt.getValue()) 
				: 0;
		
		Extension skipTimeExt = vast.getExtension("skipTime");
		skipTime = (skipTimeExt != null) 
				? Utils.stringToSeconds(skipTimeExt.getValue())
				: 0;
		
		Extension skipTime2Ext = vast.getExtension("skipTime2");
		skipTime2 = (skipTime2Ext != null) 
				? Utils.stringToSeconds(skipTime2Ext.getValue()) 
				: 0;
		
		Extension linkTxtExt = vast.getExtension("linkTxt");		
		linkTxt = (linkTxtExt != null) 
				? linkTxtExt.getValue() 
				: null;
		// An absent or empty text falls back to the default label; otherwise any HTML markup is
		// reduced to plain text.
		linkTxt = (linkTxt == null || "".equals(linkTxt))
				? "перейти на сайт рекламодателя"
				: Html.fromHtml(linkTxt).toString();
		
		Extension isClickableExt = vast.getExtension("isClickable");
		// Only the exact string "1" enables clicks; any other value, or no extension, leaves them
		// off.
		isClickable = (isClickableExt != null) 
				? "1".equals(isClickableExt.getValue())
				: false;   	 
		
		Extension skipAdExt = vast.getExtension("skipAd");
		skipAd = (skipAdExt != null) 
				? skipAdExt.getURLValue() 
				: null;
		
		Extension addClickExt = vast.getExtension("addClick");
		addClick = (addClickExt != null) 
				? addClickExt.getURLValue() 
				: null;
		
		advMoveLabel.setText(linkTxt);
		// With a ClickThrough present the link label appears as soon as the file is prepared;
		// videoProgress can also reveal it once the startTime second is reached.
		if (videoClicks.getClickThrough() != null) 
			advMoveLabel.setVisibility(View.VISIBLE);
	}	
	
	/***
	 * Inits vast source to VAST object
	 * @param vast
	 */
	protected void setVast(Vast vast) {
		// A null Vast means no ad: listeners get noadv and the view returns to its hidden state.
		if (vast == null) {
			userEventFire(Event.noadv, null);		
			hide();
		} else {
			this.vast = vast;
			// A new monitor is made for each Vast; close uses a non-null eventMonitor as the sign
			// that an ad has arrived.
			eventMonitor = new VideoEventMonitor(vast, messenger);
			play(eventMonitor.getSource());
		}
	}
	
	/***
	 * Fire events for user object
	 * @param type
	 * @param data
	 */
	protected void userEventFire(Event type, Object data) {
		// Listeners run synchronously on the caller's thread, which is the UI thread for every
		// call made from this class.
		for (IEventListener listener : listeners)
			listener.listen(type, data);	
	}
	
	/***
	 * @return 	true	- if video is playing
	 * 			false	- if video isn't playing
	 */
	public boolean isPlaying() {
		return video.isPlaying();
	}
	
	/***
	 * Close and stop video
	 */
	public void close() {
		// Raised first so the polling loop ends; stopping, the close events and the skipAd request
		// happen only once a Vast has been received.
		isCanceled = true;
		if (eventMonitor != null) {
			video.stopPlayback();
			hide();
			
			userEventFire(Event.close, null);
			eventMonitor.sendEvent(Tracking.Event.close);			
			if (skipAd != null) 
				messenger.request(skipAd);
		}
	}
	
	/***
	 * Shows the close button and the advertiser link once the progress reaches their thresholds
	 * @param second
	 */
	private void videoProgress(int second) {
		// Example: with skipTime2 at 5 and startTime at 10, second 7 shows only the close button,
		// and second 10 shows both controls.
		if (second >= skipTime2) 
			closeBtn.setVisibility(View.VISIBLE);	
		if (second >= startTime) 
			advMoveLabel.setVisibility(View.VISIBLE);
	}	

	@Override
	public void addEventListener(IEventListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeEventListener(IEventListener listener) {
		listeners.remove(listener);		
	}
	
	/***
	 * Stops and resumes video playing when the window visibility changes
	 */
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		// Each branch also checks the paused state, so a repeated visibility change fires no
		// second pause or resume event.
		if (visibility == VISIBLE && video.isPaused()) {
			userEventFire(Event.resume, null);
			video.resume();
		} else {
			if (visibility != VISIBLE && !video.isPaused()) {
				userEventFire(Event.pause, null);
				video.pause(); 
			}
		}
	}	
	
	/**
	 * Polls the player off the UI thread and publishes whole percentages, which onProgressUpdate
	 * turns into tracking events on the UI thread.
	 */
	class VideoProgress extends AsyncTask<Integer, Integer, Void> {
		int duration = 0;
		int current = 0;
		int loggedValue = 0;
		
		@Override
		protected Void doInBackground(Integer... duration) {
			this.duration = duration[0];			
			
			do {
				try {
					current = video.getCurrentPosition();
					// Integer percentage of the position; example: 7500 of a 30000 duration
					// publishes 25.
					publishProgress(current * 100 / this.duration);
					// An exception in one pass, such as an interrupt during the sleep, is
					// swallowed, and the loop condition alone decides whether polling goes on.
					Thread.sleep(50);
				} catch (Exception e) {}
			} while (!isCanceled && current < this.duration && video.isPlaying());
			
			// A final 100 is published unless the view was closed or the video is only paused, so
			// complete can still fire if polling missed the end.
			if (!isCanceled && !video.isPaused())
				publishProgress(100);
					
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
	
			// Each update advances at most one stage, so the order start, firstQuartile, midpoint,
			// thirdQuartile, complete holds even when the percentage jumps; example: a first value
			// of 60 sends only start, and the next value of at least 25 sends firstQuartile. The
			// seconds passed to videoProgress below: a value of 50 with duration 30000 gives 50 *
			// 30000 / 100000 = 15.
			Integer value = progress[0]; 
			if (loggedValue == 0 && value >= 0) {	
				eventMonitor.sendEvent(Tracking.Event.start);
				userEventFire(Event.start, null);
				loggedValue = 1;
				
			} else {
				if (loggedValue == 1 && value >= 25) {
					eventMonitor.sendEvent(Tracking.Event.firstQuartile);
					loggedValue = 25;		
					
				} else {
					if (loggedValue == 25 && value >= 50) {
						eventMonitor.sendEvent(Tracking.Event.midpoint);
						loggedValue = 50;
						
					} else {
						if (loggedValue == 50 && value >= 75) {
							eventMonitor.sendEvent(Tracking.Event.thirdQuartile);
							loggedValue = 75;
							
						} else {
							// complete needs exactly 100, which the final publish in
							// doInBackground supplies once the loop ends.
							if (loggedValue == 75 && value == 100) {
								eventMonitor.sendEvent(Tracking.Event.complete);								
								userEventFire(Event.complete, null);
								loggedValue = 100;
							}
						}
					}
				}
			}			
			
			// value is a percentage; the thresholds are in seconds
			videoProgress(value * duration / 100000);		
			System.out.println(progress[0]);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A paused video has not ended; on resume the player prepares it again, which starts
			// a new polling task.
			if (!video.isPaused()) {
				video.stopPlayback();
				hide();
			}
		}
		
	}
	
	/**
	 * The parse callback is posted to the UI thread because setVast touches views; the cast
	 * requires the view's context to be an Activity.
	 */
	class ParseVastThread extends Thread {				
		public void run() {
			VastParser parser = new VastParser(uri, messenger);
			parser.parse(new IOnVastParse() {				
				@Override
				public void onParse(final Vast retVast) {					
					((Activity) context).runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							setVast(retVast);														
						}
					});
				}
			});
		}
	}


}
