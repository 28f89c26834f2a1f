/*
 * Sensor callbacks update PhotoSequence.deviceOrientation, adding the display's own rotation to
 * the device angle. Unknown readings leave the field as it was.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.OrientationEventListener;

/**
 * Combines the device angle with the screen rotation into deviceOrientation, snapped to a right
 * angle.
 */
final class PhotoOrientationListener extends OrientationEventListener {
	private PhotoSequence sequence = null;

	public PhotoOrientationListener(PhotoSequence sequence, Context context) {
		super(context);
		this.sequence = sequence;
	}

	public final void onOrientationChanged(int orientation) {
		// We silence calculation of orientation angle when we cannot detect it
		if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
			// Until the screen rotation is added below, the field briefly holds the sensor-only
			// angle.
			sequence.deviceOrientation = PhotoSequence.roundToRightAngle(orientation);

			int screenOrientation = 0;
			// If detection throws, screenOrientation stays 0 and the sensor angle is used alone.
			try {
				// Above API 7, getRotation returns a constant from 0 to 3, so ROTATION_270 (3)
				// gives 270 degrees.
				if (Build.VERSION.SDK_INT > 7) {
					screenOrientation = sequence.getWindowManager().getDefaultDisplay().getRotation() * 90;
				} else {
					try {
						int configOrientation = sequence.getResources().getConfiguration().orientation;
						screenOrientation = 0;
						// Older devices report only portrait or landscape, so landscape counts as
						// 90 and any other configuration as 0.
						switch (configOrientation) {
							case Configuration.ORIENTATION_LANDSCAPE:
								screenOrientation = 90;
								break;
						}
					} catch (Exception e) {
						sequence.logError("PhotoSequence", "Unable to detect activity orientation.");
					}
				}
			} catch (Exception e) {
				sequence.logError("PhotoSequence", "Error while ajusting orientation based on screen");
			}
			// The sum can pass 360, for example 270 plus 270 gives 540, before it is snapped
			// again.
			sequence.deviceOrientation += screenOrientation;
			sequence.deviceOrientation = PhotoSequence.roundToRightAngle(sequence.deviceOrientation);
		}
	}
}
