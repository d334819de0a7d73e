/*
 * ViewPager whose swiping between pages can be switched off at run time.
 */
package com.tortalor.geokeda.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * CustomViewPager: Customized ViewPager to disable manually moving between tabs if required
 */
public class CustomViewPager extends ViewPager {

    /**
     * Paging starts enabled. When it is false, both touch handlers return false, so the pager
     * neither intercepts nor consumes touches and its children still receive them.
     */
    private boolean isPagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isPagingEnabled ? super.onTouchEvent(event) : false;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isPagingEnabled ? super.onInterceptTouchEvent(event) : false;

    }

    public void setPagingEnabled(boolean b) {
        this.isPagingEnabled = b;
    }

    public boolean isPagingEnabled() {
        return this.isPagingEnabled;
    }
}
