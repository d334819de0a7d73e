package com.tortalor.geokeda.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Performs custom adjustments to an ImageView in order to fit Android Gallery requirements
 * 
 * */
public class ImageForGallery extends ImageView {

	/**
	 * Every constructor applies the same scale type, so the crop holds however the view is
	 * created.
	 */
	public ImageForGallery (Context context) {
		super(context);
		setFeatures ();
	}

	public ImageForGallery (Context context, AttributeSet attrs) {
		super(context, attrs);
		setFeatures ();
	}

	public ImageForGallery (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFeatures ();
	}
	
	private void setFeatures () {
		// CENTER_CROP fills the cell and crops the overflow instead of leaving blank borders.
		setScaleType (ScaleType.CENTER_CROP);
	}
}
