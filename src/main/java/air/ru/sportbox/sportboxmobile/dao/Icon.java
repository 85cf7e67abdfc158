package air.ru.sportbox.sportboxmobile.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image: full photo and thumbnail addresses, a caption and an optional copyright.
 */
public class Icon implements Parcelable {
    private String foto;
    private String thumbnail;
    private String title;
    private Copyright copyright;

    /**
     * Plain holder with no parcel code of its own; Icon writes and reads its url and text.
     */
    public static class Copyright {
        private String url;
        private String text;

        public String getUrl() {
            return url;
        }

        public String getText() {
            return text;
        }
    }

    public String getFoto() {
        return foto;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public Copyright getCopyright() {
        return copyright;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The copyright is preceded by a presence byte, 1 when present and 0 when null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(foto);
        dest.writeString(thumbnail);
        dest.writeString(title);
        dest.writeByte((byte) (copyright != null ? 1 : 0));
        if (copyright != null) {
            dest.writeString(copyright.url);
            dest.writeString(copyright.text);
        }
    }

    private Icon(Parcel in) {
        foto = in.readString();
        thumbnail = in.readString();
        title = in.readString();
        if (in.readByte() > 0) {
            copyright = new Copyright();
            copyright.url = in.readString();
            copyright.text = in.readString();
        }
    }

    public static final Parcelable.Creator<Icon> CREATOR = new Parcelable.Creator<Icon>() {
        @Override
        public Icon createFromParcel(Parcel source) {
            return new Icon(source);
        }

        @Override
        public Icon[] newArray(int size) {
            return new Icon[size];
        }
    };
}
