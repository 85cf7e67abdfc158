/*
 * Maps the AdSystem element to its text value and an optional version attribute; both are only
 * read back through getters.
 */
package com.dralavo.adv.vast20.base;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class AdSystem {

    public AdSystem() { }

    @Attribute(required = false)
    protected  String version;

    @Text
    protected String value;

    public String getVersion() {
        return version;
    }

    public String getValue() {
        return value;
    }

}
