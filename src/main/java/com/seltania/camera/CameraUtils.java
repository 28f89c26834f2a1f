package com.seltania.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

import com.seltania.utils.DebugLog;

/**
 * CameraUtils: easy queries of the camera's abilities, buffer sizes
 * and the EXIF data of the saved frames.
 */
public final class CameraUtils {
	private static final String TAG = "CameraUtils";

	public CameraUtils() {
	}

	/* true where the API knows several cameras (API level 9 and above) */
	public static boolean hasGetNumberOfCameras() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static int getNumberOfCameras() {
		// Before API level 9 the count cannot be asked, so one camera is assumed.
		return hasGetNumberOfCameras() ? Camera.getNumberOfCameras() : 1;
	}

	/* The id of the first back-facing camera, or 0 when none says so. */
	public static int findBackCamera() {
		if (hasGetNumberOfCameras()) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// One CameraInfo is reused and overwritten for each id.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return i;
			}
		}
		// Also reached before API level 9, when no camera was looked at.
		return 0;
	}

	/* true where the NV21 image format can be asked for (API level 8 and above) */
	public static boolean isImageFormatAvailable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static int getImageBufferSize(int width, int height, int format) {
		// Example: a 640x480 NV21 frame at 12 bits per pixel gives 640*480*12/8 = 460800 bytes. An
		// unknown format gives -1 bits per pixel and so a negative size.
		return width * height * ImageFormat.getBitsPerPixel(format) / 8;
	}

	/* Writes the software tag and the orientation that a rotation of 0, 90, 180 or 270 degrees gives. */
	public static void writeExifWithRotation(String path, String software, int degrees) {
		// Any other rotation, including negative ones or 360, keeps the normal orientation.
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		if (degrees == 90) orientation = ExifInterface.ORIENTATION_ROTATE_90;
		else if (degrees == 180) orientation = ExifInterface.ORIENTATION_ROTATE_180;
		else if (degrees == 270) orientation = ExifInterface.ORIENTATION_ROTATE_270;
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_SOFTWARE, software);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
			// The attributes set above reach the file only here.
			exif.saveAttributes();
		} catch (IOException e) {
			// Failing to read or save the file is only logged; the caller is not told.
			DebugLog.error(TAG, "Unable to write exif data of " + path);
		}
	}

	/**
	 * Like writeExifWithRotation, but the orientation tag is left as it is.
	 */
	public static void writeExifTags(String path, String software) {
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_SOFTWARE, software);
			exif.saveAttributes();
		} catch (IOException e) {
			DebugLog.error(TAG, "Unable to write exif data of " + path);
		}
	}
}
