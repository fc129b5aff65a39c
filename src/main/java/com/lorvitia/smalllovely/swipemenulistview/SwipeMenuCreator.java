/*
 * Single-method callback that receives a SwipeMenu to populate.
 */
package com.lorvitia.smalllovely.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
	
}
