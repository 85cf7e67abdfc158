package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Icon;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.adapters.PhotoGalleryPagerAdapter;
import air.ru.sportbox.sportboxmobile.utils.MetricsUtils;
import air.ru.sportbox.sportboxmobile.utils.ShareUtil;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryActivity extends SwipeBackActivity {

    /**
     * Bundle key holding whether the panels were visible; it defaults to false on restore, so a
     * missing key hides them.
     */
    private static final String STATE_SHOW_PANELS = "ShowPanels";
    private static final String URL_HTML_FORMAT = "<a href=\"%s\">%s</a>";
    /**
     * Starting page index, read with a default of 0; when both data extras are present,
     * MATERIAL_EXTRA wins over PREVIEW_EXTRA.
     */
    public static final String PHOTO_POSITION_EXTRA = "photoPosition";
    public static final String MATERIAL_EXTRA = "material";
    public static final String PREVIEW_EXTRA = "preview";

    /**
     * Created only when the intent carries extras; the share button and fillPanels both read items
     * from it.
     */
    PhotoGalleryPagerAdapter mPagerAdapter;

    private TextView mCounterView;
    private TextView mCopyrightTextView;
    private TextView mDescriptionTextView;
    private View mTopPanel;
    private View mBottomPanel;
    private ViewPager mViewPager;
    private View mBackButton;
    private Material mMaterial;

    private boolean mIsShareRectIncreased;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_photo_gallery);

        setUpViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
        // Panels reappear, unanimated, every time the activity returns to the foreground.
        showPanels(false);
    }

    @Override
    protected void onPause() {
        YandexMetrica.onPauseActivity(this);
        // Tells the application that a period of downtime starts, before the base pause runs.
        SportboxApplication app = (SportboxApplication) getApplication();
        app.handleDowntimeStart();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getBoolean(STATE_SHOW_PANELS, false)) {
            showPanels(false);
        } else {
            hidePanels(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the top panel is checked, because showPanels and hidePanels always change both
        // panels together.
        outState.putBoolean(STATE_SHOW_PANELS, mTopPanel.getVisibility() == View.VISIBLE);
    }

    private void setUpViews() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTopPanel = findViewById(R.id.top_panel);
        mBottomPanel = findViewById(R.id.bottom_panel);
        mCounterView = (TextView) findViewById(R.id.label_gallery_counter);
        mCopyrightTextView = (TextView) findViewById(R.id.copyright);
        // Without a movement method, the anchor built from URL_HTML_FORMAT would display but not
        // respond to taps.
        mCopyrightTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mDescriptionTextView = (TextView) findViewById(R.id.description);
        mBackButton = findViewById(R.id.back_layout);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final ImageButton shareButton = (ImageButton) findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtil shareUtil = ShareUtil.init(PhotoGalleryActivity.this);
                // Shares the photo of the page currently shown, taking the adapter item at the
                // pager's current index.
                shareUtil.share(mPagerAdapter.getItem(mViewPager.getCurrentItem()).getFoto());
            }
        });
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            int position = intent.getIntExtra(PHOTO_POSITION_EXTRA, 0);
            // Starts empty; a material replaces it with its gallery list, and a preview extra adds
            // its one icon.
            List<Icon> icons = new ArrayList<>();
            if (intent.hasExtra(MATERIAL_EXTRA)) {
                mMaterial = intent.getParcelableExtra(MATERIAL_EXTRA);
                icons = mMaterial.getNodeGallery();
                // Reports a gallery view metric keyed by the material's URL.
                MetricsUtils.trackEvent(mMaterial.getUrl(), "/galleryview");
            } else
                if (intent.hasExtra(PREVIEW_EXTRA)) {
                icons.add(intent.getParcelableExtra(PREVIEW_EXTRA));
            }

            mPagerAdapter = new PhotoGalleryPagerAdapter(PhotoGalleryActivity.this, icons);
            // The tap handler flips only the pager's own flags: 0 becomes
            // SYSTEM_UI_FLAG_LOW_PROFILE, and a set low-profile flag is cleared by writing 0.
            mPagerAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int systemUiVisibility = mViewPager.getSystemUiVisibility();
                    if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                        mViewPager.setSystemUiVisibility(0);
                    } else {
                        mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
            });
            // Reads the pager's flags rather than the callback argument. Low profile set hides the
            // panels with animation; anything else shows them.
            mViewPager.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    final int systemUiVisibility = mViewPager.getSystemUiVisibility();
                    if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                        hidePanels(true);
                    } else {
                        showPanels(true);
                    }
                }
            });
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setOnPageChangeListener(new GalleryPageChangeListener());
            // The starting page is filled directly here; later page changes are filled by
            // GalleryPageChangeListener.
            mViewPager.setCurrentItem(position);
            fillPanels(position);

        } else {
            finish();
        }
    }

    private void showPanels(boolean animate) {
        mTopPanel.setVisibility(View.VISIBLE);
        mBottomPanel.setVisibility(View.VISIBLE);

        if (animate) {
            mTopPanel.startAnimation(
                    AnimationUtils.loadAnimation(PhotoGalleryActivity.this, R.anim.top_graph_panel_slide_in));
            mBottomPanel.startAnimation(
                    AnimationUtils.loadAnimation(PhotoGalleryActivity.this, R.anim.bottom_graph_panel_slide_in));
        }
        // Recomputed on each show, because the share button's hit rectangle depends on the current
        // layout.
        setExpandArea();
    }

    /**
     * Расширяем clickable area для кнопки шаринга
     */
    private void setExpandArea() {
        final ImageButton shareButton = (ImageButton) findViewById(R.id.share);
        final View parent = mBottomPanel;
        // Posted to the panel so that it runs after layout, when getHitRect returns real bounds.
        // For example, a hit rect of (100,10,148,58) with a 12px clickable_area becomes
        // (88,-2,160,70); compound assignment narrows the float dimension to int.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect touchArea = new Rect();
                shareButton.getHitRect(touchArea);
                touchArea.top -= getResources().getDimension(R.dimen.clickable_area);
                touchArea.bottom += getResources().getDimension(R.dimen.clickable_area);
                touchArea.left -= getResources().getDimension(R.dimen.clickable_area);
                touchArea.right += getResources().getDimension(R.dimen.clickable_area);

                // Touches on the bottom panel inside the enlarged rectangle are forwarded to the
                // share button.
                TouchDelegate touchDelegate = new TouchDelegate(touchArea, shareButton);
                if (View.class.isInstance(parent)) {
                    parent.setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    private void hidePanels(boolean animate) {
        // GONE removes the panels from layout; the slide-out animation still plays on them when
        // requested.
        mTopPanel.setVisibility(View.GONE);
        mBottomPanel.setVisibility(View.GONE);

        if (animate) {
            mTopPanel.startAnimation(
                    AnimationUtils.loadAnimation(PhotoGalleryActivity.this, R.anim.top_graph_panel_slide_out));
            mBottomPanel.startAnimation(
                    AnimationUtils.loadAnimation(PhotoGalleryActivity.this, R.anim.bottom_graph_panel_slide_out));
        }
    }

    private void fillPanels(int position) {
        Icon icon = mPagerAdapter.getItem(position);
        // счетчик
        mCounterView.setText(getString(R.string.label_gallery_counter, position + 1, mPagerAdapter.getCount()));

        // копирайты
        if (icon.getCopyright() != null) {
            String copyright = getString(R.string.label_photo_copyright) + " " + String.format(
                    URL_HTML_FORMAT, icon.getCopyright().getUrl(), icon.getCopyright().getText());
            mCopyrightTextView.setVisibility(View.VISIBLE);
            mCopyrightTextView.setText(Html.fromHtml(copyright));
        } else
            if (mMaterial != null && mMaterial.getNodeIcon() != null && mMaterial.getNodeIcon().getCopyright() != null) {
            mCopyrightTextView.setVisibility(View.VISIBLE);
            String copyright = getString(R.string.label_photo_copyright)
                    + " "
                    + String.format(URL_HTML_FORMAT, mMaterial.getNodeIcon().getCopyright().getUrl(),
                            mMaterial.getNodeIcon().getCopyright().getText());
            mCopyrightTextView.setText(Html.fromHtml(copyright));
        } else {
            mCopyrightTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(icon.getTitle())) {
            mDescriptionTextView.setText(icon.getTitle());
        } else
            if (mMaterial != null && mMaterial.getNodeIcon() != null) {
            mDescriptionTextView.setText(mMaterial.getNodeIcon().getTitle());
        } else {
            mDescriptionTextView.setText(null);
        }
    }

    /**
     * Only page selection matters here; scroll callbacks are left empty.
     */
    class GalleryPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            fillPanels(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
