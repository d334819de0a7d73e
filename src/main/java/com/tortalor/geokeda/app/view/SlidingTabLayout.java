/*
 * Keeps a row of tab views in sync with a ViewPager. populateTabStrip rebuilds the row from the
 * pager's adapter whenever the pager, tab layout or distribution changes. InternalPageListener
 * passes pager scroll and selection events to TabStrip, which stores the position and fraction and
 * redraws the indicator. It also passes them to scrollToTab, which scrolls the row along. Until a
 * pager with an adapter is set, the row stays empty.
 */
package com.tortalor.geokeda.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Barra de pestañas desplazable ligada a un ViewPager: una pestaña por pagina con el titulo de
 * getPageTitle, un indicador bajo la pestaña seleccionada y clic para cambiar de pagina.
 * Los setters pueden llamarse antes o despues de setViewPager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private static final int TAB_PADDING_DP = 16;
	private static final int INDICATOR_HEIGHT_DP = 3;

	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private boolean mDistributeEvenly;
	/**
	 * Indicator colours cycle by tab position, so a single colour paints every tab.
	 */
	private int[] mIndicatorColors = new int[] { 0xFF33B5E5 };

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// fillViewport stretches the strip to the visible width when the tabs together are
		// narrower, which evenly distributed tabs need in order to share that width.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setSelectedIndicatorColors(int... colors) {
		// The array is kept as given and read at draw time; invalidating the strip repaints the
		// indicator in the new colours.
		mIndicatorColors = colors;
		mTabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
		// Rebuilds every tab so the new layout params take effect on tabs already shown.
		populateTabStrip();
	}

	/**
	 * Layout de cada pestaña; con textViewId 0 la raiz del layout es el TextView.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
		populateTabStrip();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(new InternalPageListener());
		}
		populateTabStrip();
	}

	private void populateTabStrip() {
		// Tabs are always rebuilt from scratch, so old tab views and their click listeners are
		// dropped first.
		mTabStrip.removeAllViews();
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView tabTitle;
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				// With a custom layout and textViewId 0, the inflated root is cast to TextView, so
				// it must be one.
				tabTitle = mTabViewTextViewId != 0 ? (TextView) tabView.findViewById(mTabViewTextViewId) : (TextView) tabView;
			} else {
				tabTitle = createDefaultTabView(getContext());
				tabView = tabTitle;
			}
			if (mDistributeEvenly) {
				// Zero width with weight 1 makes LinearLayout split the strip's width equally
				// among the tabs.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
				tabView.setLayoutParams(lp);
			}
			CharSequence title = adapter.getPageTitle(i);
			// A null page title becomes an empty string.
			tabTitle.setText(title == null ? "" : title);
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads mViewPager at click time and moves to this tab's page; the final copy
					// of i gives each listener its own page.
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tabView);
			tabView.setSelected(i == mViewPager.getCurrentItem());
		}
		// Places the indicator under the current page at once, before any scroll event arrives.
		mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
	}

	private TextView createDefaultTabView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setAllCaps(true);
		int pad = dp(TAB_PADDING_DP);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	private int dp(int v) {
		// Truncates: 3 dp at density 1.5 gives 4 px.
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	private void scrollToTab(int position, int offset) {
		View child = mTabStrip.getChildAt(position);
		if (child != null) {
			// Scrolls so the tab's left edge plus offset sits at the left of the visible area;
			// HorizontalScrollView clamps values past either end.
			scrollTo(child.getLeft() + offset, 0);
		}
	}

	private class InternalPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Pages beyond the number of tabs are ignored.
			if (position < 0 || position >= mTabStrip.getChildCount()) {
				return;
			}
			mTabStrip.onPageScrolled(position, positionOffset);
			View child = mTabStrip.getChildAt(position);
			// positionOffset is the fraction of the way to the next page, so the row scrolls by
			// that share of the current tab's width. At position 2 with offset 0.25 and a 120 px
			// tab, it scrolls 30 px past tab 2's left edge.
			scrollToTab(position, child == null ? 0 : (int) (positionOffset * child.getWidth()));
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				// Only the selected tab gets the selected state, which selector backgrounds or
				// text colours can react to.
				mTabStrip.getChildAt(i).setSelected(i == position);
			}
			mTabStrip.onPageScrolled(position, 0f);
			scrollToTab(position, 0);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** Fila de pestañas que dibuja el indicador de la seleccionada. */
	private class TabStrip extends LinearLayout {
		private final Paint mPaint = new Paint();
		private int mSelectedPosition;
		private float mOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; without this the indicator would never be
			// painted.
			setWillNotDraw(false);
		}

		void onPageScrolled(int position, float offset) {
			mSelectedPosition = position;
			mOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Paints nothing while there are no tabs or the stored position is past the last tab.
			if (getChildCount() == 0 || mSelectedPosition >= getChildCount()) {
				return;
			}
			View tab = getChildAt(mSelectedPosition);
			int left = tab.getLeft();
			int right = tab.getRight();
			if (mOffset > 0f && mSelectedPosition < getChildCount() - 1) {
				View next = getChildAt(mSelectedPosition + 1);
				// Slides the indicator between two tabs by linear interpolation. Say tab 2 spans
				// 200 to 320 and tab 3 spans 320 to 400. At offset 0.25 this gives left 0.25*320 +
				// 0.75*200 = 230 and right 0.25*400 + 0.75*320 = 340.
				left = (int) (mOffset * next.getLeft() + (1f - mOffset) * left);
				right = (int) (mOffset * next.getRight() + (1f - mOffset) * right);
			}
			mPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
			// The indicator is a bar INDICATOR_HEIGHT_DP tall along the strip's bottom edge.
			canvas.drawRect(left, getHeight() - dp(INDICATOR_HEIGHT_DP), right, getHeight(), mPaint);
		}
	}
}
