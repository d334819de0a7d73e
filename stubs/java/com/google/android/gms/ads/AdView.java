/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): a banner view that loads nothing and shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * This stub extends View, whereas the library's AdView is a ViewGroup, so no child views can be
 * added here.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Nothing is loaded, so the banner takes no height (a plain View would fill its parent). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    /** No ad service is reached; the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
