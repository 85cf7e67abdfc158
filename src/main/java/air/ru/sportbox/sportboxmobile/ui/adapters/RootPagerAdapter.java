/*
 * Holds the four root tabs (news, video, photo and results fragments), created once in the
 * constructor and handed out by position. The tab count follows the static PAGE_COUNT, copied into
 * mPageCount only in notifyDataSetChanged, so setting PAGE_COUNT to 3 hides the results tab after
 * the next notify. getItemPosition tells the pager which existing pages to drop. clearData passes
 * null to onRefreshReady on the news and photo fragments and on the video fragment for both video
 * types.
 */
package air.ru.sportbox.sportboxmobile.ui.adapters;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.ui.fragments.BaseMaterialFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.NewsFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.PhotoFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.ResultsFragment;
import air.ru.sportbox.sportboxmobile.ui.fragments.VideoFragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class RootPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Results has the highest index, so a count of 3 drops just that tab.
     */
    public static final int NEWS_FRAG_POSITION = 0;
    public static final int VIDEO_FRAG_POSITION = 1;
    public static final int PHOTO_FRAG_POSITION = 2;
    public static final int RESULT_FRAG_POSITION = 3;

    /**
     * PAGE_COUNT is a mutable static, switched between 3 and 4 by the rubric. The arrays always
     * hold all four pages; each adapter takes the count when notified, as its pager expects.
     */
    public static int PAGE_COUNT = 4;
    /**
     * The pager reads this copy, so the count stays stable between notifies even if PAGE_COUNT
     * changes.
     */
    private int mPageCount = PAGE_COUNT;

    /**
     * The constructor replaces this array, so the titles come from R.array.root_tab_titles and its
     * length comes from that resource.
     */
    private String mTabTitles[] = new String[PAGE_COUNT];
    /**
     * Sized as the highest position plus one, which gives 4 slots whatever PAGE_COUNT is.
     */
    private Fragment mFragments[] = new Fragment[RESULT_FRAG_POSITION + 1];

    //----------------------------------------------------------------------------------------------
    public RootPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        mFragments[NEWS_FRAG_POSITION] = new NewsFragment();
        mFragments[VIDEO_FRAG_POSITION] = new VideoFragment();
        mFragments[PHOTO_FRAG_POSITION] = new PhotoFragment();

        mFragments[RESULT_FRAG_POSITION] = new ResultsFragment();

        mTabTitles = context.getResources().getStringArray(R.array.root_tab_titles);
    }

    //----------------------------------------------------------------------------------------------
    public Fragment[] getItems() {
        // The live array is returned, so writes to it change what getItem and getItemPosition see.
        return mFragments;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public Fragment getItem(int position) {
        // The same instance comes back on each call for a position.
        return mFragments[position];
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is updated before super so the pager reads the new value while it refreshes.
        mPageCount = PAGE_COUNT;
        super.notifyDataSetChanged();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public CharSequence getPageTitle(int position) {
        // Position must lie within the resource title array.
        return mTabTitles[position];
    }

    /** Обработка обновлений фрагментов */

    @Override
    public int getItemPosition(Object fr) {
        // With a ResultsFragment in the results slot, neither of the first two checks fires; then
        // if PAGE_COUNT is 3 the results page gets POSITION_NONE and is removed, while the other
        // pages keep their place. If that slot holds some other fragment, every page gets
        // POSITION_NONE and is rebuilt.
        if (isResultType(fr) && !isResultType(mFragments[RESULT_FRAG_POSITION])) return POSITION_NONE;
        if (!isResultType(fr) && !isResultType(mFragments[RESULT_FRAG_POSITION])) return POSITION_NONE;
        if (PAGE_COUNT == 3 && isResultType(fr)) return POSITION_NONE;

        return POSITION_UNCHANGED;
    }

    //----------------------------------------------------------------------------------------------
    private boolean isResultType(Object fr) {
        // A plain instanceof test, so null gives false.
        return fr instanceof ResultsFragment;
    }

    //----------------------------------------------------------------------------------------------
    public void clearData(){
        ((BaseMaterialFragment) mFragments[NEWS_FRAG_POSITION]).onRefreshReady(null);
        ((BaseMaterialFragment) mFragments[PHOTO_FRAG_POSITION]).onRefreshReady(null);
        ((VideoFragment) mFragments[VIDEO_FRAG_POSITION]).onRefreshReady(null, VideoFragment.VideoType.ALL);
        ((VideoFragment) mFragments[VIDEO_FRAG_POSITION]).onRefreshReady(null, VideoFragment.VideoType.ANNOUNCE);

    }


}
