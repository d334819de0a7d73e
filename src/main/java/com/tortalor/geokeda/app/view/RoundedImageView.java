/*
 * Clips everything ImageView draws to an oval that fills the view. The path is rebuilt whenever
 * the size changes and applied around the normal onDraw.
 */
package com.tortalor.geokeda.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView que dibuja su contenido recortado en circulo (ovalo si no es cuadrada).
 */
public class RoundedImageView extends ImageView {

	private final Path mClip = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClip.reset();
		// The oval spans the whole view from 0,0 to w,h, padding included, so a square view gives
		// a circle.
		mClip.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving, then restoring to the saved count, limits the clip to the image, so later
		// drawing on the same canvas is not clipped.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
