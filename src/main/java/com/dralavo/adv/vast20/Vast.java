/*
 * Maps the root VAST element and answers questions about a chain of VAST documents joined through
 * wrappers. getAllNestingVasts walks from this document through each wrapper's attached child
 * VAST, and the other queries scan that list from the outermost document inward. getNestingInLine
 * and getExtension return the first match, while getVideoClicks merges clicks across the chain.
 * The chain reaches only as far as child VASTs already attached to wrappers with setWrapperVast,
 * so nested content is visible only after that linking has happened.
 */
package com.dralavo.adv.vast20;

import com.dralavo.adv.vast20.base.Base;
import com.dralavo.adv.vast20.base.Extension;
import com.dralavo.adv.vast20.base.VideoClicks;
import com.dralavo.adv.vast20.i.IUpdateLink;
import com.dralavo.adv.vast20.inline.Creative;
import com.dralavo.adv.vast20.inline.InLine;
import com.dralavo.adv.vast20.inline.Linear;
import com.dralavo.adv.vast20.wrapper.Wrapper;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "VAST", strict = false)
public class Vast implements IUpdateLink {
    /**
     * Required by default, so a document without an Ad fails to read; this is why the queries call
     * getAd() without checking for null.
     */
    @Element(name = "Ad")
    protected Ad ad;

    public Vast() {
    }

    public Ad getAd() {
        return ad;
    }

    /**
     * Collect all VASTs recursively at the links wrapper.
     */
    public List<Vast> getAllNestingVasts() {
        // This document comes first, so the list runs from outermost to innermost; for example, a
        // wrapper whose child is inline yields [this, child].
        List<Vast> vasts = new ArrayList<Vast>();
        vasts.add(this);

        // Recursion stops at an inline ad, or at a wrapper whose child VAST was never attached.
        Wrapper wrap = getAd().getWrapper();
        if (wrap != null && wrap.getWrapperVast() != null)
            vasts.addAll(wrap.getWrapperVast().getAllNestingVasts());

        return vasts;
    }

    /**
     * Collect all available Wrappers from all VASTs
     */
    public List<Wrapper> getAllWrapper() {
        List<Wrapper> wrappers = new ArrayList<Wrapper>();
        List<Vast> vasts = this.getAllNestingVasts();
        for (Vast vast : vasts) {
            Wrapper wrap = vast.getAd().getWrapper();
            if (wrap != null)
                wrappers.add(wrap);
        }

        return wrappers;
    }

    /**
     * Get first available inLine from VAST list
     */
    public InLine getNestingInLine() {
        InLine inLine = null;
        List<Vast> vasts = this.getAllNestingVasts();
        for (Vast vast : vasts) {
            // inLine is overwritten on each pass, so the result is the first inline in chain
            // order, or null if no document is inline.
            inLine = vast.getAd().getInLine();
            if (inLine != null)
                break;
        }
        return inLine;
    }


    //region IUpdateLink
    @Override
    public void UpdateLink() {
        ad.UpdateLink();
    }
    //endregion

    public Extension getExtension(String extensionType) {
        Extension result = null;
        List<Vast> vasts = this.getAllNestingVasts();
        // Outer documents are searched first, so a wrapper's extension of a given type shadows one
        // of the same type further down the chain.
        for (int i = 0; i < vasts.size(); i++) {
            Vast vast = vasts.get(i);
            Base container = vast.getAd().getContainer();
            if (container != null)
                result = container.getExtension(extensionType);
            if (result != null)
                break;
        }

        return result;
    }

    public VideoClicks getVideoClicks() {
        // Starts empty and is filled by transferClicks, which never overwrites a click that is
        // already set; for each click kind, the first document and creative in chain order that
        // supplies it wins.
        VideoClicks videoClicks = new VideoClicks();
        List<Vast> vasts = this.getAllNestingVasts();
        for (int i = 0; i < vasts.size(); i++) {
            Vast vast = vasts.get(i);
            Base container = vast.getAd().getContainer();
            // InLine and Wrapper declare separate Creative and Linear types, so each branch casts
            // and iterates on its own.
            if(container instanceof InLine){
                List<Creative> creatives = ((InLine)container).getCreatives();
                for (Creative creative: creatives) {
                    Linear linear = creative.getLinear();
                    if (linear != null)
                        videoClicks.transferClicks(linear.getVideoClicks());
                }
            }
            else if (container instanceof Wrapper)
            {
                List<com.dralavo.adv.vast20.wrapper.Creative> creatives = ((Wrapper)container).getCreatives();
                for (com.dralavo.adv.vast20.wrapper.Creative creative: creatives) {
                    com.dralavo.adv.vast20.wrapper.Linear linear = creative.getLinear();
                    if (linear != null)
                        videoClicks.transferClicks(linear.getVideoClicks());
                }
            }
            // Once all three clicks are set, deeper documents cannot change the result, so the
            // scan stops.
            if (videoClicks.isFullyStocked())
                break;
        }

        return videoClicks;
    }
}
