// Stand-in for the SwipeMenuListView library (not served by the registries): the members the app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One item of a swipe menu: its width in pixels, background and icon. */
public class SwipeMenuItem {
	int width;
	Drawable background;
	int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
