/*
 * Builds a standalone row view for one material for the ItemsList widget, using the same layouts
 * as the list adapter. A material whose node icon has a thumbnail gets the preview layout, with
 * the thumbnail loaded by Picasso and a video or photo marker picked by media type; any other gets
 * the no-preview layout. Both branches then fill title and date and show the divider.
 */
package air.ru.sportbox.sportboxmobile.ui.adapters;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.widgets.ItemsList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class MaterialsItemFactory implements ItemsList.ViewFactory<Material> {

    private final LayoutInflater mInflater;
    private Context mContext;

    public MaterialsItemFactory(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(Material item) {
        View view;
        boolean hasPhoto = item.getNodeIcon() != null && item.getNodeIcon().getThumbnail() != null;

        if (hasPhoto) {
            view = mInflater.inflate(R.layout.item_material, null, false);

            ImageView photo = (ImageView) view.findViewById(R.id.listphoto);
            ImageView video = (ImageView) view.findViewById(R.id.listvideo);

            // Media types other than video, foto and text leave both markers as the layout defines
            // them.
            if (item.getMediaType().equals(MaterialBaseAdapter.MediaTypeMaterial.video.toString())){
                photo.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
            }else if (item.getMediaType().equals(MaterialBaseAdapter.MediaTypeMaterial.foto.toString())){
                video.setVisibility(View.GONE);
                photo.setVisibility(View.VISIBLE);
            }else if (item.getMediaType().equals(MaterialBaseAdapter.MediaTypeMaterial.text.toString())){
                photo.setVisibility(View.GONE);
                video.setVisibility(View.GONE);

            }

            ImageView preview = (ImageView) view.findViewById(R.id.preview_image);
            Picasso.with(mContext)
                   .load(item.getNodeIcon().getThumbnail())
                   .priority(Picasso.Priority.NORMAL)
                   .into(preview);
        } else {
            view = mInflater.inflate(R.layout.item_material_no_preview, null, false);
        }

        TextView title = (TextView) view.findViewById(R.id.title_label);
        TextView date = (TextView) view.findViewById(R.id.date_label);
        View line = view.findViewById(R.id.line_grey);

        line.setVisibility(View.VISIBLE);

        title.setText(item.getTitle());
        date.setText(item.getDate(mInflater.getContext()));
        return view;
    }


}
