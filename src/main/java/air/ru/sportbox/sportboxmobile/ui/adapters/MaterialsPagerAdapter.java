/*
 * Builds a details page fragment for each material in a list, choosing a news, video or photo page
 * by the material's media type. When the pager asks for the last item and a parcel request
 * listener is set, that page is flagged as refreshing and more materials are requested through the
 * shared ListParcelUtils. The list is held as given, so getCount follows whatever the caller adds
 * to it.
 */
package air.ru.sportbox.sportboxmobile.ui.adapters;

import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.fragments.BaseMaterialDetailsFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.NewsDetailsFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.PhotoDetailsFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.VideoDetailsFragment;
import air.ru.sportbox.sportboxmobile.utils.ListParcelUtils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MaterialsPagerAdapter extends FragmentStatePagerAdapter {

    private List<Material> mItems;
    private ListParcelUtils mParcelUtils;

    public MaterialsPagerAdapter(ListParcelUtils parcelUtils, FragmentManager fm, List<Material> items) {
        super(fm);
        this.mParcelUtils = parcelUtils;
        mItems = items;
    }

    @Override
    public Fragment getItem(int i) {
        // Each of the three enum values assigns this in the switch below, and fromString never
        // returns null.
        BaseMaterialDetailsFragment detailsFragment = null;

        Material material = mItems.get(i);
        // fromString gives NEWS for a null or unknown media type, so such a material shows as text.
        MaterialType materialType = MaterialType.fromString(material.getMediaType());
        switch (materialType) {
            case NEWS:
                detailsFragment = NewsDetailsFragment.newInstance(material);
                break;
            case VIDEO:
                detailsFragment = VideoDetailsFragment.newInstance(material);
                break;
            case PHOTO:
                detailsFragment = PhotoDetailsFragment.newInstance(material);
                break;

        }


        // getItem runs when the pager creates a page, which can be before it is shown; with 5
        // items, creating page 4 sets the refreshing flag and asks for more materials.
        if (i == mItems.size() - 1 && mParcelUtils.getParcelRequestListener() != null) {
            detailsFragment.setRefreshingFlag(true);
            // Without a listener no request is made and the last page is not flagged.
            mParcelUtils.needMoreMaterials();
        }


        return detailsFragment;
    }


    @Override
    public int getCount() {
        return mItems.size();
    }


    //----------------------------------------------------------------------------------------------
    public enum MaterialType {
        /**
         * These strings are compared with the material's media type, so a type spelled "FOTO"
         * still gives PHOTO.
         */
        NEWS("text"),
        VIDEO("video"),
        PHOTO("foto");

        private final String mValue;

        MaterialType(String text) {
            mValue = text;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * Matching ignores case against "text", "video" and "foto". A null or unknown value gives
         * NEWS, the plain text page.
         */
        public static MaterialType fromString(String text) {
            if (text != null) {
                for (MaterialType type : MaterialType.values()) {
                    if (text.equalsIgnoreCase(type.mValue)) {
                        return type;
                    }
                }
            }
            return NEWS;
        }

    }
}
