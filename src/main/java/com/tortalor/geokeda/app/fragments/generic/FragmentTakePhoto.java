/*
 * Lets a fragment obtain a photo file. showChoosePhotoDialog records the slot in tagPhoto and
 * starts the camera or a gallery picker. onActivityResult turns the reply into a file path and, in
 * crop mode, hands it to startCrop, whose own result comes back through onActivityResult again.
 * The paths the camera and the crop must write are kept in fields and in the saved state, because
 * the host activity can be recreated while the other app is in front. Subclasses read imagePath
 * and tagPhoto after calling super.onActivityResult.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.persistence.FileUtils;
import com.tortalor.geokeda.common.Constants;
import com.tortalor.geokeda.common.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Selector de fotos de la app: camara (peticion 100) o galeria (peticion 200). Tras un resultado
 * correcto deja la ruta del fichero en imagePath, dentro de super.onActivityResult. En modo
 * recorte (setCropImageMode) la foto elegida se recorta antes: peticion 300 tras la camara y 400
 * tras la galeria, y imagePath es entonces el fichero recortado.
 */
public abstract class FragmentTakePhoto extends FragmentRequestClient {

	protected static final int REQUEST_CAMERA = 100;
	protected static final int REQUEST_GALLERY = 200;
	protected static final int REQUEST_CROP_CAMERA = 300;
	protected static final int REQUEST_CROP_GALLERY = 400;

	private static final int NO_CROP = -1;
	/**
	 * Side length asked of the system crop activity, and the target size when decoding for the
	 * local fallback.
	 */
	private static final int CROP_SIZE_PX = 512;

	/** Ruta de la foto elegida o hecha; solo se asigna con RESULT_OK. */
	protected String imagePath;
	/** Hueco o uso de la foto que se esta eligiendo. */
	protected int tagPhoto;

	/** Fichero que la camara debe escribir. */
	private String pendingCameraPath;
	/** Fichero que el recorte debe escribir. */
	private String pendingCropPath;
	/** NO_CROP sin recorte; 0 recorte cuadrado. */
	private int cropMode = NO_CROP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending paths and the mode, so a result that arrives after recreation still
		// finds its file.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("takephoto_imagePath");
			pendingCameraPath = savedInstanceState.getString("takephoto_cameraPath");
			pendingCropPath = savedInstanceState.getString("takephoto_cropPath");
			tagPhoto = savedInstanceState.getInt("takephoto_tag");
			cropMode = savedInstanceState.getInt("takephoto_cropMode", NO_CROP);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("takephoto_imagePath", imagePath);
		outState.putString("takephoto_cameraPath", pendingCameraPath);
		outState.putString("takephoto_cropPath", pendingCropPath);
		outState.putInt("takephoto_tag", tagPhoto);
		outState.putInt("takephoto_cropMode", cropMode);
	}

	public int getTagPhoto() {
		return tagPhoto;
	}

	protected void setCropImageMode(int mode) {
		cropMode = mode;
	}

	/**
	 * Pregunta entre galeria y camara para la foto del tag indicado.
	 */
	protected void showChoosePhotoDialog(int tag) {
		tagPhoto = tag;
		AlertDialog.Builder alertPhoto = new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.take_photo_title))
				.setPositiveButton(getResources().getString(R.string.select_photo_galery),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Utils.hideSoftKeyboard(getActivity());
								onImageFromGallery();
								dialog.cancel();
							}
						})
				.setNegativeButton(getResources().getString(R.string.select_photo_reel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Utils.hideSoftKeyboard(getActivity());
								onCaptureImage();
								dialog.cancel();
							}
						});
		alertPhoto.setCancelable(true);
		alertPhoto.show();
	}

	protected void onCaptureImage() {
		// The camera writes to a file chosen here and returns no path, so the path is remembered
		// before launching.
		File file = newUploadFile("camera_");
		pendingCameraPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(file));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	protected void onImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;

		String path = null;
		switch (requestCode) {
			case REQUEST_CAMERA:
				// A missing or zero-length file means the camera saved no picture, so nothing is
				// set.
				if (pendingCameraPath != null && new File(pendingCameraPath).length() > 0)
					path = pendingCameraPath;
				break;
			case REQUEST_GALLERY:
				// FileUtils.getPath turns the reply's Uri into a readable local path, which may be
				// a copy.
				if (data != null && getActivity() != null)
					path = FileUtils.getPath(getActivity(), data.getData());
				break;
			case REQUEST_CROP_CAMERA:
			case REQUEST_CROP_GALLERY:
				// Crop results set imagePath directly and never go through cropping again, which
				// ends the chain started in startCrop.
				if (pendingCropPath != null && new File(pendingCropPath).length() > 0)
					imagePath = pendingCropPath;
				return;
			default:
				return;
		}
		if (path == null)
			return;

		if (cropMode == NO_CROP) {
			imagePath = path;
		} else {
			// The crop request code records the source, camera or gallery, for the crop result.
			startCrop(path, requestCode == REQUEST_CAMERA ? REQUEST_CROP_CAMERA : REQUEST_CROP_GALLERY);
		}
	}

	/**
	 * Recorte cuadrado: con la actividad de recorte del sistema si existe; si no, se recorta aqui
	 * el centro de la imagen y se entrega el mismo resultado.
	 */
	private void startCrop(String path, int requestCode) {
		File out = newUploadFile("crop_");
		pendingCropPath = out.getAbsolutePath();

		// The crop intent reads the source through a file Uri and writes to the pendingCropPath
		// file, asking for a square of CROP_SIZE_PX.
		Intent crop = new Intent("com.android.camera.action.CROP");
		crop.setDataAndType(FileUtils.getUri(new File(path)), "image/*");
		crop.putExtra("crop", "true");
		crop.putExtra("aspectX", 1);
		crop.putExtra("aspectY", 1);
		crop.putExtra("outputX", CROP_SIZE_PX);
		crop.putExtra("outputY", CROP_SIZE_PX);
		crop.putExtra("return-data", false);
		crop.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(out));

		if (crop.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivityForResult(crop, requestCode);
		} else {
			Bitmap src = decodeFile(new File(path), CROP_SIZE_PX);
			// A source that cannot be decoded ends the flow silently, and imagePath stays
			// unchanged.
			if (src == null)
				return;
			// Takes the centred square of the smaller side. A 1200x800 bitmap gives side 800 and a
			// crop starting at x 200, y 0; the square is not scaled further.
			int side = Math.min(src.getWidth(), src.getHeight());
			Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
					(src.getHeight() - side) / 2, side, side);
			// A write failure returns before the result is delivered, so imagePath is not changed.
			try {
				FileOutputStream os = new FileOutputStream(out);
				square.compress(Bitmap.CompressFormat.JPEG, 90, os);
				os.close();
			} catch (Exception e) {
				return;
			}
			// Delivers the result as if the crop activity had answered, which makes
			// onActivityResult set imagePath to the new file.
			onActivityResult(requestCode, Activity.RESULT_OK, null);
		}
	}

	private File newUploadFile(String prefix) {
		File dir = new File(Constants.DIRECTORY_IMAGES + "/cache/uploads/");
		// Creates the uploads folder if needed. Names are unique per millisecond, and the prefix
		// tells camera and crop files apart.
		dir.mkdirs();
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Bitmap reducido por potencias de 2 hasta quedar cerca de requiredSizePx en su lado menor.
	 * Devuelve null si el fichero no es una imagen.
	 */
	protected Bitmap decodeFile(File f, int requiredSizePx) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
		// The first pass reads only the size; a zero size means the decoder could not read the
		// file.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;

		int scale = 1;
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		// Halves while both halves stay at or above the target. For 4000x3000 with 512 this gives
		// 2000x1500, then 1000x750, and stops, so inSampleSize is 4. A target of 0 or less keeps
		// scale 1.
		while (requiredSizePx > 0 && width / 2 >= requiredSizePx && height / 2 >= requiredSizePx) {
			width /= 2;
			height /= 2;
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
	}
}
