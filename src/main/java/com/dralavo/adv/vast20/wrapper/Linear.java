/*
 * Wrapper-side Linear mapping that relies on the base Linear fields.
 */
package com.dralavo.adv.vast20.wrapper;

import org.simpleframework.xml.Root;

@Root
public class Linear extends com.dralavo.adv.vast20.base.Linear
{
    private String name;
}
