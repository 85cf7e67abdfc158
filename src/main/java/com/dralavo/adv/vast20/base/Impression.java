/*
 * Maps an Impression element with an optional id and its URL text; getUri trims the text and
 * returns a URI, or null when the text is absent or malformed.
 */
package com.dralavo.adv.vast20.base;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Impression")
public class Impression {

    public Impression(){

    }

    @Attribute(required = false)
    protected String id;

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

}
