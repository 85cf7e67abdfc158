/*
 * Simple XML mapping of an InLine ad: AdTitle and Creatives are required, while Description and
 * Survey are optional. UpdateLink reaches every creative, and each creative passes the call to its
 * Linear, which sets the back-references on its media files.
 */
package com.dralavo.adv.vast20.inline;

import com.dralavo.adv.vast20.base.Base;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class InLine extends Base
{
	@Element(name = "AdTitle")
	protected String adTitle;

	@Element(name = "Description", required = false)
	protected String description;

	@ElementList(name = "Creatives")
	protected List<Creative> creatives;

	@Element(name = "Survey", required = false)
	protected String survey;

	public String getAdTitle()
	{
		return adTitle;
	}

	public String getDescription()
	{
		return description;
	}

	public String getSurvey()
	{
		return survey;
	}

	@Override
	public void UpdateLink()
	{
		for (Creative item : creatives)
		{
			item.UpdateLink();
		}
	}

	public List<Creative> getCreatives()
	{
		return creatives;
	}
}
