// Stand-in for the SwipeMenuListView library (not served by the registries): the members the app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView whose rows show their menu beside them on a left swipe. Tapping an item calls the
 * listener; the menu closes when that returns false.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;
	private float downX;
	private int downPosition;
	private View openMenu;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downPosition = pointToPosition((int) downX, (int) event.getY());
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && downX - event.getX() > getWidth() / 5) {
			// A left swipe, not a tap: the list and the row forget the touch, and the row's menu opens.
			event.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(event);
			openMenu(downPosition);
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	private void openMenu(int position) {
		closeMenu();
		if (position == INVALID_POSITION) {
			return;
		}
		SwipeMenu menu = new SwipeMenu();
		creator.create(menu);
		LinearLayout items = new LinearLayout(getContext());
		for (SwipeMenuItem item : menu.items) {
			int index = items.getChildCount();
			ImageView view = new ImageView(getContext());
			view.setImageResource(item.icon);
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setBackground(item.background);
			view.setOnClickListener(v -> {
				if (!listener.onMenuItemClick(position, menu, index)) {
					closeMenu();
				}
			});
			items.addView(view, item.width, LayoutParams.MATCH_PARENT);
		}
		openMenu = items;
		ViewGroup row = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
		row.addView(items, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void closeMenu() {
		if (openMenu != null) {
			((ViewGroup) openMenu.getParent()).removeView(openMenu);
			openMenu = null;
		}
	}
}
