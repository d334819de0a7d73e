/*
 * Turns files and picker replies into usable paths. getUri wraps a File as a file Uri for the
 * camera and crop intents. getPath resolves a gallery Uri to a readable file, first through the
 * MediaStore DATA column and then by copying the stream into the uploads cache.
 */
package com.tortalor.geokeda.app.persistence;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.tortalor.geokeda.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilidades de ficheros: Uri para compartir y ruta de una imagen elegida en la galeria.
 */
public class FileUtils {

	/**
	 * Uri del fichero para el intent de compartir.
	 */
	public static Uri getUri(File file) {
		return Uri.fromFile(file);
	}

	/**
	 * Ruta de fichero de una Uri devuelta por la galeria. Una Uri "file" da su ruta; una "content"
	 * da la columna DATA de MediaStore o, si no la tiene, una copia de su contenido en
	 * DIRECTORY_IMAGES/cache/uploads. Devuelve null si no se puede leer.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return null;
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
			return null;

		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// An empty cursor or a missing DATA column leaves path null, which leads to the copy.
			if (cursor != null && cursor.moveToFirst()) {
				int col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (col >= 0)
					path = cursor.getString(col);
			}
		} catch (Exception e) {
			path = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// A DATA path that cannot be read also falls through to the copy.
		if (path != null && new File(path).canRead())
			return path;

		return copyToUploads(context, uri);
	}

	/**
	 * Copies in 8 KB chunks to a timestamped file in the same uploads folder that
	 * FragmentTakePhoto uses. Returns null when the stream cannot be opened or the copy fails.
	 */
	private static String copyToUploads(Context context, Uri uri) {
		File dir = new File(Constants.DIRECTORY_IMAGES + "/cache/uploads/");
		dir.mkdirs();
		File out = new File(dir, "gallery_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			os = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				os.write(buffer, 0, n);
			return out.getAbsolutePath();
		} catch (Exception e) {
			return null;
		} finally {
			// Both streams are closed before the returned path reaches the caller, and close
			// errors are ignored.
			try {
				if (in != null)
					in.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
				// DO NOTHING
			}
		}
	}
}
