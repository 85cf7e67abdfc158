/*
 * Abstract mapping of the optional id, sequence and AdID attributes shared by creative types;
 * strict=false lets reading skip content mapped nowhere.
 */
package com.dralavo.adv.vast20.base;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public abstract class  Creative {
    public Creative(){}

    @Attribute(required = false)
    protected String id;

    @Attribute(required = false)
    protected Integer sequence;

    @Attribute(name = "AdID", required = false)
    protected String adID;

    public String getId() {
        return id;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getAdID() {
        return adID;
    }

}
