/*
 * Wrapper-side creative mapping with an optional Linear child; because strict is false, unknown
 * elements are ignored.
 */
package com.dralavo.adv.vast20.wrapper;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Creative extends com.dralavo.adv.vast20.base.Creative
{
	@Element(name = "Linear", required = false)
	protected Linear linear;

	public Linear getLinear()
	{
		return linear;
	}
}
