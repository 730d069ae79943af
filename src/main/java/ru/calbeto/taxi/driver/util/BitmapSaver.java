/*
 * Static helpers for photos. save writes a JPEG to a path, creating missing parent folders. The
 * camera and gallery helpers build intents and start them for a result from an Activity or a
 * Fragment. The size helpers choose a limit from a specific value, a general value or the 800 by
 * 600 defaults. Many public methods only forward to one of these, so changing the target changes
 * all of its aliases.
 */
package ru.calbeto.taxi.driver.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Снимки: запись Bitmap в файл, съёмка камерой и выбор из галереи, размеры кадра.
 */
public final class BitmapSaver {

	public static final int DEFAULT_WIDTH = 800;
	public static final int DEFAULT_HEIGHT = 600;

	/**
	 * Пишет bitmap в файл path в JPEG (качество 90), заменяя прежний. recycle освобождает bitmap
	 * после записи.
	 */
	public static boolean save(Bitmap bitmap, String path, boolean recycle) {
		// A null bitmap returns false before any file is touched and is never recycled.
		if (bitmap == null)
			return false;
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			// If the folders cannot be created, opening the stream throws and the method returns
			// false.
			if (parent != null && !parent.exists())
				parent.mkdirs();
			out = new FileOutputStream(file);
			// true is returned whatever compress reports, so it means only that no exception was
			// thrown.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return true;
		} catch (Exception e) {
			AppLog.logErrorException("Ошибка сохранения изображения " + path, e);
			return false;
		} finally {
			// Closing happens in finally on both paths; a close error is swallowed and does not
			// change the result.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
			// Recycling also happens after a failed write, so with recycle true the caller must
			// not use the bitmap again, whatever the result.
			if (recycle)
				bitmap.recycle();
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
		return save(bitmap, path, recycle);
	}

	/** Угол поворота в градусах по значению EXIF Orientation. */
	public static int exifOrientationToDegrees(int orientation) {
		// Mirrored orientations, transverse orientations and unknown values all map to 0.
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
	}

	public static int exifRotation(int orientation) {
		return exifOrientationToDegrees(orientation);
	}

	public static int rotationDegrees(int orientation) {
		return exifOrientationToDegrees(orientation);
	}

	private static Intent cameraIntent() {
		// Every camera start uses the same shared file, so any earlier photo there is deleted
		// first.
		File photo = new File(FileUtils.cameraPhotoPath);
		File parent = photo.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		if (photo.exists())
			photo.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT tells the camera app to write the full-size image to this file instead of
		// returning a small preview.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		return intent;
	}

	private static Intent galleryIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Запускает камеру; снимок ляжет в FileUtils.cameraPhotoPath, результат придёт в
	 * onActivityResult с кодом requestCode.
	 */
	public static void openCamera(Activity activity, int requestCode, Context context) {
		activity.startActivityForResult(cameraIntent(), requestCode);
	}

	public static void startCameraCapture(Fragment fragment, int requestCode, Context context) {
		fragment.startActivityForResult(cameraIntent(), requestCode);
	}

	public static void takeFromCamera(Fragment fragment, int requestCode, Context context) {
		startCameraCapture(fragment, requestCode, context);
	}

	public static void openGallery(Activity activity, int requestCode) {
		activity.startActivityForResult(galleryIntent(), requestCode);
	}

	public static void startGalleryPick(Fragment fragment, int requestCode) {
		fragment.startActivityForResult(galleryIntent(), requestCode);
	}

	public static void pickFromGallery(Fragment fragment, int requestCode) {
		startGalleryPick(fragment, requestCode);
	}

	/** Размер: specific, если задан, иначе general, иначе fallback. */
	private static int pick(int general, int specific, int fallback) {
		// Zero and negative values count as unset: pick(1024, 0, 800) gives 1024, pick(1024, 640,
		// 800) gives 640, and pick(0, -5, 800) falls back to 800.
		if (specific > 0)
			return specific;
		if (general > 0)
			return general;
		return fallback;
	}

	public static int getMaxWidth(int general, int specific) {
		return pick(general, specific, DEFAULT_WIDTH);
	}

	public static int getMaxHeight(int general, int specific) {
		return pick(general, specific, DEFAULT_HEIGHT);
	}

	public static int maxWidth(int general, int specific) {
		return getMaxWidth(general, specific);
	}

	public static int maxHeight(int general, int specific) {
		return getMaxHeight(general, specific);
	}

	public static int getTargetWidth(int general, int specific) {
		return getMaxWidth(general, specific);
	}

	public static int getTargetHeight(int general, int specific) {
		return getMaxHeight(general, specific);
	}

	public static int previewWidth(int general, int specific) {
		return getMaxWidth(general, specific);
	}

	public static int previewHeight(int general, int specific) {
		return getMaxHeight(general, specific);
	}
}
