package air.ru.sportbox.sportboxmobile.ui.fragments;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Material;
import air.ru.sportbox.sportboxmobile.dao.Materials;
import air.ru.sportbox.sportboxmobile.dao.Tournament;
import air.ru.sportbox.sportboxmobile.network.Config;
import air.ru.sportbox.sportboxmobile.ui.IAnimationControl;
import air.ru.sportbox.sportboxmobile.ui.activities.MaterialDetailsActivity;
import air.ru.sportbox.sportboxmobile.ui.adapters.MaterialsItemFactory;
import air.ru.sportbox.sportboxmobile.ui.widgets.ItemsList;
import air.ru.sportbox.sportboxmobile.utils.ListParcelUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows news for either a team or a rubric. A non-empty team id takes precedence in getNews.
 */
public class TournamentNewsFragment extends BaseLoadingFragment implements ItemsList.OnItemClickedListener<Material> {
	public static final String TAG = TournamentNewsFragment.class.getSimpleName();
	public static final String RUBRIC_VALUE = TAG + ".RUBRIC_VALUE";
	public static final String TEAM_VALUE = TAG + ".TEAM_VALUE";

	protected ItemsList<Material> mListView;
	private TextView mNoMaterials;
	protected List<Material> mData;
	private int mCurrentCategoryId;
	private String mCurrentTeamId;

	private MaterialsItemFactory mMaterialsItemFactory;

	private static IAnimationControl mAnimationHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Each factory sets only one of the two. getInt gives 0 and getString gives null for
			// the one that is absent.
			mCurrentCategoryId = args.getInt(RUBRIC_VALUE);
			mCurrentTeamId = args.getString(TEAM_VALUE);
		}

		mMaterialsItemFactory = new MaterialsItemFactory(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_tournament_news, container, false);
	}

	/**
	 * Create new TournamentNewsFragment and setup arguments
	 * 
	 * @param animationHandler {@link IAnimationControl}, which control Swipe Animation on NewsList
	 * @param rubricId id of rubric, that will be displayed
	 * 
	 * @return created new TournamentNewsFragment
	 * */
	public static TournamentNewsFragment newInstance(IAnimationControl animationHandler, int rubricId) {
		mAnimationHandler = animationHandler;

		TournamentNewsFragment f = new TournamentNewsFragment();

		Bundle args = new Bundle();
		args.putInt(RUBRIC_VALUE, rubricId);
		f.setArguments(args);

		return f;
	}

	/**
	 * Create new TournamentNewsFragment and setup arguments
	 * 
	 * @param rubricId id of rubric, that will be displayed
	 * 
	 * @return created new TournamentNewsFragment
	 * */
	public static TournamentNewsFragment newInstance(int rubricId) {
		return newInstance(null, rubricId);
	}

	/**
	 * Created instance of TournamentNewsFragment with setup TEAM argument
	 * 
	 * @param teamId team Id from API
	 * 
	 * @return new instance of TournamentNewsFragment
	 * */
	public static TournamentNewsFragment newInstance(String teamId) {
		TournamentNewsFragment f = new TournamentNewsFragment();

		Bundle args = new Bundle();
		args.putString(TEAM_VALUE, teamId);
		f.setArguments(args);

		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (ItemsList<Material>) view.findViewById(R.id.list);
		mNoMaterials = (TextView) view.findViewById(R.id.empty);
		mListView.setOnItemClickedListener(this);

		// A null mData means nothing has been loaded, so news is requested. A non-empty list from
		// an earlier load is shown without a new request. An empty list, as left by clearData or by
		// a load that failed or brought nothing, is requested again.
		if (mData == null) {
			getNews();
		} else if (mData.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mNoMaterials.setVisibility(View.GONE);
			mListView.update(mData, mMaterialsItemFactory);
		} else {
			getNews();
		}
	}

	/**
	 * Send request fo materials from NETWORK_HELPER
	 * Call teams materials request, if mCurrentTeamId is setupped.
	 * Call rubric materials requests otherwise 
	 * */
	public void getNews() {
		showProgress();
		// This is the Android TextUtils. The rubric lookup in onTournamentSelected uses the app's
		// own TextUtils by its full name.
		if (!TextUtils.isEmpty(mCurrentTeamId)) {
			((SportboxApplication) getActivity().getApplication()).getNetworkHelper().getMaterialsByTeamId(Config.MATERIAL_TYPE.NEWS, mCurrentTeamId, 1,
					new NewsResponseListener(), new NewsResponseErrorListener());
		} else {
			((SportboxApplication) getActivity().getApplication()).getNetworkHelper().getMaterials(Config.MATERIAL_TYPE.NEWS, mCurrentCategoryId, 1,
					new NewsResponseListener(), new NewsResponseErrorListener());
		}
	}

	// -----------------------------------------------------------
	// TournamentSelectionListener

	@Override
	public void onTournamentSelected(Tournament tournament) {
		// The list is emptied before the rubric id changes, so nothing stale shows while the new
		// request loads.
		clearData();
		mCurrentCategoryId = air.ru.sportbox.sportboxmobile.utils.TextUtils.getRubricId(tournament);

		getNews();
	}

	@Override
	protected void showProgress() {
		super.showProgress();

		// The list is hidden whenever progress shows. It is null before the view exists.
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes all News from NewsList 
	 * */
	private void clearData() {
		if (mListView != null) {
			// mData is reset only once the view exists. Before that it stays null, so
			// onViewCreated still sends a request.
			mData = new ArrayList<Material>();
			mListView.removeAllViews();
		}
	}

	// -----------------------------------------------------------
	// Items List Events

	@Override
	public void onItemClicked(View v, Material data) {
		Intent intent = new Intent(getActivity(), MaterialDetailsActivity.class);
		ListParcelUtils parcelUtils = ((SportboxApplication) getActivity().getApplication()).getParcelUtils();

		// The clicked item's position is found by id and passed with the whole list to the parcel
		// helper. If no id matches, createParcel is not called.
		for (int i = 0; i < mData.size(); i++) {
			Material material = mData.get(i);
			if (material.getId() == data.getId()) {
				parcelUtils.createParcel(mData, i);
				break;
			}
		}

		SportboxApplication app = (SportboxApplication) getActivity().getApplication();
		// The title comes from the categories helper's current category, not from
		// mCurrentCategoryId.
		String name = app.getCategoriesHelper().getCategoryNameById(String.valueOf(app.getCategoriesHelper().getCurrentCategoryId()));
		intent.putExtra("rubric_title", name);

		// When nested, the parent fragment starts the activity, so the result with request code
		// 200 goes to the parent.
		if (getParentFragment() != null) {
			getParentFragment().startActivityForResult(intent, MaterialDetailsActivity.REQUEST_CODE);
		} else {
			getActivity().startActivityForResult(intent, MaterialDetailsActivity.REQUEST_CODE);
		}

	}

	class NewsResponseListener implements Response.Listener<Materials> {
		@Override
		public void onResponse(Materials materials) {
			if (mAnimationHandler != null) {
				mAnimationHandler.stopSwipeAnimation();
			}

			if (materials != null) {
				// mData is updated even when the fragment has no view, so the next
				// onViewCreated shows this list without another request. A null response changes
				// nothing.
				mData = materials.getNodes();
				
				if (getView() != null) {
					mListView.update(mData, mMaterialsItemFactory);
					hideProgress();
					mListView.setVisibility(View.VISIBLE);
					mNoMaterials.setVisibility(View.GONE);
				}
			}
		}
	}

	class NewsResponseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			if (mAnimationHandler != null)
				mAnimationHandler.stopSwipeAnimation();
			
			Toast.makeText(SportboxApplication.getInstance(), SportboxApplication.getInstance().getResources().getString(R.string.msg_request_fall), Toast.LENGTH_SHORT).show();
			
			// The toast always shows, but the views are changed only while the fragment has its
			// view, paused or not.
			if (getView() != null) {
				hideProgress();
				mListView.setVisibility(View.GONE);
				mNoMaterials.setVisibility(View.VISIBLE);
			}
		}
	}
}
