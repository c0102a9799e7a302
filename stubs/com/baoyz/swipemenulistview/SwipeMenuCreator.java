// Stand-in for the SwipeMenuListView library (not served by the registries): the members the app calls.
package com.baoyz.swipemenulistview;

/** Fills a row's menu when it opens. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
