/*
 * Builds and runs the app's side drawer as an ExpandableListView. fillMenu turns the favourites
 * and the rubric menu into a SparseArray of groups keyed 0, 1, 2… in insertion order, and records
 * in mCards the card intent of each favourite team or tournament at its group key. The click
 * listeners look the clicked row up in mCards or the adapter, then either start the card or call
 * selectItem, which reports the rubric id through mCallbacks. setUp must run before any click or
 * options call, because those need mDrawerLayout, mFragmentContainerView and mDrawerToggle.
 */
package air.ru.sportbox.sportboxmobile.drawer;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Menu;
import air.ru.sportbox.sportboxmobile.ui.activities.TeamActivity;
import air.ru.sportbox.sportboxmobile.ui.activities.TournamentCardActivity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.Map;

/**
 * Rubrics drawer. From the top: the favourites (rubrics, teams, tournaments) and the menu's
 * rubrics; a rubric with sub-rubrics is an expandable group.
 * Rubrics with a negative id are left out, as in CategoriesHelper. Choosing a rubric closes the
 * drawer and calls back the activity; a favourite team or tournament opens its card.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the activity that hosts the drawer.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * @param id - идентификатор выбранной рубрики.
		 */
		void onNavigationDrawerItemSelected(int id);
	}

	/**
	 * Set from the host in onAttach and cleared in onDetach.
	 */
	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ExpandableListView mDrawerListView;
	private View mFragmentContainerView;
	private DrawerExpandableAdapter mAdapter;
	/**
	 * Card intents of favourite teams and tournaments, keyed by group position.
	 */
	private final SparseArray<Intent> mCards = new SparseArray<>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException at attach time when the host activity does not implement
		// NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	/**
	 * Reports the current category at once. The host has no reference to this fragment yet while
	 * it is created from the layout, so the host loads the category without waiting for the drawer.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mCallbacks.onNavigationDrawerItemSelected(SportboxApplication.getInstance()
				.getCategoriesHelper().getCurrentCategoryId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDrawerListView = (ExpandableListView) inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);
		// Group rows of type GROUP select themselves from the adapter; a click elsewhere on them
		// expands or collapses the group.
		mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Favourite teams and tournaments carry id 0 in the adapter, so only an entry in
				// mCards at this group position tells them apart from rubrics.
				Intent card = mCards.get(groupPosition);
				DrawerItem item = (DrawerItem) mAdapter.getGroup(groupPosition);
				if (card != null) {
					startActivity(card);
					mDrawerLayout.closeDrawer(mFragmentContainerView);
				} else if (item.getType() == DrawerItem.TYPE.ITEM) {
					// The check mark uses the flat position, which counts headers and expanded
					// children above the row, not groupPosition. For example, with group 1
					// expanded to three children, group 2 sits at flat position 5.
					selectItem(parent.getFlatListPosition(ExpandableListView
							.getPackedPositionForGroup(groupPosition)), item.getId());
				}
				// Returning true consumes the click, so no row other than a GROUP ever expands;
				// false lets the list toggle a GROUP's children.
				return item.getType() != DrawerItem.TYPE.GROUP;
			}
		});
		mDrawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				DrawerItem child = (DrawerItem) mAdapter.getChild(groupPosition, childPosition);
				selectItem(parent.getFlatListPosition(ExpandableListView
						.getPackedPositionForChild(groupPosition, childPosition)), child.getId());
				return true;
			}
		});
		// Filling here means a freshly created view shows the menu without waiting for an outside
		// call to fillMenu.
		fillMenu();
		return mDrawerListView;
	}

	/**
	 * Sets the drawer up; the fragment's view with id fragmentId is the drawer inside drawerLayout.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// closeDrawer is always given this container view, which is the drawer child of
		// drawerLayout, not the list inside it.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.drawable.ic_drawer, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// The indicator shows the drawer state once the layout has restored it.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
	}

	/**
	 * Sets the single extra listener of drawer events; null removes it.
	 */
	@SuppressWarnings("deprecation")
	public void setDrawerListener(DrawerLayout.DrawerListener listener) {
		// setDrawerListener keeps its own slot, apart from the listeners added by
		// addDrawerListener, so passing null leaves mDrawerToggle still listening.
		mDrawerLayout.setDrawerListener(listener);
	}

	/**
	 * Rebuilds the list from the menu and the current favourites.
	 */
	public void fillMenu() {
		// The application keeps this fragment after its activity is gone.
		if (!isAdded())
			return;
		SportboxApplication app = SportboxApplication.getInstance();
		SparseArray<DrawerItem> groups = new SparseArray<>();
		// Cleared on every rebuild because the group keys it uses are counted again from 0 below.
		mCards.clear();

		Menu menu = app.getCategoriesHelper().getMenu();

		Map<String, String> rubrics = app.getCategoriesHelper().getActualFavourites();
		Map<String, String> teams = app.getTeamsHelper().getFavourTeams();
		Map<String, String> tournaments = app.getTournamentsHelper().getFavourTournaments();
		// The favourites header is shown only when at least one of the three maps has an entry;
		// otherwise the list starts with the "all" header at key 0.
		if (!rubrics.isEmpty() || !teams.isEmpty() || !tournaments.isEmpty()) {
			add(groups, new DrawerHeader(getString(R.string.rubrics_title_favourites)));
			// Rubric keys are parsed as ints; a non-numeric key throws NumberFormatException and
			// ends the rebuild.
			for (Map.Entry<String, String> rubric : rubrics.entrySet())
				add(groups, new DrawerItem(Integer.parseInt(rubric.getKey()), rubric.getValue(),
						DrawerItem.TYPE.ITEM));
			for (Map.Entry<String, String> team : teams.entrySet()) {
				// groups.size() before the add is the key the next row receives, so the intent is
				// stored under the same key as its row. For example, with the header at 0 and
				// favourite rubrics at 1 and 2, the first team's intent goes to 3.
				mCards.put(groups.size(), TeamActivity.getTeamIntent(getActivity(), team.getKey()));
				add(groups, new DrawerItem(0, team.getValue(), DrawerItem.TYPE.ITEM));
			}
			for (Map.Entry<String, String> tournament : tournaments.entrySet()) {
				mCards.put(groups.size(),
						TournamentCardActivity.getTournamentCardIntent(tournament.getKey()));
				add(groups, new DrawerItem(0, tournament.getValue(), DrawerItem.TYPE.ITEM));
			}
		}

		add(groups, new DrawerHeader(getString(R.string.rubrics_title_all)));
		for (Menu rubric : menu.getMenu()) {
			if (rubric.getId() < 0)
				continue;
			// hasChildren is decided before negative child ids are filtered out, so a rubric whose
			// children are all negative still becomes a GROUP with an empty child list.
			boolean hasChildren = rubric.getMenu() != null && rubric.getMenu().length > 0;
			DrawerItem item = new DrawerItem(rubric.getId(), rubric.getName(),
					hasChildren ? DrawerItem.TYPE.GROUP : DrawerItem.TYPE.ITEM);
			if (hasChildren) {
				for (Menu child : rubric.getMenu()) {
					if (child.getId() >= 0)
						item.getChildren().add(new DrawerItem(child.getId(), child.getName(),
								DrawerItem.TYPE.ITEM));
				}
			}
			add(groups, item);
		}

		// The click listeners read rows back through mAdapter, so it must always be the adapter
		// the list is showing.
		mAdapter = new DrawerExpandableAdapter(getActivity(), groups);
		mDrawerListView.setAdapter(mAdapter);
	}

	/**
	 * Appends at the next free key, keeping the keys dense from 0 so the SparseArray reads like a
	 * list in group order.
	 */
	private static void add(SparseArray<DrawerItem> groups, DrawerItem item) {
		groups.put(groups.size(), item);
	}

	/**
	 * Marks the row at the flat list position index, closes the drawer and reports the rubric id
	 * to the activity.
	 */
	public void selectItem(int index, int id) {
		mDrawerListView.setItemChecked(index, true);
		mDrawerLayout.closeDrawer(mFragmentContainerView);
		mCallbacks.onNavigationDrawerItemSelected(id);
	}

	public String getCurrentCategoryTitle() {
		CategoriesHelper helper = SportboxApplication.getInstance().getCategoriesHelper();
		// The name lookup takes the id as a string, for example 12 becomes "12".
		return helper.getCategoryNameById(String.valueOf(helper.getCurrentCategoryId()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes only the home button, where it opens or closes the drawer; other items
		// fall through to the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
