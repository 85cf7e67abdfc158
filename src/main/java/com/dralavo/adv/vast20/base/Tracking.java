/*
 * Maps a Tracking element: a required event attribute read into the Event enum, plus URL text that
 * getUri converts on demand.
 */
package com.dralavo.adv.vast20.base;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class Tracking {

    public Tracking(){}

    /**
     * Attribute values are matched to these constants by exact name, so an event name not listed
     * here makes the read fail.
     */
    public enum Event{creativeView,    start,
        midpoint,
        firstQuartile,
        thirdQuartile,
        complete,
        mute,
        unmute,
        pause,
        rewind,
        resume,
        fullscreen,
        expand,
        collapse,
        acceptInvitation,
        close,
    }
    @Attribute
    protected Event event;

    @Text
    protected String uri;

    public URI getUri() {
        URI urlResult = null;
        if (uri==null) urlResult =null;
        else
            try {
                urlResult = new URI(uri.trim());
            } catch (Exception e) {
                urlResult =null;
            }
        return urlResult;
    }

    public Event getEvent() {
        return event;
    }

}
