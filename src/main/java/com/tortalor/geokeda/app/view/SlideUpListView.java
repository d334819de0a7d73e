/*
 * ListView whose touch scrolling can be turned off through setScrollingEnabled.
 */
package com.tortalor.geokeda.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SlideUpListView extends ListView {

	float mScrollTouchSlop;
	float mInitialMotionX;
	private boolean mScrollable = true;

	public SlideUpListView(Context context) {
		super(context);
		init(context);
	}

	public SlideUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideUpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		final ViewConfiguration vc = ViewConfiguration.get(context);
		// Stores the device's scaled touch slop, in pixels, from ViewConfiguration.
		mScrollTouchSlop = vc.getScaledTouchSlop();
		mScrollable = true;
	}

	public void setScrollingEnabled(boolean scrollable) {
		mScrollable = scrollable;
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	/**
	 * When scrolling is off, the down event is refused by returning false, so the list gets no
	 * gesture to scroll with. While scrolling is on, every event goes to ListView, and the down X
	 * is recorded in both cases.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		boolean handled = false;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionX = ev.getX();
			handled = this.mScrollable ? super.onTouchEvent(ev) : mScrollable;
			break;
		default:
			handled = super.onTouchEvent(ev);
			break;
		}
		return handled;
	}

	/**
	 * When scrolling is off, the list never intercepts touches, which leaves them to its child
	 * rows.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mScrollable ? false : super.onInterceptTouchEvent(ev);
	}
}
