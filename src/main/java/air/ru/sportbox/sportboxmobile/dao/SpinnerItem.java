/*
 * Holds three strings that the constructor sets once and that are only read afterwards, because
 * there are no setters; the id is kept as a string.
 */
package air.ru.sportbox.sportboxmobile.dao;

/**
 * Entry of the tournament spinner: a title, a subtitle and the id it stands for.
 */
public class SpinnerItem {
    private String mTitle;
    private String mSubTitle;
    private String mId;

    public SpinnerItem(String title, String subTitle, String id) {
        mTitle = title;
        mSubTitle = subTitle;
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getId() {
        return mId;
    }
}
