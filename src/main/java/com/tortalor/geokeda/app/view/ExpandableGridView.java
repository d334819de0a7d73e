/*
 * Lets a GridView switch between normal measuring and measuring at full content height.
 * setExpanded stores the flag and asks for a new layout, and onMeasure reads the flag on every
 * pass. When the grid is not expanded, it simply passes the parent's specs through.
 */
package com.tortalor.geokeda.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * ExpandableGridView: a GridView that, when expanded, measures itself with the height of all its
 * rows, so it can sit inside a ScrollView without scrolling by itself.
 */
public class ExpandableGridView extends GridView {

    /**
     * False by default, so the view behaves as a plain GridView until told otherwise.
     */
    private boolean expanded = false;

    public ExpandableGridView(Context context) {
        super(context);
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // requestLayout makes the change show at once; without it the height would only change at
        // the next unrelated layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest height an AT_MOST spec can carry: the grid lays out every row.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                // Writing the measured height into the layout params makes the parent keep giving
                // the grid its full height in later passes.
                params.height = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
