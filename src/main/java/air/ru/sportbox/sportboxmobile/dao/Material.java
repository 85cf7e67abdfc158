/*
 * News material record with two routes in: Gson fills it from JSON, mapping snake_case keys
 * through @SerializedName, and it is rebuilt from a Parcel when passed between components.
 * writeToParcel writes the scalar fields in a fixed order, then each optional object (icon,
 * gallery, video) behind a one-byte presence flag, and the Parcel constructor reads them back in
 * the same order. importance and banner are not written to the Parcel, so a restored copy has null
 * importance, which makes isImportant false, and banner 0. getDate reformats the stored timestamp
 * with two patterns taken from string resources.
 */
package air.ru.sportbox.sportboxmobile.dao;

import air.ru.sportbox.sportboxmobile.R;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Material implements Parcelable{
	
	public static final Parcelable.Creator<Material> CREATOR = new Parcelable.Creator<Material>() {

		@Override
		public Material createFromParcel(Parcel in) {
			return new Material(in);
		}

		@Override
		public Material[] newArray(int size) {
			return new Material[size];
		}
	};
	
	
	/**
	 * Message tag used in the log entry when the timestamp cannot be parsed.
	 */
	private static final String REASON_DATE_CONVERSION = "REASON_DATE_CONVERTION";
	/**
	 * Both constants are importance values that isImportant accepts.
	 */
	private static final String NEWS_OF_DAY = "news_of_day";
	private static final String IMPORTANT = "important";
	private static final String TAG = Material.class.getSimpleName();
	
	private int id;
	private String title;
	@SerializedName("media_type")
	private String mediaType;
	@SerializedName("media_state")
	private String mediaState;
	private String text;
	private String announce;
	/**
	 * Raw timestamp string, exposed through getTimeStamp and setTimeStamp rather than a getter
	 * named after the field.
	 */
	private String datetime;
	private String url;
	@SerializedName("comments_page_url")
	private String commentsPageUrl;
	@SerializedName("main_rubric_id")
	private String mainRubricId;
	@SerializedName("root_main_rubric_id")
	private String rootMainRubricId;
	@SerializedName("node_icon")
	private Icon nodeIcon;
	@SerializedName("node_gallery")
	private List<Icon> nodeGallery;
	private Video video;
	private String importance;
	
	/**
	 * Set and read only through setBanner and getBanner; no JSON key maps to it.
	 */
	private int banner;
	
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaState() {
		return mediaState;
	}

	public void setMediaState(String mediaState) {
		this.mediaState = mediaState;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAnnounce() {
		return announce;
	}

	public void setAnnounce(String announce) {
		this.announce = announce;
	}

	public Icon getNodeIcon() {
		return nodeIcon;
	}

	public void setNodeIcon(Icon nodeIcon) {
		this.nodeIcon = nodeIcon;
	}

	public List<Icon> getNodeGallery() {
		return nodeGallery;
	}

	public void setNodeGallery(List<Icon> nodeGallery) {
		this.nodeGallery = nodeGallery;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCommentsPageUrl() {
		return commentsPageUrl;
	}

	public void setCommentsPageUrl(String commentsPageUrl) {
		this.commentsPageUrl = commentsPageUrl;
	}
	
	public String getMainRubricId() {
	    return mainRubricId;
    }

	public void setMainRubricId(String mainRubricId) {
	    this.mainRubricId = mainRubricId;
    }
	
	
	
	

    public String getRootMainRubricId() {
    	return rootMainRubricId;
    }

    public void setRootMainRubricId(String rootMainRubricId) {
    	this.rootMainRubricId = rootMainRubricId;
    }

	/**
	 * True only for the exact, case-sensitive values "important" or "news_of_day"; null or any
	 * other value gives false.
	 */
	public boolean isImportant() {
		return importance != null && ( importance.equals(IMPORTANT) || importance.equals(NEWS_OF_DAY));
	}

	public void setImportance(String importance) {
		this.importance = importance;
	}
	
	/**
	 * Parses the stored timestamp with the source pattern and formats the result with the display
	 * pattern, both using the default locale. If parsing fails, the error is logged and an empty
	 * string is returned instead of throwing. Two new formatters are built on every call.
	 */
	public String getDate(Context context) {
		String date = "";
		SimpleDateFormat sourceSdf = new SimpleDateFormat(context.getString(R.string.material_time_source_format), Locale.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.material_time_format), Locale.getDefault());
		try {
			date = sdf.format( sourceSdf.parse(getTimeStamp()));
		} catch (ParseException e) {
			Log.e(TAG, REASON_DATE_CONVERSION, e);
		}
		
		return date;
	}

	public String getTimeStamp() {
		return datetime;
	}

	public void setTimeStamp(String timeStamp) {
		this.datetime = timeStamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of writes here must match the Parcel constructor exactly; the byte before each
	 * optional object tells the reader whether that object follows.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeString(mediaType);
		out.writeString(mediaState);
		out.writeString(text);
		out.writeString(announce);
		out.writeString(datetime);
		out.writeString(url);
		out.writeString(commentsPageUrl);
		out.writeString(mainRubricId);
		out.writeString(rootMainRubricId);
		if (nodeIcon != null) {
        	out.writeByte((byte) 1);
        	out.writeParcelable(nodeIcon, flags);
        } else {
        	out.writeByte((byte) 0);
        }
		
		if (nodeGallery != null) {
        	out.writeByte((byte) 1);
			// writeParcelableArray needs an array, so the list is copied into an Icon array of the
			// same size first.
			final Icon[] arrGallery = new Icon[nodeGallery.size()];
        	nodeGallery.toArray(arrGallery);
        	out.writeParcelableArray(arrGallery, flags);
        } else {
        	out.writeByte((byte) 0);
        }
		
		if (video != null) {
        	out.writeByte((byte) 1);
        	out.writeParcelable(video, flags);
        } else {
        	out.writeByte((byte) 0);
        }
		
	}
	
	public Material(){
		
	}
	
	 /**
	  * Reads fields in the order writeToParcel wrote them; an object whose flag byte is 0 stays
	  * null.
	  */
	 public Material(Parcel in) {
         id = in.readInt();
         title = in.readString();
         mediaType = in.readString(); 
         mediaState = in.readString(); 
         text = in.readString(); 
         announce = in.readString(); 
         datetime = in.readString(); 
         url = in.readString(); 
         commentsPageUrl = in.readString(); 
         mainRubricId = in.readString();
         rootMainRubricId = in.readString();
         if (in.readByte() > 0) {
             nodeIcon = in.readParcelable(Icon.class.getClassLoader());
         }
         if (in.readByte() > 0) {
                 Parcelable[] parcelables = in.readParcelableArray(Icon.class.getClassLoader());
                // readParcelableArray returns Parcelable[], so the array is copied into an Icon[]
                // before wrapping. Arrays.asList then gives a fixed-size list, and calling add or
                // remove on the restored gallery throws UnsupportedOperationException.
                nodeGallery = Arrays.asList(Arrays.copyOf(parcelables, parcelables.length, Icon[].class)); 
         }
         if (in.readByte() > 0) {
             video = in.readParcelable(Video.class.getClassLoader());
         }
 }
	 /**
	  * Gives the title and id, for example "Final: 42".
	  */
	 @Override
	 public String toString() {
		 return title + ": " + id;
	 }

	public void setBanner(int banner) {
		this.banner = banner;
	}

	public int getBanner() {
		return banner;
	}

	
}
