/*
 * Shows a list of Icon photos as swipeable pages, inflating item_photo for each position and
 * loading that Icon's foto into it with Picasso. instantiateItem builds the view, adds it to the
 * pager and returns the view itself as the page key, so isViewFromObject compares by identity and
 * destroyItem removes that same view. When a load fails, the page's progress bar is hidden and a
 * centred no-internet layout is added to the page.
 */
package air.ru.sportbox.sportboxmobile.ui.adapters;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Icon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotoGalleryPagerAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    /**
     * One listener is shared by every page; pages already built keep the listener that was set
     * when they were made.
     */
    private View.OnClickListener mOnClickListener;
    private Context mContext;

    private List<Icon> mItems;


    //----------------------------------------------------------------------------------------------
    public PhotoGalleryPagerAdapter(Context context, List<Icon> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    //----------------------------------------------------------------------------------------------
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    //----------------------------------------------------------------------------------------------
    public Icon getItem(int position) {
        return mItems.get(position);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        return mItems.size();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The container is assumed to be a ViewPager; any other container throws
        // ClassCastException here.
        final ViewPager vp = (ViewPager) container;

        final View view = getView(position, vp);
        vp.addView(view);
        return view;

    }

    //----------------------------------------------------------------------------------------------
    private View getView(final int position, ViewPager viewPager) {
        // With attachToRoot false, inflate returns the item view itself, unattached, so
        // instantiateItem can add it to the pager.
        final View view = mInflater.inflate(R.layout.item_photo, viewPager, false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.photo);

        // The placeholder shows until the image arrives, and HIGH priority puts the current
        // gallery images ahead of other queued Picasso loads.
        Picasso.with(mContext)
                .load(mItems.get(position).getFoto())
                .placeholder(R.drawable.placeholder_load_image)
                .priority(Picasso.Priority.HIGH)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onError() {

                        // The page root must contain a progress_bar view, or this call throws
                        // NullPointerException.
                        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);

                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        // Passing the page root as parent appends the no-internet layout to it, so
                        // the root must be a ViewGroup.
                        inflater.inflate(R.layout.view_nointernet, (ViewGroup) view);

                        View noNetLayout = view.findViewById(R.id.lt_nointernet);
                        // The existing params are copied into FrameLayout params so gravity can be
                        // set; this centres the message inside a FrameLayout parent.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(noNetLayout.getLayoutParams());
                        params.gravity = Gravity.CENTER;
                        noNetLayout.setLayoutParams(params);
                        noNetLayout.setVisibility(View.VISIBLE);

                    }
                });


        view.setOnClickListener(mOnClickListener);
        return view;

    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
