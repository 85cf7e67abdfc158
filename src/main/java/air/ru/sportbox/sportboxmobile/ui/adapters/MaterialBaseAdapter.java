/*
 * Feeds a list view with news materials and splices one AdFox banner row into it. Material rows
 * fall into three view types (important, with thumbnail, without preview) and are recycled through
 * a ViewHolder stored as the row tag. Rows whose media type is "ads" are inflated fresh and host
 * the single shared banner view. Notify appends items and starts a big banner request. On success
 * a listener drops old ad rows, inserts a new one at position 2 and keeps the loaded view; a
 * big-banner failure falls back to a small-banner request, and a small-banner failure just removes
 * ad rows, each change followed by notifyDataSetChanged.
 */
package air.ru.sportbox.sportboxmobile.ui.adapters;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.activities.VideoPlayerActivity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ru.adfox.android.AdFoxView;

/**
 * Ad rows and material rows share mItems; an item counts as a banner placeholder purely because
 * its media type string equals the ads constant's string.
 */
public class MaterialBaseAdapter extends BaseAdapter {

    /**
     * View type codes returned by getItemViewType; they must stay within 0..TYPE_MAX_COUNT-1
     * because the list view uses them as indices into its recycled-view pools.
     */
    private static final int NORMAL = 0;
    private static final int IMPORTANT = 1;
    private static final int NO_PREVIEW = 2;
    private static final int TYPE_MAX_COUNT = 3;

    /**
     * Backing list; the banner listeners may replace it with a new ArrayList, so a list passed to
     * a constructor or returned earlier by getItems stops tracking the adapter once an ad row is
     * inserted.
     */
    protected List<Material> mItems;
    private Context mContext;
    /**
     * Banner view shared by the creation methods, the listeners (which store the view that
     * reported its data) and getView (which moves it into the ad row's container).
     */
    AdFoxView mAdFoxBanner = null;

    /**
     * A null list becomes an empty ArrayList so the counting and lookup methods need no null
     * checks.
     */
    public MaterialBaseAdapter(Context ctx, List<Material> items) {
        mContext = ctx;
        this.mItems = (items == null) ? new ArrayList<Material>() : items;
    }

    public MaterialBaseAdapter(Context ctx, List<Material> items, AdFoxView banner) {
        mContext = ctx;
        this.mItems = (items == null) ? new ArrayList<Material>() : items;

    }

    /**
     * Returns the live backing list, not a copy; changing it without notifyDataSetChanged leaves
     * the list view stale.
     */
    public ArrayList<Material> getItems() {
        return (ArrayList<Material>) mItems;
    }

    /**
     * Appends in order, then notifies the application's parcel observer, then refreshes the list
     * view.
     */
    public void addItems(List<Material> items) {
        mItems.addAll(items);
        SportboxApplication.getInstance().getParcelUtils().notifyObserver();
        notifyDataSetChanged();
    }

    public void addItems(List<Material> items, AdFoxView banner) {
        mItems.addAll(items);
        SportboxApplication.getInstance().getParcelUtils().notifyObserver();
        notifyDataSetChanged();
    }

    /**
     * Removes material and ad rows alike; a later banner load re-inserts an ad row only if more
     * than two items exist by then.
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Important is checked first, so an important material is IMPORTANT even without a
        // thumbnail; a non-important one whose node icon has a null thumbnail is NO_PREVIEW.
        return mItems.get(position).isImportant() ? IMPORTANT :
                mItems.get(position).getNodeIcon() != null
                        && mItems.get(position).getNodeIcon().getThumbnail() != null
                        ? NORMAL : NO_PREVIEW;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Material getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    /**
     * The list is refreshed here with the new items; the banner listener callbacks refresh it
     * again once the ad row is placed. A null result still triggers the banner request.
     */
    public void Notify(Activity activity, List<Material> result) {
        Log.i("Ads", "MaterialBaseAdapter: Notify()");
        if (result != null) {
            mItems.addAll(result);
        }

        // Any exception while building the banner request is swallowed, so the new items are still
        // shown, just without a new ad row.
        try {
            CreateBanner(activity);
            notifyDataSetChanged();
        }catch (Exception e){
            notifyDataSetChanged();
        }

    }

    public enum MediaTypeMaterial {
        video, text, foto, ads;

        /**
         * Returns the constant's own name; getView and the listeners compare these strings with
         * Material.getMediaType, so renaming a constant changes which items match.
         */
        @Override
        public String toString() {
            String s;

            switch (this) {
                case video:
                    s = "video";
                    break;
                case text:
                    s = "text";
                    break;
                case ads:
                    s = "ads";
                    break;
                default:
                    s = "foto";
                    break;
            }
            return s;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Material item = getItem(position);

        // Ad rows skip the holder logic, inflate a new layout on every call and set no tag; banner
        // type 0 selects the big layout, any other value the small one.
        if (item.getMediaType().equals(MediaTypeMaterial.ads.toString())) {
            int type = item.getBanner();
            if (type == 0){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inline_banner_big, parent, false);
            }else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_small, parent, false);
            }
            Log.i("Ads","Size: "+mAdFoxBanner.getWidth()+" x "+mAdFoxBanner.getHeight()+" Scale:"+
                    mAdFoxBanner.getScale()+" Real scale:"+mAdFoxBanner.getRealScale());

            LinearLayout marketing = (LinearLayout) convertView.findViewById(R.id.marketing);
            if (marketing != null) {
                marketing.removeAllViews();
                // A view can have only one parent, so the shared banner is detached from the row
                // it occupied before being added here.
                if (mAdFoxBanner.getParent() != null)
                    ((ViewGroup) mAdFoxBanner.getParent()).removeView(mAdFoxBanner);
                marketing.addView(mAdFoxBanner);
                mAdFoxBanner.setVisibility(View.VISIBLE);
                mAdFoxBanner.invalidate();
            }
        } else {
            int type = getItemViewType(position);
            ViewHolder holder;
            // Rows recycled from an ad position carry no tag, so they land here and get a fresh
            // layout of the right type.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                switch (type) {
                    case IMPORTANT:
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_important, parent, false);
                        break;
                    case NO_PREVIEW:
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_no_preview, parent, false);
                        break;
                    default:
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material, parent, false);
                        break;
                }

                // The no-preview layout has no preview image, so that holder keeps preview null.
                if (type != NO_PREVIEW)
                    holder.preview = (ImageView) convertView.findViewById(R.id.preview_image);

                // Important rows show the rubric in the subtitle slot; the other types show the
                // date.
                if (type == IMPORTANT)
                    holder.subTitle = (TextView) convertView.findViewById(R.id.rubric_label);
                else
                    holder.subTitle = (TextView) convertView.findViewById(R.id.date_label);

                holder.title = (TextView) convertView.findViewById(R.id.title_label);
                holder.liveLabel = (TextView) convertView.findViewById(R.id.live_label);
                holder.video = (ImageView) convertView.findViewById(R.id.listvideo);
                holder.photo = (ImageView) convertView.findViewById(R.id.listphoto);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The divider is reset to visible on every bind and hidden only when the next row is
            // an ad, so a recycled row never keeps a stale hidden divider; with an ad at position
            // 2, row 1 hides its line.
            View line = convertView.findViewById(R.id.line_grey);
            if(line!=null) {
                line.setVisibility(View.VISIBLE);
            }
            if ((position + 1) < getCount()){
                final Material nextitem = getItem(position + 1);
                if (nextitem.getMediaType().equals(MaterialBaseAdapter.MediaTypeMaterial.ads.toString())){
                    if(line!=null) {
                        line.setVisibility(View.INVISIBLE);
                    }
                }
            }

            if (holder.title != null)
                holder.title.setText(item.getTitle());

            if (type != NO_PREVIEW) {
                if (item.getNodeIcon() != null) {
                    if (type == IMPORTANT) {
                        Picasso.with(mContext)
                                .load(item.getNodeIcon().getFoto())
                                .priority(Picasso.Priority.NORMAL)
                                .into(holder.preview);

                        // The rubric name is looked up from the material's root main rubric id
                        // through the categories helper.
                        String rubric = SportboxApplication.getInstance().getCategoriesHelper().getCategoryNameById(item.getRootMainRubricId());
                        if (holder.subTitle != null)
                            holder.subTitle.setText(rubric);
                    } else {
                        // The live label is hidden first so a recycled row shows it only for a
                        // live video.
                        if (holder.liveLabel != null)
                            holder.liveLabel.setVisibility(View.GONE);
                        if (item.getNodeIcon().getThumbnail() != null && holder.preview != null) {
                            Log.i("Ads", "Thumbnail:" + item.getNodeIcon().getThumbnail());
                            Picasso.with(mContext).
                                    load(item.getNodeIcon().getThumbnail())
                                    .priority(Picasso.Priority.NORMAL)
                                    .into(holder.preview);
                        }

                        if (item.getMediaType().equals(MediaTypeMaterial.video.toString())){
                            if(holder.photo != null) {
                                holder.photo.setVisibility(View.GONE);
                            }
                            if(holder.video != null) {
                                holder.video.setVisibility(View.VISIBLE);
                            }
                            // Shown only when the media state matches LIVE, ignoring case.
                            if (item.getMediaState().equalsIgnoreCase(VideoPlayerActivity.MediaType.LIVE.toString()) && holder.liveLabel != null)
                                holder.liveLabel.setVisibility(View.VISIBLE);
                        }else if (item.getMediaType().equals(MediaTypeMaterial.foto.toString())){
                            if(holder.video != null) {
                                holder.video.setVisibility(View.GONE);
                            }
                            if(holder.photo != null) {
                                holder.photo.setVisibility(View.VISIBLE);
                            }
                        }else if (item.getMediaType().equals(MediaTypeMaterial.text.toString())){
                            if(holder.photo != null) {
                                holder.photo.setVisibility(View.GONE);
                            }
                            if(holder.video != null) {
                                holder.video.setVisibility(View.GONE);
                            }

                        }

                        if (holder.subTitle != null)
                            holder.subTitle.setText(item.getDate(parent.getContext()));
                    }
                } else if (type == IMPORTANT) {
                    // Without a node icon a recycled row's picture and rubric are cleared.
                    Picasso.with(mContext).cancelRequest(holder.preview);
                    holder.preview.setImageDrawable(null);
                    if (holder.subTitle != null)
                        holder.subTitle.setText(null);
                }
            } else {
                // No-preview rows get only title and date; no image is loaded.
                if (holder.subTitle != null)
                    holder.subTitle.setText(item.getDate(parent.getContext()));
            }
        }
        return convertView;
    }

    /**
     * Views looked up once per inflated material row and kept as the row's tag; a field stays null
     * when the layout lacks that id, which is why binding checks each before use.
     */
    static class ViewHolder {
        public ImageView preview;
        public TextView title;
        public TextView subTitle;
        public TextView liveLabel;
        private ImageView video;
        private ImageView photo;

    }

    /**
     * Starts loading a new big banner; the URL is the configured big-banner link, or the built-in
     * default if reading it throws, followed by the current category's URI. Height is width / 1.7
     * truncated, e.g. 1080 px wide gives 635 px, and results arrive in BigInlineBannerListener.
     */
    private void CreateBanner(final Activity activity){
        Log.i("Ads","Create Banner");

        SportboxApplication app = SportboxApplication.getInstance();
        int currentCategoryId = app.getCategoriesHelper().getCurrentCategoryId();

        BigInlineBannerListener listener = new BigInlineBannerListener(activity);

        // The shared field is replaced at once, before any data arrives.
        mAdFoxBanner = new AdFoxView(activity);
        mAdFoxBanner.setShowDialog(false);
        mAdFoxBanner.setDialogText(R.string.open_brauser, R.string.yes, R.string.no);
        mAdFoxBanner.setProgressbar(true);

        mAdFoxBanner.setOnLoadingFailedListener(listener);
        mAdFoxBanner.setOnNoBannerListener(listener);
        mAdFoxBanner.setCloseBtnResource(R.drawable.adfox_close_btn);
        mAdFoxBanner.setCaching(true);

        mAdFoxBanner.setOnExpandedBannerClickedListener(listener);

        String link = " http://ads.adfox.ru/175293/getCode?p1=bsfbr&p2=faou&pfc=a&pfb=a&plp=a&pli=a&pop=a&puid1=&dl=";
        try{
            link = SportboxApplication.getInstance().getPreferences().getBigInlineBanner();
        }catch (Exception e){

        }

        String categoryUri = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(currentCategoryId).getUri();

        String bannerUrl = link + categoryUri;

        int height = (int) (SportboxApplication.getWidthDisplayInt() / 1.7);
        mAdFoxBanner.setBannerSize(SportboxApplication.getWidthDisplayInt(), height);

        mAdFoxBanner.setOnImageLoadedListener(new AdFoxView.OnImageLoadedListener() {
            @Override
            public boolean onImageLoaded(AdFoxView view) {
                Log.i("Ads", "Image Loaded Success");

                return false;
            }
        });
        mAdFoxBanner.setOnImageLoadingFailedListener(new AdFoxView.OnImageLoadingFailedListener() {
            @Override
            public boolean onImageLoadingFailed(AdFoxView view) {
                Log.i("Ads", "Image Loading Failed");

                return false;
            }
        });

        Log.i("Ads", "Banner size: " + SportboxApplication.getWidthDisplayInt() + "x" + height);
        mAdFoxBanner.setBannerUrl(bannerUrl);
        Log.i("Ads", bannerUrl);
        mAdFoxBanner.setOnDataLoadedListener(listener);
        mAdFoxBanner.loadBannerData();
    }

    /**
     * Same request flow as CreateBanner but for the small banner: caching off, height width / 3
     * (1080 px wide gives 360 px), no image listeners, and results go to
     * SmallInlineBannerListener, which has no further fallback.
     */
    private void CreateSmallBanner(final Activity activity){
        Log.i("Ads","Create Banner");

        SportboxApplication app = SportboxApplication.getInstance();
        int currentCategoryId = app.getCategoriesHelper().getCurrentCategoryId();

        SmallInlineBannerListener listener = new SmallInlineBannerListener();

        mAdFoxBanner = new AdFoxView(activity);
        mAdFoxBanner.setShowDialog(false);
        mAdFoxBanner.setDialogText(R.string.open_brauser, R.string.yes, R.string.no);
        mAdFoxBanner.setProgressbar(true);

        mAdFoxBanner.setOnLoadingFailedListener(listener);
        mAdFoxBanner.setOnNoBannerListener(listener);
        mAdFoxBanner.setCloseBtnResource(R.drawable.adfox_close_btn);
        mAdFoxBanner.setCaching(false);

        mAdFoxBanner.setOnExpandedBannerClickedListener(listener);

        String link = " http://ads.adfox.ru/175293/getCode?p1=bsfbr&p2=faou&pfc=a&pfb=a&plp=a&pli=a&pop=a&puid1=&dl=";
        try{
            link = SportboxApplication.getInstance().getPreferences().getSmallInlineBanner();
        }catch (Exception e){

        }

        String categoryUri = SportboxApplication.getInstance().getCategoriesHelper().getMenuById(currentCategoryId).getUri();

        String bannerUrl = link + categoryUri;

        int height = SportboxApplication.getWidthDisplayInt() / 3;
        mAdFoxBanner.setBannerSize(SportboxApplication.getWidthDisplayInt(), height);


        Log.i("Ads", "Banner size: " + SportboxApplication.getWidthDisplayInt() + "x" + height);
        mAdFoxBanner.setBannerUrl(bannerUrl);
        Log.i("Ads",bannerUrl);
        mAdFoxBanner.setOnDataLoadedListener(listener);
        mAdFoxBanner.loadBannerData();
    }

    /**
     * On failure or no data removes every ad row so no empty banner slot remains; on success
     * places a small-layout ad row.
     */
    class SmallInlineBannerListener implements AdFoxView.OnDataLoadingFailedListener, AdFoxView.OnNoBannerDataListener,
            AdFoxView.OnDataLoadedListener, AdFoxView.OnExpandedBannerClickedListener {
        public SmallInlineBannerListener() {
        }

        @Override
        public boolean onDataLoadingFailed(AdFoxView adfoxView, Throwable e) {
            Log.i("SmallInlineBannerListener", "onDataLoadingFailed");
            // Iterating from the end keeps the indices still to visit valid while rows are
            // removed.
            for (int i = mItems.size() - 1; i >= 0 ; i--){
                final Material curr = mItems.get(i);
                if (curr.getMediaType().equals(MediaTypeMaterial.ads.toString())){
                    mItems.remove(curr);
                }
            }
            notifyDataSetChanged();
            return false;
        }

        @Override
        public boolean onNoBannerData(AdFoxView adfoxView) {
            Log.i("SmallInlineBannerListener", "onNoBannerData");
            for (int i = mItems.size() - 1; i >= 0 ; i--){
                final Material curr = mItems.get(i);
                if (curr.getMediaType().equals(MediaTypeMaterial.ads.toString())){
                    mItems.remove(curr);
                }
            }
            notifyDataSetChanged();
            return false;
        }

        @Override
        public boolean onDataLoaded(AdFoxView adfoxView) {
            Log.i("Ads", "onDataLoadedListener small banner");
            adfoxView.setVisibility(View.VISIBLE);
            adfoxView.invalidate();
            // The expanded banner size is only reachable through non-public AdFoxData getters
            try {
                Class<?> clazz = Class.forName("ru.adfox.android.AdFoxData");
                Method heightGetter = clazz.getDeclaredMethod("getFSBannerHeight");
                heightGetter.setAccessible(true);


                Method widthGetter = clazz.getDeclaredMethod("getFSBannerWidth");
                widthGetter.setAccessible(true);

                // Any reflection failure is only printed; the expanded size stays unchanged and
                // the ad row is still inserted below.
                Integer bannerHeight = (Integer) heightGetter.invoke(adfoxView.getAdFoxData());
                Integer bannerWidth = (Integer) widthGetter.invoke(adfoxView.getAdFoxData());

                adfoxView.setExpandedSize(bannerWidth,bannerHeight);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }


            // Old ad rows are removed first so at most one placeholder exists after each load.
            for (int i = mItems.size() - 1; i >= 0 ; i--){
                final Material curr = mItems.get(i);
                if (curr.getMediaType().equals(MediaTypeMaterial.ads.toString())){
                    mItems.remove(curr);
                }
            }
            final Material ads = new Material();
            ads.setMediaType("ads");
            ads.setBanner(1);
            // With five materials the new list is m0, m1, ad, m2, m3, m4; with two or fewer no ad
            // row is added at all.
            if (mItems.size() > 2) {
                ArrayList<Material> tmpList = new ArrayList<Material>();
                tmpList.addAll(mItems.subList(0, 2));
                tmpList.add(ads);
                tmpList.addAll(mItems.subList(2, mItems.size()));
                mItems = tmpList;
            }
            // getView attaches this view, the one that actually loaded, to the ad row.
            mAdFoxBanner = adfoxView;

            notifyDataSetChanged();
            return false;
        }

        @Override
        public boolean onExpandedBannerClicked(AdFoxView adFoxView) {
            // A click on the expanded banner is handed to the banner, then the expanded view is
            // closed.
            adFoxView.processClickOnBanner();
            adFoxView.hideExpandedBanner();
            return true;
        }
    }

    /**
     * Keeps the activity so a failed or empty big-banner request can fall back to
     * CreateSmallBanner, which replaces mAdFoxBanner with a new small banner view.
     */
    class BigInlineBannerListener implements AdFoxView.OnDataLoadingFailedListener, AdFoxView.OnNoBannerDataListener,
            AdFoxView.OnDataLoadedListener, AdFoxView.OnExpandedBannerClickedListener {
        Activity activity;

        public BigInlineBannerListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onDataLoadingFailed(AdFoxView adfoxView, Throwable e) {
            Log.i("BigInlineBannerListener", "onDataLoadingFailed");
            CreateSmallBanner(activity);
            return false;
        }

        @Override
        public boolean onNoBannerData(AdFoxView adfoxView) {
            Log.i("BigInlineBannerListener", "onNoBannerData");
            CreateSmallBanner(activity);
            return false;
        }

        @Override
        public boolean onDataLoaded(AdFoxView adfoxView) {
            Log.i("Ads", "onDataLoadedListener big banner");
            // The expanded banner size is only reachable through non-public AdFoxData getters
            try {
                Class<?> clazz = Class.forName("ru.adfox.android.AdFoxData");
                Method heightGetter = clazz.getDeclaredMethod("getFSBannerHeight");
                heightGetter.setAccessible(true);


                Method widthGetter = clazz.getDeclaredMethod("getFSBannerWidth");
                widthGetter.setAccessible(true);

                Integer bannerHeight = (Integer) heightGetter.invoke(adfoxView.getAdFoxData());
                Integer bannerWidth = (Integer) widthGetter.invoke(adfoxView.getAdFoxData());

                adfoxView.setExpandedSize(bannerWidth,bannerHeight);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }


            // Same placement as the small listener, but the placeholder has banner type 0 so
            // getView inflates the big layout.
            for (int i = mItems.size() - 1; i >= 0 ; i--){
                final Material curr = mItems.get(i);
                if (curr.getMediaType().equals(MediaTypeMaterial.ads.toString())){
                    mItems.remove(curr);
                }
            }
            final Material ads = new Material();
            ads.setMediaType("ads");
            ads.setBanner(0);
            if (mItems.size() > 2) {
                ArrayList<Material> tmpList = new ArrayList<Material>();
                tmpList.addAll(mItems.subList(0, 2));
                tmpList.add(ads);
                tmpList.addAll(mItems.subList(2, mItems.size()));
                mItems = tmpList;
            }
            mAdFoxBanner = adfoxView;

            notifyDataSetChanged();
            return false;
        }

        @Override
        public boolean onExpandedBannerClicked(AdFoxView adFoxView) {

            adFoxView.processClickOnBanner();

            adFoxView.hideExpandedBanner();
            return true;
        }

    }

}
