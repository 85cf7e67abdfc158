/*
 * Abstract mapping of the elements InLine and Wrapper share: a required AdSystem, an optional
 * Error URI, inline Impression entries and an Extensions list. The list getters return the parsed
 * lists as they are, which are null when the element was absent. getExtension searches the
 * extension list by type on behalf of Vast.getExtension.
 */
package com.dralavo.adv.vast20.base;

import com.dralavo.adv.vast20.i.IUpdateLink;

import java.net.URI;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public abstract class Base implements IUpdateLink {
    public Base(){}

    @Element(name =  "AdSystem")
    protected AdSystem adSystem;

    @Element(name = "Error", required = false)
    protected String error;//URI

    @ElementList(inline = true, required = false)
    protected List<Impression> impression;

    @ElementList(name = "Extensions", required = false)
    protected List<Extension> extensions;

    public AdSystem getAdSystem() {
        return adSystem;
    }

    /**
     * Converts the stored text on each call: null when absent, trimmed before parsing, and null
     * again if the text is not a valid URI.
     */
    public URI getError() {
        URI urlResult = null;
        if (error==null) urlResult =null;
        else
            try {
                urlResult = new URI(error.trim());
            } catch (Exception e) {
                urlResult =null;
            }
        return urlResult;
    }

    public List<Impression> getImpressions() {
        return impression;
    }

    public List<Extension> getExtensions() {
        return extensions;
    }

    // Find extension by type
    public Extension getExtension(String extensionType) {
        Extension result = null;
        if (extensions == null)
            return result;
        for (int i = 0; i < extensions.size(); i++) {
            Extension ex = extensions.get(i);
            // extensionType must be non-null; extensions without a type never match, and the first
            // match in document order is returned.
            if (extensionType.equals(ex.getType()))
            {
                result = ex;
                break;
            }
        }

        return result;
    }

}
