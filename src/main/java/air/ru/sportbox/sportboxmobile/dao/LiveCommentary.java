/*
 * Gson-mapped entry of a live commentary feed, holding the order, game time, text, comment, icon
 * type and two SourceTarget participants. Text and comment are stored as raw HTML, and their
 * getters return plain text built with Html.fromHtml, while the setters store whatever string they
 * are given unchanged.
 */
package air.ru.sportbox.sportboxmobile.dao;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveCommentary implements Serializable {


	/**
	 * Fixed so that serialized instances stay readable while the class shape remains compatible.
	 */
	private static final long serialVersionUID = 7528072313924188897L;
	@SerializedName("comment")
	private String comment;
	@SerializedName("order")
	private int order;
	@SerializedName("game_time")
	private String gameTime;
	@SerializedName("icon_type")
	private String iconType;
	@SerializedName("text")
	private String text;
	@SerializedName("source")
	private SourceTarget source;
	@SerializedName("target")
	private SourceTarget target;
	
	
	/**
	 * Sets every field directly; text and comment are expected in raw form and are only converted
	 * when read.
	 */
	public LiveCommentary(int order, String gameTime, String text, String comment, String iconType, SourceTarget source, SourceTarget target) {
		super();
		this.order = order;
		this.gameTime = gameTime;
		this.text = text;
		this.comment = comment;
		this.iconType = iconType;
		this.source = source;
		this.target = target;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public String getText() {
		// Parses the stored HTML and returns its plain text, so tags are removed and entities are
		// decoded on each call; the raw value is never returned.
		return Html.fromHtml(text).toString();
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getGameTime() {
    	return gameTime;
    }
	public void setGameTime(String gameTime) {
    	this.gameTime = gameTime;
    }
	public String getComment() {
	    // Converted the same way as getText, on every call.
	    return Html.fromHtml(comment).toString();
	}
	public void setComment(String comment) {
	    this.comment = comment;
    }
	
	public String getIconType() {
	    return iconType;
    }
	public void setIconType(String iconType) {
	    this.iconType = iconType;
    }
	public SourceTarget getSource() {
	    return source;
    }
	public void setSource(SourceTarget source) {
	    this.source = source;
    }
	public SourceTarget getTarget() {
	    return target;
    }
	public void setTarget(SourceTarget target) {
	    this.target = target;
    }	

    
    
    
}
