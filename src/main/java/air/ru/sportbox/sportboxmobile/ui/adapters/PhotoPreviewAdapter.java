/*
 * Shows a material's gallery in an AbsListView as one ImageView per Icon and loads each thumbnail
 * through Picasso. Item ids are the positions. Rows are recycled: each ImageView is built and
 * padded once, and later only its image is replaced.
 */
package air.ru.sportbox.sportboxmobile.ui.adapters;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Icon;
import air.ru.sportbox.sportboxmobile.dao.Material;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One full-width preview row per photo of a material's gallery; getItem returns the Icon.
 */
public class PhotoPreviewAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Icon> mItems;

    public PhotoPreviewAdapter(Context context, Material material) {
        mContext = context;
        mItems = material.getNodeGallery();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Icon getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are only ever the ImageViews made below, so a recycled view can be cast back.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(mContext);
            image.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            image.setAdjustViewBounds(true);
            // 5dp on each side, converted to pixels for the screen density; for example, 10 px at
            // a density of 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    mContext.getResources().getDisplayMetrics());
            image.setPadding(padding, padding, padding, padding);
        }
        // Loading into a recycled view replaces Picasso's earlier request for it, so fast
        // scrolling does not show a stale thumbnail; the placeholder shows until the new image
        // arrives.
        Picasso.with(mContext)
                .load(getItem(position).getThumbnail())
                .placeholder(R.drawable.placeholder_load_image)
                .priority(Picasso.Priority.NORMAL)
                .into(image);
        return image;
    }
}
