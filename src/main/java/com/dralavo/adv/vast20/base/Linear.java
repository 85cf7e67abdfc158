/*
 * Abstract mapping of the tracking events and video clicks shared by linear creatives; both
 * elements are optional, so their getters may return null.
 */
package com.dralavo.adv.vast20.base;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public abstract class Linear {

    @ElementList(name = "TrackingEvents", required = false)
    protected List<Tracking> trackingEvents;

    @Element(name = "VideoClicks", required = false)
    protected VideoClicks videoClicks;

    public Linear() {
    }

    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    public Tracking getTrackingEventByType(Tracking.Event type){
        Tracking result = null;
        if (trackingEvents == null)
            return result;
        // Returns the first entry for that event in document order, ignoring later duplicates;
        // null means no match or no TrackingEvents element.
        for (Tracking t : trackingEvents) {
            if (t.getEvent()==type){
                result = t;
                break;
            }
        }
        return result;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }
}
