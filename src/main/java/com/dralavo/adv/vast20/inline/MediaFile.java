/*
 * Maps one MediaFile element: its attributes become fields and its element text becomes uri. The
 * delivery attribute must spell one of the enum constants exactly, and delivery, type, width and
 * height are required. parent is not read from XML; only Linear.UpdateLink sets it.
 */
package com.dralavo.adv.vast20.inline;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class MediaFile
{

	public enum Delivery
	{
		streaming, progressive
	}

	@Attribute
	protected Delivery delivery;

	@Attribute
	protected String type;

	@Attribute(required = false)
	protected String bitrate;

	@Attribute
	protected Integer width;

	@Attribute
	protected Integer height;

	/**
	 * A missing attribute leaves the primitive at its default of false; the same holds for
	 * maintainAspectRatio.
	 */
	@Attribute(required = false)
	protected boolean scalable;

	@Attribute(required = false)
	protected boolean maintainAspectRatio;

	@Attribute(required = false)
	protected String apiFramework;

	@Attribute(required = false)
	protected String id;

	@Text
	protected String uri;

	protected Linear parent;

	public Delivery getDelivery()
	{
		return delivery;
	}

	public String getType()
	{
		return type;
	}

	public String getBitrate()
	{
		return bitrate;
	}

	public Integer getWidth()
	{
		return width;
	}

	public Integer getHeight()
	{
		return height;
	}

	public boolean isScalable()
	{
		return scalable;
	}

	public boolean isMaintainAspectRatio()
	{
		return maintainAspectRatio;
	}

	public String getApiFramework()
	{
		return apiFramework;
	}

	public String getId()
	{
		return id;
	}

	public String getUri()
	{
		// Strips the whitespace that often surrounds the text body, such as newlines around a
		// CDATA URL.
		return this.uri.trim();
	}

	public void setParent(Linear linear)
	{
		this.parent = linear;
	}

}
