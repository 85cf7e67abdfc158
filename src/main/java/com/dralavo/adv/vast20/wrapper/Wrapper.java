/*
 * Maps a Wrapper ad, which points to another VAST document through VASTAdTagURI. The referenced
 * document is not parsed here. Once setWrapperVast attaches it, UpdateLink forwards to it; before
 * that, UpdateLink does nothing.
 */
package com.dralavo.adv.vast20.wrapper;

import com.dralavo.adv.vast20.Vast;
import com.dralavo.adv.vast20.base.Base;

import java.net.URI;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Wrapper extends Base
{
	@Element(name = "VASTAdTagURI")
	protected String vastAdTagURI;

	protected Vast wrapperVast;

	@ElementList(name = "Creatives")
	protected List<Creative> creatives;

	public URI getVastAdTagURI()
	{
		URI value = null;
        if (vastAdTagURI == null) return value;
        // Surrounding whitespace is trimmed first. A malformed value, such as one with an inner
        // space, yields null instead of throwing.
        try { value = new URI(vastAdTagURI.trim()); } catch (Exception unused) { }
		return value;
	}

	public Vast getWrapperVast()
	{
		return wrapperVast;
	}

	public void setWrapperVast(Vast vast)
	{
		wrapperVast = vast;
	}

	public List<Creative> getCreatives()
	{
		return this.creatives;
	}

	@Override
	public void UpdateLink()
	{
		if (wrapperVast != null)
		{
			wrapperVast.UpdateLink();
		}
	}
}
