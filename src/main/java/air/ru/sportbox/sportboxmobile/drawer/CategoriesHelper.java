package air.ru.sportbox.sportboxmobile.drawer;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;
import air.ru.sportbox.sportboxmobile.dao.Menu;
import air.ru.sportbox.sportboxmobile.utils.ConfigMenuUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps the menu tree, a flat map from category id to name, the favourite ids kept in preferences,
 * and the current category id.
 */
public class CategoriesHelper {

	private Menu mMenu;
	private SportboxApplication mApp;
	private Map<String, String> mFullCatMap;
	private Set<String> mFavorIds;
	private int mCurrentCategoryId;
	private static final int DEFAULT_MENU = 0;
	// идентификатор главной категории ("Все рубрики")
	private static final int MAIN_CATEGORY_ID = 7212;

	public CategoriesHelper(SportboxApplication app) {
		super();
		mApp = app;
		mCurrentCategoryId = MAIN_CATEGORY_ID;
		// Favourites are read from preferences once, and every change writes the whole set back.
		mFavorIds = mApp.getPreferences().getFavouritesId();
	}

	/**
	 * Возвращает идентификатор текущей выбранной категории.
	 * 
	 * @return идентификатор текущей выбранной категории.
	 */
	public int getCurrentCategoryId() {
		return mCurrentCategoryId;
	}

	/**
	 * Устанавливает идентификатор текущей категории.
	 * 
	 * @param currentCategoryId - идентификатор категории.
	 */
	public void setCurrentCategoryId(int currentCategoryId) {
		mCurrentCategoryId = currentCategoryId;
	}

	/**
	 * Возвращает меню по его идентификатору.
	 * 
	 * @param id - идентификатор меню.
	 * @return меню.
	 */
	public Menu getMenuById(int id) {
		// When setMenu has not run yet, the menu is read from disk, which setMenu writes.
		if (mMenu == null) {
			mMenu = ConfigMenuUtils.restoreMenuFromDisk(mApp);
		}

		Menu res;
		// The main category is built from the first top-level item, with the URI replaced by the
		// main rubrics address.
		if (id == MAIN_CATEGORY_ID) {
			// Главная категория строится из первого пункта меню со своим
			// адресом.
			res = new Menu(mMenu.getMenu()[DEFAULT_MENU]);
			res.setUri(SportboxApplication.getContext().getString(
					R.string.rubrics_url_main));
		} else {
			res = getCurrentMenuRecursive(mMenu.getMenu(), id);
		}
		return res;
	}

	/**
	 * Depth-first search in array order that returns the first match or null. The array's owner is
	 * not checked, only its items and their descendants.
	 */
	private Menu getCurrentMenuRecursive(Menu[] menu, int id) {
		for (int i = 0; i < menu.length; i++) {
			Menu m = menu[i];
			if (m.getId() == id) {
				return m;
			} else {
				Menu[] menuChilds = m.getMenu();
				if (menuChilds != null && menuChilds.length > 0) {
					m = getCurrentMenuRecursive(menuChilds, id);
					if (m != null) {
						return m;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @param menu
	 *            the menu to set
	 */
	public void setMenu(Menu menu) {
		mMenu = menu;

		ConfigMenuUtils.saveMenuToDisk(mMenu, mApp);

		mFullCatMap = new HashMap<>();
		// The root is added even if its id is negative, while setupCat skips negative ids below
		// it.
		mFullCatMap.put(String.valueOf(mMenu.getId()), mMenu.getName());
		setupCat(mMenu.getMenu());

		// If the current category is missing from the new menu, it falls back to the root id, not
		// MAIN_CATEGORY_ID.
		if (!mFullCatMap.containsKey(String.valueOf(mCurrentCategoryId))) {
			mCurrentCategoryId = menu.getId();
		}
	}

	/**
	 * Возвращает меню.
	 * 
	 * @return меню.
	 */
	public Menu getMenu() {
		return mMenu;
	}

	/**
	 * Проверка набора ключей избранных рубрик на наличие в списке рубрик.
	 * 
	 * @return упорядоченный по ключам список избранных рубрик, фактически
	 *         присутствующих в списке рубрик.
	 */
	public Map<String, String> getActualFavourites() {
		// TreeMap sorts the ids as strings, so "10" comes before "9".
		boolean needUpdate = false;
		Map<String, String> result = new TreeMap<String, String>();
		Set<String> toDelete = new HashSet<String>();
		for (String id : mFavorIds) {
			String name = mFullCatMap.get(id);
			if (name != null)
				result.put(id, name);
			else {
				toDelete.add(id);
				needUpdate = true;
			}
		}
		// Удаляем из набора ключей избранных рубрик ключи-призраки (которых
		// нет в загруженном списке рубрик).
		if (needUpdate) {
			// Preferences are rewritten only when some id is missing from the loaded menu.
			mFavorIds.removeAll(toDelete);
			mApp.getPreferences().setFavouritesId(mFavorIds);
		}

		return result;
	}

	/**
	 * Проверяет, содержится ли идентификатор категории id в списке избранных.
	 * 
	 * @param id
	 *            - идентификатор категории.
	 * @return true, если идентификатор категории содержится в списке избранного
	 *         или false если не содержится.
	 */
	public boolean checkIfCatInFavour(int id) {
		return checkIfCatInFavour(String.valueOf(id));
	}

	/**
	 * Проверяет, содержится ли идентификатор категории id в списке избранных.
	 * 
	 * @param id
	 *            - идентификатор категории.
	 * @return true, если идентификатор категории содержится в списке избранного
	 *         или false если не содержится.
	 */
	private boolean checkIfCatInFavour(String id) {
		boolean result = false;
		if (mFavorIds.contains(id)) {
			result = true;
		}
		return result;
	}

	/**
	 * Добавляет категорию в список избранных.
	 * 
	 * @param id
	 *            - идентификатор категории.
	 */
	public void addToFavourites(int id) {
		String strId = String.valueOf(id);
		// A duplicate add leaves the set and preferences untouched.
		if (!mFavorIds.contains(strId)) {
			mFavorIds.add(strId);
			mApp.getPreferences().setFavouritesId(mFavorIds);
		}
	}

	/**
	 * Удаляет категорию из списка избранных.
	 * 
	 * @param id
	 *            - идентификатор категории.
	 */
	public void removeFromFavourites(int id) {
		String strId = String.valueOf(id);
		if (mFavorIds.contains(strId)) {
			mFavorIds.remove(strId);
			mApp.getPreferences().setFavouritesId(mFavorIds);
		}
	}

	/**
	 * Возвращает название категории по её идентификатору или "", если категория
	 * не найдена.
	 * 
	 * @param id
	 *            - уникальный идентификатор категории.
	 * @return название категории.
	 */
	public String getCategoryNameById(String id) {
		String res;
		if (mFullCatMap == null) {
			res = "";
		} else {
			res = mFullCatMap.get(id);
			// The main category may not be in the map, so its title comes from resources.
			if (res == null && id.equals(String.valueOf(MAIN_CATEGORY_ID))) {
				res = SportboxApplication.getContext().getResources()
						.getString(R.string.rubrics_title_main);
			}
			if (res == null) {
				res = "";
			}
		}
		return res;
	}

	private void setupCat(Menu[] menu) {

		for (Menu branch : menu) {

			// A negative id skips the item together with its whole subtree.
			if (branch.getId() >= 0) {
				// исключаем элементы с отрицательным идентификатором
				mFullCatMap.put(String.valueOf(branch.getId()),
						branch.getName());
				if ((branch.getMenu() != null) && (branch.getMenu().length > 0)) {
					setupCat(branch.getMenu());
				}
			}
		}
	}

	/**
	 * Возвращает количество подменю родительского меню.
	 * 
	 * @param groupId
	 *            - идентификатор родительского меню.
	 * @return количество подменю родительского меню.
	 */
	public int getGroupSize(int groupId) {
		// Only top-level items are searched. An unknown id or an item with no children gives 0.
		int res = 0;
		Menu[] menus = mMenu.getMenu();
		for (Menu m : menus) {
			if (m.getId() == groupId) {
				Menu[] children = m.getMenu();
				res = children == null ? 0 : children.length;
				break;
			}
		}
		return res;
	}

}
