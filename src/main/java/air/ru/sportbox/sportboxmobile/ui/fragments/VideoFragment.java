/*
 * Hosts two VideoListFragment children, one for all videos and one for announcements, and shows
 * one at a time in R.id.lt_videolist, with two checkable buttons to switch between them. Refresh
 * and paging requests go to the hosting activity as a RefreshRequestInterface. Results return
 * through onRefreshReady and onAppendReady, which pass them to the child of the given type.
 * mCurrentVideoType is the shared state that decides which child gets notifications, activity
 * results and refresh spinners, and whose list becomes mListView. onCreate must run before
 * refreshes, because it sets the listener and adds the first child.
 */
package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.CheckableLinearLayout;
import air.ru.sportbox.sportboxmobile.ui.RefreshRequestInterface;
import air.ru.sportbox.sportboxmobile.ui.VideoInitialInterface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * VideoFragment.Realize ListViews with videos and announce
 */
public class VideoFragment extends BaseMaterialFragment implements VideoInitialInterface<List<Material>> {

    /**
     * Taken from the hosting activity in onCreate; an activity that does not implement the
     * interface makes that cast throw ClassCastException.
     */
    private RefreshRequestInterface mRefreshListener;
    /**
     * Indexed by VideoType ordinal, so ALL is slot 0 and ANNOUNCE is slot 1; the length 2 matches
     * the enum's two constants.
     */
    private VideoListFragment[] mVideoListFragments = new VideoListFragment[2];
    /**
     * Set by onRefresh and cleared after every onRefreshReady; it decides whether a finished
     * refresh switches the tab back to ALL.
     */
    private boolean mRefreshFromUser;

    private VideoType mCurrentVideoType = VideoType.ALL;
    public enum VideoType {
        ALL, ANNOUNCE
    }

    public VideoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRefreshListener = (RefreshRequestInterface) getActivity();

        // Children are created only when missing, but addFragments runs on every onCreate.
        if (mVideoListFragments[VideoType.ALL.ordinal()] == null) {
            initFragments();
        }
        addFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fr_video, container, false);
        // The buttons' checked state is set from the current type, so a recreated view matches the
        // child being shown.
        if (mCurrentVideoType == VideoFragment.VideoType.ALL) {
            ((CheckableLinearLayout) root.findViewById(R.id.all_button)).setChecked(true);
            ((CheckableLinearLayout) root.findViewById(R.id.preview_button)).setChecked(false);
        } else {
            ((CheckableLinearLayout) root.findViewById(R.id.all_button)).setChecked(false);
            ((CheckableLinearLayout) root.findViewById(R.id.preview_button)).setChecked(true);
        }

        View all = root.findViewById(R.id.all_button);
        View preview = root.findViewById(R.id.preview_button);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVideoTypes(VideoType.ALL);
            }
        });

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVideoTypes(VideoType.ANNOUNCE);
            }
        });
        return root;
    }


    @Override
    protected void setUpSwipeToRefresh(View rootView){
        //Do nothing as our ListViews are swipable.
    }

    /**
     * Expects both children to exist, since it dereferences them without null checks.
     */
    public void clearState() {
        mVideoListFragments[VideoType.ALL.ordinal()].clearState();
        mVideoListFragments[VideoType.ANNOUNCE.ordinal()].clearState();
    }

    @Override
    public void Notify() {
        // Only the visible list is notified, once onCreate or the first data has made it.
        if (mVideoListFragments[mCurrentVideoType.ordinal()] != null)
            mVideoListFragments[mCurrentVideoType.ordinal()].Notify();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mVideoListFragments != null) {
            // Only the visible child receives the activity result.
            if (mCurrentVideoType == VideoFragment.VideoType.ALL) {
                if (mVideoListFragments[VideoType.ALL.ordinal()] != null) {
                    mVideoListFragments[VideoType.ALL.ordinal()].onActivityResult(requestCode, resultCode, data);
                }
            } else {
                if (mVideoListFragments[VideoType.ANNOUNCE.ordinal()] != null) {
                    mVideoListFragments[VideoType.ANNOUNCE.ordinal()].onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        mRefreshFromUser = true;
        // An ALL refresh resets paging to page 1 and re-enables loading more before requesting; an
        // ANNOUNCE refresh requests without touching paging state.
        switch (mCurrentVideoType) {
            case ALL:
                mNeedMore = true;
                mCurrentPage = 1;
                mRefreshListener.getVideo();
                break;
            case ANNOUNCE:
                mRefreshListener.getAnnounces();
                break;
        }
    }

    @Override
    public void startRefreshing() {
        // Only the visible child shows the refresh spinner.
        switch (mCurrentVideoType) {
            case ALL:
                if (mVideoListFragments[VideoType.ALL.ordinal()] != null) {
                    mVideoListFragments[VideoType.ALL.ordinal()].startRefreshing();
                }
                break;
            case ANNOUNCE:
                if (mVideoListFragments[VideoType.ANNOUNCE.ordinal()] != null) {
                    mVideoListFragments[VideoType.ANNOUNCE.ordinal()].startRefreshing();
                }
                break;
        }
    }

    /**
     * Initialize VideoListFragments.
     */
    private void initFragments() {
        mVideoListFragments[VideoType.ALL.ordinal()] = new VideoListFragment(this, VideoType.ALL);
        mVideoListFragments[VideoType.ANNOUNCE.ordinal()] = new VideoListFragment(this, VideoType.ANNOUNCE);

    }

    /**
     * Method add active Fragment into layout
     * and get listView to show
     */

    private void addFragments() {
        // Uses add because this runs at creation; later switches use replace in toggleVideoTypes.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mCurrentVideoType == VideoType.ALL) {
            ft.add(R.id.lt_videolist, mVideoListFragments[VideoType.ALL.ordinal()]).commit();
            this.mListView = mVideoListFragments[VideoType.ALL.ordinal()].getListView();
        } else {
            ft.add(R.id.lt_videolist, mVideoListFragments[VideoType.ANNOUNCE.ordinal()]).commit();
            this.mListView = mVideoListFragments[VideoType.ANNOUNCE.ordinal()].getListView();
        }
    }

    /**
     * Method change active Fragment if required type is not equals
     * current type and get its listView to show.
     *
     * @param newType required type.
     */
    private void toggleVideoTypes(VideoType newType) {
        // Choosing the current type does nothing; otherwise both buttons flip, which keeps exactly
        // one checked as long as they started opposite, as onCreateView sets them.
        if (mCurrentVideoType != newType) {
            ((CheckableLinearLayout) getView().findViewById(R.id.all_button)).toggle();
            ((CheckableLinearLayout) getView().findViewById(R.id.preview_button)).toggle();
            mCurrentVideoType = newType;
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (mCurrentVideoType == VideoType.ALL) {
                ft.replace(R.id.lt_videolist, mVideoListFragments[VideoType.ALL.ordinal()]).commit();
                this.mListView = mVideoListFragments[VideoType.ALL.ordinal()].getListView();
            } else {
                ft.replace(R.id.lt_videolist, mVideoListFragments[VideoType.ANNOUNCE.ordinal()]).commit();
                this.mListView = mVideoListFragments[VideoType.ANNOUNCE.ordinal()].getListView();
            }

        }
    }

    @Override
    void getMoreFeed() {
        // Passes no target list fragment and asks for the current page of the visible type.
        getVideosFeed(null, mCurrentVideoType, mCurrentPage);
    }

    public void getVideosFeed(VideoListFragment target, VideoType type, int page) {
        switch (type) {
            case ALL:
                mRefreshListener.getVideo(page);
                break;
            case ANNOUNCE:
                mRefreshListener.getAnnounces(page);
                break;
        }
    }

    @Override
    public void onRefreshReady(List<Material> data, VideoType type) {
        // Results can arrive before onCreate has built the children; if either slot is empty, both
        // are rebuilt and any existing child is replaced.
        if (mVideoListFragments[VideoType.ALL.ordinal()] == null || mVideoListFragments[VideoType.ANNOUNCE.ordinal()] == null) {
            initFragments();
        }
        if(type == VideoType.ALL) {
            mVideoListFragments[VideoType.ALL.ordinal()].onRefreshReady(data, type);
        } else {
            mVideoListFragments[VideoType.ANNOUNCE.ordinal()].onRefreshReady(data, type);
        }
        // A refresh the user did not start, such as the initial load, switches back to the ALL
        // tab while the view exists; without one the tab is kept, and onCreateView sets the
        // buttons from it. The flag is cleared after every result, so only the refresh directly
        // after a swipe keeps the current tab.
        if (!mRefreshFromUser && getView() != null) {
            toggleVideoTypes(VideoType.ALL);
        }
        mRefreshFromUser = false;
    }

    @Override
    public void onAppendReady(List<Material> data, VideoType type, int pageNumber) {
        // Unlike onRefreshReady, this does not create missing children before routing the page to
        // the child of the given type.
        if (type == VideoType.ALL) {
            mVideoListFragments[VideoType.ALL.ordinal()].onAppendReady(data, type, pageNumber);
        } else {
            mVideoListFragments[VideoType.ANNOUNCE.ordinal()].onAppendReady(data, type, pageNumber);
        }
    }
}
