/*
 * Maps one Extension element by its required type attribute and optional text, which callers read
 * either raw or as a URI.
 */
package com.dralavo.adv.vast20.base;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class Extension {

    public Extension() {}

    @Attribute
    protected String type;

    @Text(required = false)
    protected String value;

    public String getValue() {
        return value;
    }

    /**
     * Parses on each call after trimming; returns null when there is no text or the text is not a
     * valid URI.
     */
    public URI getURLValue() {
        URI urlResult = null;
        if (value == null) urlResult = null;
        else
            try {
                urlResult = new URI(value.trim());
            } catch (Exception e) {
                urlResult = null;
            }

        return urlResult;

    }

    public String getType() {
        return type;
    }
}
