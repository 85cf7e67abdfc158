/*
 * Works out which VAST tracking URLs apply to the ad being played and requests them through a
 * RequestMessenger. getSource lists the media files of the nested InLine's linear creatives; start
 * or error then links the chosen file to the InLine Linear that holds it and to every Linear of
 * all wrappers. After that, sendEvent requests the matching tracking URI from each linked Linear;
 * before it, sendEvent sends nothing.
 */
package com.dralavo.adv.player;

import com.dralavo.adv.vast20.Vast;
import com.dralavo.adv.vast20.base.Impression;
import com.dralavo.adv.vast20.base.Linear;
import com.dralavo.adv.vast20.base.Tracking;
import com.dralavo.adv.vast20.inline.Creative;
import com.dralavo.adv.vast20.inline.MediaFile;
import com.dralavo.adv.vast20.wrapper.Wrapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoEventMonitor {
	
	private Linear inlineLinear;
	private List<Linear> wrapperLinears;	
	private MediaFile playedMediaFile;
	/**
	 * False until start or error has linked a media file; sendEvent checks it before touching
	 * inlineLinear.
	 */
	private Boolean isLinked = false;
	private RequestMessenger messenger;
	private Vast vast;
	
	/***
	 * Constructor
	 * @param vast
	 */
	public VideoEventMonitor(Vast vast, RequestMessenger messenger) {
		this.vast = vast;
		this.messenger = messenger;
	}
	
	/***
	 * Getting playing source from the linear creatives of the VAST object InLine
	 * @return resource source for playing
	 */
	public Iterator<MediaFile> getSource() {
		
		// With no nested InLine an empty iterator is returned, so play goes straight to its
		// no-file branch.
		if (vast.getNestingInLine() == null) 
			return new ArrayList<MediaFile>().iterator();
		
		List<Creative> creatives = vast.getNestingInLine().getCreatives();
		List<MediaFile> files = new ArrayList<MediaFile>();
		// Files are listed creative by creative, in each Linear's own order, which is the order
		// play tries them.
		for (Creative creative : creatives) {
			com.dralavo.adv.vast20.inline.Linear linear = 
					creative.getLinear();
			
			if (linear != null) 
				files.addAll(linear.getMediaFiles());
		}
		
		return files.iterator();
	}
	
	/***
	 * Linking object to equal resources 
	 * @param mediaFile
	 */
	protected void linkMonitor(MediaFile mediaFile) {
		playedMediaFile = mediaFile;		
		// Rebuilt on every link, so repeated start or error calls do not pile up duplicate wrapper
		// linears.
		wrapperLinears = new ArrayList<Linear>(); 
		List<Wrapper> wrappers = vast.getAllWrapper();
		
		for (Wrapper wrapper : wrappers) {
			List<com.dralavo.adv.vast20.wrapper.Creative> wCreatives = wrapper.getCreatives();
			
			for (com.dralavo.adv.vast20.wrapper.Creative creative: wCreatives) {
				com.dralavo.adv.vast20.wrapper.Linear linear = creative.getLinear();				
				if (linear != null) 
					wrapperLinears.add(linear);
			}			
		}
		
		List<Creative> creatives = vast.getNestingInLine().getCreatives();
		
		for (Creative creative :creatives) {
			com.dralavo.adv.vast20.inline.Linear linear = creative.getLinear();
			
			// The first InLine Linear whose media list contains the file, as judged by
			// List.contains, becomes the one tracked.
			if (linear != null && linear.getMediaFiles().contains(mediaFile)) {
				inlineLinear = linear;
				break;
			}
		}		
		
		isLinked = true;		
	}
	
	/***
	 * Init monitor to usage sources and send start event
	 * @param mediaFile
	 */
	public void start(MediaFile mediaFile) {
		linkMonitor(mediaFile);
		sendImpress();
		sendEvent(Tracking.Event.creativeView);
	}	
	
	/***
	 * Event for playing error
	 * @param mediaFile
	 */
	public void error(MediaFile mediaFile) {
		linkMonitor(mediaFile);
		sendError();		
	}
	
	/***
	 * Request all Impressions from VAST object
	 */
	public void sendImpress() {
		// InLine impressions are requested first, then each wrapper's in list order; a null list
		// is skipped.
		List<Impression> impressions = vast.getNestingInLine().getImpressions();
		
		if (impressions != null) {
			for (Impression impression : impressions) {
				messenger.request(impression.getUri());
			}
		}
		
		List<Wrapper> wrappers = vast.getAllWrapper();
		for (Wrapper wrapper : wrappers) {
			impressions = wrapper.getImpressions();
			
			if (impressions != null) {
				for (Impression impression : impressions) {
					messenger.request(impression.getUri());
				}
			}
		}
	}
	
	/***
	 * Request all Errors from VAST object
	 */
	public void sendError() {
		// The InLine error URI goes first, then each wrapper's, skipping any that are null.
		URI error = vast.getNestingInLine().getError();
		if (error != null)
			messenger.request(error);
		
		List<Wrapper> wrappers = vast.getAllWrapper();
		for (Wrapper wrapper : wrappers) {
			error = wrapper.getError();
			if (error != null)
				messenger.request(error);
		}
	}
	
	/***
	 * Request corresponding event to all Tracking categorys
	 * @param eType
	 */
	public void sendEvent(Tracking.Event eType) {
		
		// Example: a close after a Vast arrives but before any file prepares calls this with
		// nothing linked, so no close tracking is requested.
		if (isLinked) {
			Tracking track = inlineLinear.getTrackingEventByType(eType);
			
			if (track != null) 
				messenger.request(track.getUri());  
			
			for (Linear wLinear : wrapperLinears) {
				track = wLinear.getTrackingEventByType(eType);
				
				if (track != null) 
					messenger.request(track.getUri());
			}
		}
	} 

}
