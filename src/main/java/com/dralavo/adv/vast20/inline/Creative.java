/*
 * Simple XML mapping of a creative with an optional Linear child. Since strict is false, unknown
 * elements are ignored, and UpdateLink forwards only when a Linear is present.
 */
package com.dralavo.adv.vast20.inline;

import com.dralavo.adv.vast20.i.IUpdateLink;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Creative extends com.dralavo.adv.vast20.base.Creative implements IUpdateLink
{
	@Element(name = "Linear", required = false)
	protected Linear linear;

	public Linear getLinear()
	{
		return linear;
	}
	@Override
	public void UpdateLink()
	{
		if (linear != null)
		{
			linear.UpdateLink();
		}
	}
}
