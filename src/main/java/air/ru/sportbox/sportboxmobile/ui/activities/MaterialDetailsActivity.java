/*
 * Shows the loaded materials as swipeable pages and opens at the position kept by the
 * application's shared ListParcelUtils. It takes the list from that store, drops entries whose
 * media type is ads, and builds the pager with the filtered list. As a ParcelObserverInterface, it
 * refreshes the adapter when notified and clears the refreshing flag of the registered details
 * fragment. On back or home it returns the current page index as its result, and it detaches from
 * the store in onDestroy.
 */
package air.ru.sportbox.sportboxmobile.ui.activities;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.ui.ParcelObserverInterface;
import air.ru.sportbox.sportboxmobile.ui.adapters.MaterialBaseAdapter;
import air.ru.sportbox.sportboxmobile.ui.adapters.MaterialsPagerAdapter;
import air.ru.sportbox.sportboxmobile.ui.fragments.BaseMaterialDetailsFragment;
import air.ru.sportbox.sportboxmobile.utils.AppRateUtil;
import air.ru.sportbox.sportboxmobile.utils.ListParcelUtils;
import air.ru.sportbox.sportboxmobile.utils.MailUtils;
import air.ru.sportbox.sportboxmobile.utils.MenuUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

public class MaterialDetailsActivity extends MaterialDetailsSwipeBackActivity implements ParcelObserverInterface {

	/**
	 * Set through setDetailsFragmentParcelObserver and may stay null; only its refreshing flag is
	 * touched, after a data change.
	 */
	private BaseMaterialDetailsFragment mParcelObserverFragment;
	
	private ViewPager mPager;

	private List<Material> mMaterials;

	private MaterialsPagerAdapter mPagerAdapter;

	public static final String TAG = MaterialDetailsActivity.class.getSimpleName();

	/**
	 * Key for extra contains title of current rubric
	 * */
	public static final String RUBRIC_TITLE_EXTRA = "rubric_title";
	
	
	/**
	 * Key for extra contains position of material to open
	 * */
	public static final String MATERIAL_POSITION_EXTRA = "material_no";

	public static final int REQUEST_CODE = 200;
		

	private ListParcelUtils mParcelUtils;
	private int mCurrentMaterialPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_news_details);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		SportboxApplication app = (SportboxApplication) getApplication();
		mParcelUtils = app.getParcelUtils();
		mMaterials = mParcelUtils.getParcel(this);
		
		/**
		 * Removing ADS materials from viewPager
		 * */
		for (int i = mMaterials.size() - 1; i >= 0; i--) {
			// The loop runs from the end so that removing index i never shifts an element not yet
			// visited. Forward on [a, ad, ad, b], removing index 1 moves the second ad to index 1,
			// and i then moves past it.
			Material material = mMaterials.get(i);
			if (material.getMediaType().equalsIgnoreCase(MaterialBaseAdapter.MediaTypeMaterial.ads.toString())) {
				mMaterials.remove(i);
			}
		}

		// The stored position is used as an index into the list after ads have been removed.
		mCurrentMaterialPosition = mParcelUtils.getPosition();
		String title = getIntent().getStringExtra(RUBRIC_TITLE_EXTRA);
		setTitle(title);

		setupViewPager();

		// This must come after setupViewPager, since the pager needs its adapter before it can
		// jump to a page.
		mPager.setCurrentItem(mCurrentMaterialPosition);
		
		AppRateUtil.appLaunched(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.support_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is shown, so the rate action's state is recomputed every time.
		MenuUtils.setRateActionStatus(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three items handled here; any other item is decided by the
		// superclass.
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_rate:
				AppRateUtil.performAppRateAction(this);
				break;
			case R.id.action_support:
				MailUtils.sendMailToSupport(this);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The result is RESULT_CANCELED but carries the page the user ended on, so the caller can
		// restore that position. The home button also ends here.
		intent.putExtra(MATERIAL_POSITION_EXTRA, mPager.getCurrentItem());
		this.setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	private void setupViewPager() {
		mPager = (ViewPager) findViewById(R.id.view_pager);

		mPagerAdapter = new MaterialsPagerAdapter(
			mParcelUtils,
			getSupportFragmentManager(),
			mMaterials);

		mPager.setAdapter(mPagerAdapter);
	}

	@Override
	public void onParcelDataChanged() {
		// A notification that arrives before setupViewPager has built the adapter is ignored.
		if(mPagerAdapter != null) {
			mPagerAdapter.notifyDataSetChanged();
			if(mParcelObserverFragment != null) {
				mParcelObserverFragment.setRefreshingFlag(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		((SportboxApplication) getApplication()).getParcelUtils().disconnectObserver();
		super.onDestroy();
	}

	public void setDetailsFragmentParcelObserver(BaseMaterialDetailsFragment fragment) {
		// Each call replaces the previous fragment; only the latest one is un-flagged on the next
		// data change.
		mParcelObserverFragment = fragment;
	}

}
