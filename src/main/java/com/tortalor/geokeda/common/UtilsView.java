/*
 * Static helpers for images and dialogs. getExifRotation and performRotation work together to turn
 * a photo upright. resizeImageFromFile decodes a file at a reduced sample size, scales it into a
 * box and writes a JPEG copy. blur runs boxBlur on a new thread and posts the result to the main
 * looper. showSettingsAlert stands apart and offers to open the location settings.
 */
package com.tortalor.geokeda.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tortalor.geokeda.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utilidades de imagenes y vistas: rotacion EXIF, redimensionado, difuminado y aviso de ajustes
 * de localizacion.
 */
public class UtilsView {

	/**
	 * Recibe el resultado de {@link #blur}, en el hilo principal.
	 */
	public interface ListenerForBlur {
		void onBlurDone(Bitmap blurBitmap, String identifier);
	}

	/**
	 * Grados que hay que girar la imagen segun su orientacion EXIF (0 si no tiene o no se lee).
	 */
	public static int getExifRotation(File f) {
		try {
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			// A missing tag reads as normal; flipped and transposed orientations also fall to the
			// default and give 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Devuelve el bitmap girado los grados indicados (el mismo si son 0).
	 */
	public static Bitmap performRotation(Bitmap bitmap, int degrees) {
		// Any multiple of 360, including 0 and -360, returns the same object, so callers must not
		// treat the result as a copy. Otherwise a new bitmap is made and the source is left as it
		// is.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// filter true smooths pixels while rotating.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * Guarda en outDir una copia JPEG de la imagen que cabe en maxW x maxH y devuelve su ruta.
	 * Si la imagen no se puede leer devuelve la ruta original.
	 */
	public static String resizeImageFromFile(String path, int maxW, int maxH, String outDir) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only width and height, without allocating pixels; a file that
		// cannot be decoded leaves them at 0 or less.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return path;
		}
		int sample = 1;
		// Doubles the sample while halving once more still leaves both sides at least the box
		// size. For a 4000x3000 image and a 1000x1000 box, sample 2 gives 2000x1500, and sample 4
		// would give 750 in height, so sample stays 2.
		while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) {
			return path;
		}
		// The scale is capped at 1, so small images are never enlarged. Continuing the example,
		// 2000x1500 gets min(0.5, 0.67) = 0.5 and becomes 1000x750.
		float scale = Math.min(1f, Math.min((float) maxW / bm.getWidth(), (float) maxH / bm.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
					Math.max(1, Math.round(bm.getHeight() * scale)), true);
			// createScaledBitmap can hand back the same bitmap, which must not be recycled here.
			if (scaled != bm) {
				bm.recycle();
			}
			bm = scaled;
		}
		File dir = new File(outDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The timestamp keeps repeated resizes of the same file from overwriting each other.
		File out = new File(dir, "resized_" + System.currentTimeMillis() + "_" + new File(path).getName());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// Always written as JPEG at quality 85, whatever the source format.
			bm.compress(Bitmap.CompressFormat.JPEG, 85, fos);
		} catch (IOException e) {
			return path;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			// Runs on both success and failure, after the stream is closed, so the decoded bitmap
			// is freed either way.
			bm.recycle();
		}
		return out.getPath();
	}

	/**
	 * Dialogo que ofrece abrir los ajustes de localizacion.
	 * @param finishOnCancel si es true, cancelar cierra la actividad que lo muestra
	 */
	public static void showSettingsAlert(final Context c, String msg, final boolean finishOnCancel) {
		AlertDialog.Builder b = new AlertDialog.Builder(c);
		b.setMessage(msg);
		b.setPositiveButton(R.string.utilsview_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				c.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		b.setNegativeButton(R.string.utilsview_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel, unlike dismiss, fires the cancel listener below, so this button and the
				// back key end the same way.
				dialog.cancel();
			}
		});
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Only an Activity context can be finished; with any other context, cancelling
				// just closes the dialog.
				if (finishOnCancel && c instanceof Activity) {
					((Activity) c).finish();
				}
			}
		});
		b.show();
	}

	/**
	 * Difumina src con el radio dado fuera del hilo principal; el resultado llega en el hilo principal.
	 * El difuminado se hace en Java (desenfoque de caja), sin scripts de RenderScript.
	 */
	public static void blur(Context c, final float radius, final Bitmap src, final String identifier, final ListenerForBlur l) {
		// A Handler on the main looper delivers the result on the main thread, whichever thread
		// calls blur.
		final Handler h = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The radius is rounded and raised to at least 1, so 0.3 becomes 1 and 2.6 becomes
				// 3. src must stay valid until this thread has read its pixels.
				final Bitmap out = boxBlur(src, Math.max(1, Math.round(radius)));
				h.post(new Runnable() {
					@Override
					public void run() {
						l.onBlurDone(out, identifier);
					}
				});
			}
		}).start();
	}

	// Desenfoque de caja en dos pasadas (horizontal y vertical)
	private static Bitmap boxBlur(Bitmap src, int r) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// The blur is separable: rows go into tmp, then columns go back into px. Each output pixel
		// thus averages a square of up to (2r+1) by (2r+1) source pixels.
		blurPass(px, tmp, w, h, r, true);
		blurPass(tmp, px, w, h, r, false);
		// A new bitmap is returned; src is only read.
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	private static void blurPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is cut at the edges, and n counts only the pixels inside it. With r =
				// 1, the first pixel averages itself and its neighbour, n = 2. Each pixel sums its
				// window afresh, so a pass costs about 2r+1 reads per pixel.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int p = horizontal ? in[line * w + k] : in[k * w + line];
					// Unsigned shift for alpha, because the top byte holds the sign bit of the
					// int.
					a += p >>> 24;
					red += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				int idx = horizontal ? line * w + i : i * w + line;
				// Integer division truncates each channel's average; alpha is averaged the same
				// way as the colours.
				out[idx] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
