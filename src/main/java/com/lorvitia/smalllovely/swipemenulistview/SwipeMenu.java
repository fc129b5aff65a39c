package com.lorvitia.smalllovely.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a SwipeMenuCreator puts behind one row.
 */
public class SwipeMenu {

	final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
