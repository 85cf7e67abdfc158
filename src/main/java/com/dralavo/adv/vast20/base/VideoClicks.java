/*
 * Holds up to three click URLs, ClickThrough, ClickTracking and CustomClick. They are either
 * parsed from a VideoClicks element or start empty and are merged from several sources through
 * transferClicks.
 */
package com.dralavo.adv.vast20.base;

import org.simpleframework.xml.Element;

public class VideoClicks {

    public VideoClicks() { }

    @Element(name = "ClickThrough", required = false)
    protected Click clickThrough;

    @Element(name = "ClickTracking", required = false)
    protected Click clickTracking;

    @Element(name = "CustomClick", required = false)
    protected Click customClick;

    public Click getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(Click clickThrough) {
        this.clickThrough = clickThrough;
    }

    public Click getClickTracking() {
        return clickTracking;
    }

    public void setClickTracking(Click clickTracking) {
        this.clickTracking = clickTracking;
    }

    public Click getCustomClick() {
        return customClick;
    }

    public void setCustomClick(Click customClick) {
        this.customClick = customClick;
    }

    /**
     * True only when all three clicks are set; Vast.getVideoClicks uses it to stop scanning early.
     */
    public Boolean isFullyStocked() {
        return (clickThrough != null && clickTracking != null && customClick != null);
    }

    // Fill only the clicks that are still missing
    public void transferClicks(VideoClicks videoClicks) {
        // Values already held always win: if clickThrough is set and the source has all three,
        // only clickTracking and customClick are taken. A null source changes nothing, and the
        // same Click objects are reused rather than copied.
        if (videoClicks != null)
        {
            if (clickThrough == null && videoClicks.clickThrough != null)
                clickThrough = videoClicks.clickThrough;
            if (clickTracking == null && videoClicks.clickTracking != null)
                clickTracking = videoClicks.clickTracking;
            if (customClick == null && videoClicks.customClick != null)
                customClick = videoClicks.customClick;
        }
    }
}
