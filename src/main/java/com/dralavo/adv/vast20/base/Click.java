/*
 * Maps a click element's URL text; getURL trims it and returns a URI, or null when the text is
 * missing or malformed.
 */
package com.dralavo.adv.vast20.base;

import java.net.URI;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class Click {

    public Click() { }

    @Text
    protected String uri;

    public URI getURL() {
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

}
