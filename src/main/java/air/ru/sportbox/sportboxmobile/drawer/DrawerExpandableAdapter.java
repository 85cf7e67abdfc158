/*
 * Turns a SparseArray of DrawerItem, keyed by group position, into the rows of the navigation
 * drawer's expandable list. getGroupView dispatches on item type to initHeaderView, initGroupView
 * or initItemView, and getChildView reuses initItemView. Every row view carries a Holder tag that
 * records which layout it was inflated from and the item id, so a recycled view of another kind is
 * re-inflated. mLastGroup is shared state: group and child rendering set it, and initItemView
 * reads it to choose the inner-item layout. A tap on a group title passes its flat list position
 * and id to the navigation drawer fragment's selectItem.
 */
package air.ru.sportbox.sportboxmobile.drawer;

import air.ru.sportbox.sportboxmobile.R;
import air.ru.sportbox.sportboxmobile.SportboxApplication;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DrawerExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Tag attached to every row view. The type tells reuse checks which layout the view holds, and
	 * the id is read back when the row is clicked.
	 */
	public class Holder {

		public Holder(DrawerItem.TYPE type) {
			super();
			mType = type;
		}

		private DrawerItem.TYPE mType;
		private int mId;

		public DrawerItem.TYPE getType() {
			return mType;
		}

		public void setType(DrawerItem.TYPE type) {
			mType = type;
		}

		public void setId(int id) {
			mId = id;
		}

		public int getId() {
			return mId;
		}
	}

	/**
	 * getGroupCount returns size() while getGroup uses the position as the key, so keys must run
	 * 0..size-1 with no gaps; otherwise get returns null.
	 */
	private final SparseArray<DrawerItem> groups;
	public LayoutInflater inflater;
	// последняя раскрытая группа
	DrawerItem mLastGroup = null;

	public DrawerExpandableAdapter(Activity act,
			SparseArray<DrawerItem> groups) {
		this.groups = groups;
		inflater = act.getLayoutInflater();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and group reports id 0; the real item ids are kept in the Holder tags
		// instead.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String childName = ((DrawerItem) getChild(groupPosition, childPosition))
				.getTitle();
		int childId = ((DrawerItem) getChild(groupPosition, childPosition))
				.getId();
		// A child is drawn only under its expanded group, whatever group was drawn last.
		mLastGroup = (DrawerItem) getGroup(groupPosition);

		// Because mLastGroup was just set to this child's group, initItemView will normally pick
		// the inner-item layout for this row.
		return initItemView(convertView, childId, childName, groupPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;

		DrawerItem group = (DrawerItem) getGroup(groupPosition);

		// The type decides the layout: HEADER and GROUP have their own views, and any other type
		// is drawn as a plain item row.
		if (group.getType() == DrawerItem.TYPE.HEADER) {
			view = initHeaderView(convertView, group.getTitle());
		} else if (group.getType() == DrawerItem.TYPE.GROUP) {
			view = initGroupView(convertView, group, isExpanded,
					groupPosition, parent);
			// An expanded group records itself so that item rows drawn after it are checked
			// against its children; a collapsed group clears the field so later rows get the plain
			// layout.
			if (isExpanded) {
				mLastGroup = group;
			} else {
				mLastGroup = null;
			}
		} else {// ITEM или INNER_ITEM
			// A top-level item with no children still goes through the child check, using whatever
			// mLastGroup holds at that moment.
			view = initItemView(convertView, group.getId(), group.getTitle(),
					groupPosition);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Kept false, which matches the constant ids returned by getGroupId and getChildId.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Инизиализация вида группы.
	 * 
	 * @param convertView
	 *            - текущий вид.
	 * @param group
	 *            - групповой элемент навигационной панели.
	 * @param groupPosition
	 *            - номер группы.
	 * @param parent
	 *            - родительский вид.
	 * @return вид групповой ячейки.
	 */
	private View initGroupView(View convertView, DrawerItem group,
			boolean isExpanded, final int groupPosition, final ViewGroup parent) {

		// A recycled header or item view has another Holder type and lacks tv_groupname, so it
		// must not be reused here.
		boolean typeChanged = false;
		if (convertView != null) {
			if (((Holder) convertView.getTag()).getType() != DrawerItem.TYPE.GROUP)
				typeChanged = true;
		}

		if (convertView == null || typeChanged) {
			convertView = inflater.inflate(R.layout.view_drawer_group, null);
			Holder holder = new Holder(DrawerItem.TYPE.GROUP);
			convertView.setTag(holder);
		}

		CheckedTextView textView = (CheckedTextView) convertView
				.findViewById(R.id.tv_groupname);
		textView.setText(group.getTitle());
		// The checked state follows expansion, and the arrow icon is switched the same way:
		// menuarrow when expanded, arrow_down when collapsed.
		textView.setChecked(isExpanded);

		ImageView img = (ImageView) convertView
				.findViewById(R.id.img_group_icon);

		if (isExpanded) {
			img.setImageDrawable(SportboxApplication.getContext()
					.getResources().getDrawable(R.drawable.menuarrow));
		} else {
			img.setImageDrawable(SportboxApplication.getContext()
					.getResources().getDrawable(R.drawable.arrow_down));
		}

		((Holder) convertView.getTag()).setId(group.getId());
		// обработчик клика по элементу
		final View finalConvertView = convertView;
		// The group position is converted to a flat list position, which counts the visible
		// children of expanded groups above it. For example, with no list header views and group 0
		// expanded with 3 children, group 1 is at flat position 4. The id is read from the tag at
		// click time, so it is the id the view was last bound to.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside an ExpandableListView the click does nothing.
				if (parent instanceof ExpandableListView) {
					ExpandableListView listView = (ExpandableListView) parent;
					long packedPosition = ExpandableListView
							.getPackedPositionForGroup(groupPosition);
					int index = listView.getFlatListPosition(packedPosition);

					int itemId = ((Holder) finalConvertView.getTag()).getId();
					SportboxApplication.getInstance()
							.getNavigationDrawerFragment().selectItem(index,
									itemId);
				}
			}
		});

		// Returning true consumes every touch event, so pressed feedback is drawn on the whole
		// row. ACTION_UP calls performClick, which runs the click listener above; every other
		// action clears the pressed state.
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_DOWN:
					finalConvertView.setPressed(true);
					break;
				case android.view.MotionEvent.ACTION_UP:
					finalConvertView.setPressed(false);
					textView.performClick();
					break;
				default:
					finalConvertView.setPressed(false);
					break;
				}
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Инициализирует вид для дочернего объекта навигационной панели.
	 * 
	 * @param convertView
	 *            - текущий вид.
	 * @param id
	 *            - уникальный идентификатор дочернего элемента навигационной
	 *            панели.
	 * @param title
	 *            - заголовок дочернего элемента навигационной панели.
	 * @return вид дочерней ячейки.
	 */
	private View initItemView(View convertView, int id, String title,
			int groupPosition) {

		// A row counts as a child when its id is among the children of the last expanded group and
		// its position is not above the popular group. When there is no popular group, the
		// position check never excludes the row.
		boolean isChild = false;

		if (mLastGroup != null) {// выбрали группу (раскрыли группу)
			if (isChildNode(id, mLastGroup.getChildren())
					&& !isAbovePopularGroup(groupPosition)) {
				// она может содержать текущую или нет
				isChild = true;// это ее дочерний элемент?
			}
		}

		boolean typeChanged = false;
		if (convertView != null) {
			// Only non-child rows reuse views, and only views tagged ITEM; a view tagged with any
			// other type is replaced.
			if (!isChild
					&& ((Holder) convertView.getTag()).getType() != DrawerItem.TYPE.ITEM) {
				typeChanged = true;
			}
		}

		// Child rows are inflated anew on every call, whatever convertView holds.
		if (isChild || convertView == null || typeChanged) {
			// Создаем элемент навигационной панели (для дочерних элементов
			// другая разметка, их вид создаётся заново).
			if (isChild) {
				convertView = inflater
						.inflate(R.layout.view_drawer_inner_item, null);
				Holder holder = new Holder(DrawerItem.TYPE.INNER_ITEM);
				convertView.setTag(holder);
			} else {
				convertView = inflater.inflate(R.layout.view_drawer_item, null);
				Holder holder = new Holder(DrawerItem.TYPE.ITEM);
				convertView.setTag(holder);
			}
		}

		// Both item layouts must contain text1, because the lookup here does not depend on which
		// layout was inflated.
		TextView text = (TextView) convertView.findViewById(R.id.text1);
		text.setText(title);
		((Holder) convertView.getTag()).setId(id);
		return convertView;
	}

	/**
	 * Проверяет, содержится ли элемент с идентификатором id среди дочерних
	 * элементов root.
	 * 
	 * @param id
	 *            - уникальный идентификатор проверяемого элемента.
	 * @param root
	 *            - дочерние элементы.
	 * @return true, если содержится или false в противном случае.
	 */
	private boolean isChildNode(int id, List<DrawerItem> root) {
		// A null child list counts as not found; otherwise this is a linear scan by id.
		if (root != null) {
			for (DrawerItem item : root) {

				if (item.getId() == id)
					return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Проверяет, расположена ли группа выше группы популярных рубрик.
	 * 
	 * @param groupPosition
	 *            - номер группы.
	 * @return true, если группа расположена до группы популярных рубрик,
	 *         false - в противном случае.
	 */
	private boolean isAbovePopularGroup(int groupPosition) {
		// Finds the first group titled with the popular-rubrics string and compares positions.
		// With that group at index 3, position 1 gives true and position 5 gives false; if no
		// group has that title, the result is false.
		boolean res = false;

		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				if (groups
						.get(i)
						.getTitle()
						.equals(SportboxApplication
								.getContext()
								.getResources()
								.getString(R.string.rubrics_title_popular))) {
					// если текущая группа до группы popular
					res = groupPosition < i;
					break;
				}
			}
		}

		return res;

	}

	/**
	 * Инициализирует вид заголовка панели навигации.
	 * 
	 * @param convertView
	 *            - текущий вид.
	 * @param title
	 *            - заголовок.
	 * @return вид заголовка.
	 */
	private View initHeaderView(View convertView, String title) {
		// A recycled view is reused only if its tag says HEADER.
		if (convertView == null
				|| ((Holder) convertView.getTag()).getType() != DrawerItem.TYPE.HEADER) {
			convertView = inflater.inflate(R.layout.view_drawer_header, null);
			Holder holder = new Holder(DrawerItem.TYPE.HEADER);
			convertView.setTag(holder);
		}

		final TextView tvTitle = (TextView) convertView
				.findViewById(R.id.tv_drawer_header);
		tvTitle.setText(title);

		final ImageView icon = (ImageView) convertView
				.findViewById(R.id.img_header_icon);
		// The icon is chosen by matching the title against three resource strings. Any other title
		// leaves the icon the layout or recycled view already shows.
		if (title
				.equals(SportboxApplication.getContext().getResources()
						.getString(R.string.rubrics_title_all))) {
			icon.setImageDrawable(SportboxApplication.getContext()
					.getResources().getDrawable(R.drawable.menurubrics));
		} else if (title.equals(SportboxApplication.getContext()
				.getResources().getString(R.string.rubrics_title_popular))) {
			icon.setImageDrawable(SportboxApplication.getContext()
					.getResources().getDrawable(R.drawable.menupopular));
		} else if (title.equals(SportboxApplication.getContext()
				.getResources().getString(R.string.rubrics_title_favourites))) {
			icon.setImageDrawable(SportboxApplication.getContext()
					.getResources().getDrawable(R.drawable.menufavorites));
		}

		return convertView;
	}
}
