/*
 * Maps one VAST Ad element, which has a required id attribute and an optional InLine or Wrapper
 * body. getContainer picks which body callers read the shared Base fields from. UpdateLink
 * forwards the link update to whichever bodies were actually parsed.
 */
package com.dralavo.adv.vast20;

import com.dralavo.adv.vast20.base.Base;
import com.dralavo.adv.vast20.i.IUpdateLink;
import com.dralavo.adv.vast20.inline.InLine;
import com.dralavo.adv.vast20.wrapper.Wrapper;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Ad implements IUpdateLink {

    public Ad() {
    }

    @Attribute
    protected String id;

    @Element(name = "InLine", required = false)
    protected InLine inLine;

    @Element(name = "Wrapper", required = false)
    protected Wrapper wrapper;

    public String getId() {
        return id;
    }

    public InLine getInLine() {
        return inLine;
    }

    public Wrapper getWrapper() {
        return wrapper;
    }

    /**
     * Return wrapper if present, otherwise inLine
     */
    public Base getContainer() {
        // When both elements are present the wrapper is chosen; when neither was in the XML the
        // result is null.
        Base container = null;
        if (wrapper != null)
            container = wrapper;
        else container = inLine;

        return container;
    }


    //region IUpdateLink
    @Override
    public void UpdateLink() {
        // Both bodies are optional in the mapping, so each is null-checked before forwarding.
        if (inLine != null)
            inLine.UpdateLink();
        if (wrapper != null)
            wrapper.UpdateLink();

    }
    //endregion
}
