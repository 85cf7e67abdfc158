/*
 * Node of the drawer tree. Id, title and type are fixed at construction; the child list starts
 * empty and callers fill it through the mutable list that getChildren returns.
 */
package air.ru.sportbox.sportboxmobile.drawer;

import java.util.ArrayList;
import java.util.List;

public class DrawerItem {
	
	public static final int HEADER_ID = -1;
	
	private final int mId;

	public enum TYPE {
		ITEM, GROUP, HEADER, INNER_ITEM
	};

	private final String mTitle;
	private final List<DrawerItem> mChildren = new ArrayList<>();
	private final TYPE mType;

	public DrawerItem(int id, String title, TYPE type) {
		super();
		mId = id;
		mTitle = title;
		mType = type;
	}

	public String getTitle() {
		return mTitle;
	}

	public List<DrawerItem> getChildren() {
		return mChildren;
	}

	public TYPE getType() {
		return mType;
	}

	public int getId() {
		return mId;
	}

}
