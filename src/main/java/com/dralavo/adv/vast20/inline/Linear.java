/*
 * Maps the inline Linear element, adding a required Duration and MediaFiles list and an optional
 * AdParameters to the base Linear fields. Deserialization fills the list but leaves each media
 * file's parent unset, so UpdateLink has to run afterwards; InLine reaches it through Creative.
 */
package com.dralavo.adv.vast20.inline;

import com.dralavo.adv.vast20.i.IUpdateLink;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Linear extends com.dralavo.adv.vast20.base.Linear implements IUpdateLink
{
	@Element(name = "Duration")
	protected String duration;

	@Element(name = "AdParameters", required = false)
	protected String adParameters;

	@ElementList(name = "MediaFiles")
	protected List<MediaFile> mediaFiles;

	public String getDuration()
	{
		return duration;
	}

	public String getAdParameters()
	{
		return adParameters;

	}

	public List<MediaFile> getMediaFiles()
	{
		return mediaFiles;
	}

	/**
	 * Points each media file back to this Linear; their parent stays null until this runs.
	 */
	@Override
	public void UpdateLink()
	{
		for (MediaFile mediaFile : mediaFiles)
		{
			mediaFile.setParent(this);
		}
	}
}
