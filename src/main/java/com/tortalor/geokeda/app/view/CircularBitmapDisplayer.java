/*
 * Displays loaded images inside a circle. display wraps each bitmap in a CircleDrawable. On every
 * bounds change, that drawable works out the circle's centre and radius from the shorter side
 * minus the margin. It then moves its bitmap shader so the bitmap's short side fills the diameter,
 * centred. draw then only paints that circle with the shader paint.
 */
package com.tortalor.geokeda.app.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Muestra el bitmap recortado en circulo, dejando un margen (px) alrededor.
 */
public class CircularBitmapDisplayer implements BitmapDisplayer {

	/**
	 * Pixels taken off half the shorter side of the bounds before the radius is set; every
	 * drawable this displayer creates gets the same value.
	 */
	private final int mMargin;

	public CircularBitmapDisplayer(int margin) {
		mMargin = margin;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageDrawable(new CircleDrawable(bitmap, mMargin));
	}

	private static class CircleDrawable extends Drawable {
		private final Bitmap mBitmap;
		private final int mMargin;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float mCx, mCy, mRadius;

		CircleDrawable(Bitmap bitmap, int margin) {
			mBitmap = bitmap;
			mMargin = margin;
			mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			int size = Math.min(bounds.width(), bounds.height());
			mCx = bounds.exactCenterX();
			mCy = bounds.exactCenterY();
			// A margin of half the short side or more leaves a radius of 0, so nothing is drawn.
			mRadius = Math.max(0, size / 2f - mMargin);
			// Escala el lado corto del bitmap al diametro y lo centra
			float inner = 2 * mRadius;
			// Math.max(1, ...) keeps a zero-sized bitmap from dividing by zero. Example: bounds
			// 0,0,200,100 with margin 10 give radius 40 and diameter 80. A 400x300 bitmap gets
			// scale 80/300, about 0.27, and becomes about 107x80, shifted to centre on (100, 50),
			// so it fills the circle top to bottom.
			float scale = inner / Math.max(1, Math.min(mBitmap.getWidth(), mBitmap.getHeight()));
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			m.postTranslate(mCx - mBitmap.getWidth() * scale / 2f, mCy - mBitmap.getHeight() * scale / 2f);
			mPaint.getShader().setLocalMatrix(m);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawCircle(mCx, mCy, mRadius, mPaint);
		}

		/**
		 * Reporting the bitmap size lets wrap_content views size themselves to the bitmap; the
		 * circle is still fitted to whatever bounds are set later.
		 */
		@Override
		public int getIntrinsicWidth() {
			return mBitmap.getWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return mBitmap.getHeight();
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			mPaint.setColorFilter(cf);
			invalidateSelf();
		}

		@Override
		public int getOpacity() {
			// Translucent because everything outside the circle stays transparent.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
