/*
 * Paints a bitmap as a rounded rectangle that fills the drawable's bounds. onBoundsChange copies
 * the bounds into mRect and stretches the bitmap shader over them, and draw paints that rectangle
 * with the corner radius. A null bitmap gives a drawable that paints nothing.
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
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Dibuja un bitmap con las esquinas redondeadas (radio en px), escalado a los limites del
 * drawable. Se usa como imagen de carga y de fallo de los avatares.
 */
public class RoundedAvatarDrawable extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint;
	private final RectF mRect = new RectF();
	private final int mCornerRadius;

	public RoundedAvatarDrawable(Bitmap bmp, int cornerRadius) {
		mBitmap = bmp;
		mCornerRadius = cornerRadius;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Without a bitmap no shader is set, and the other methods check mBitmap before touching
		// the shader or the size.
		if (bmp != null)
			mPaint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		mRect.set(bounds);
		if (mBitmap != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
			Matrix m = new Matrix();
			// Width and height are scaled separately, so the aspect ratio is not kept: a 100x50
			// bitmap in 200x200 bounds is scaled 2 across and 4 down. The zero-size check above
			// keeps these divisions away from zero.
			m.setScale(bounds.width() / (float) mBitmap.getWidth(), bounds.height() / (float) mBitmap.getHeight());
			// The shader works in canvas coordinates, so the scaled bitmap is moved to the bounds'
			// top-left corner.
			m.postTranslate(bounds.left, bounds.top);
			mPaint.getShader().setLocalMatrix(m);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap != null)
			canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 reports no intrinsic size, so a drawable with a null bitmap takes whatever bounds it
		// is given.
		return mBitmap != null ? mBitmap.getWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap != null ? mBitmap.getHeight() : -1;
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
		return PixelFormat.TRANSLUCENT;
	}
}
