/*
 * Header row of the drawer: built from a title alone, with id HEADER_ID and type HEADER.
 */
package air.ru.sportbox.sportboxmobile.drawer;

public class DrawerHeader extends DrawerItem {

	private DrawerHeader(int id, String title, TYPE type) {
		super(id, title, type);
	}
	
	public DrawerHeader(String title)
	{
		super(HEADER_ID, title, TYPE.HEADER);
	}

}
