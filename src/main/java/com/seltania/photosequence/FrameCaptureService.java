package com.seltania.photosequence;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.seltania.camera.CameraManager;
import com.seltania.utils.AppLog;

/**
 * Runs one capture sequence per intent on the IntentService worker thread; queued intents are
 * handled one at a time, so sequences never overlap within this service.
 */
public class FrameCaptureService extends IntentService {
	private static final String TAG = "FrameCaptureService";

	private CameraManager camera = null;
	private boolean running = false;
	private int skuVersion = 0;

	public FrameCaptureService() {
		super("FrameCaptureService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AppLog.isDebug()) {
			Toast.makeText(this, "service starting", Toast.LENGTH_SHORT).show();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (AppLog.isDebug()) {
			Toast.makeText(this, "service destroyed", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Sequence capture is done entirely here. This function only
		// returns when all frames have been captured.
		camera = CameraManager.getInstance((Handler) null);
		if (camera == null) {
			AppLog.error(TAG, "Invalid camera manager in FrameCaptureService");
			return;
		}

		// Read the SKU from the intent.
		skuVersion = intent.getIntExtra("psVersion", 0);
		// Only SKUs 0 to 2 are known; an unknown value is logged but capture still goes ahead.
		switch(skuVersion) {
		case 0:
		case 1:
		case 2:
			break;

		default:
			AppLog.error(TAG, "Unknown sku " + skuVersion);
			break;
		}
		
		// Set up our notification to tell the user we are running and showing our current status (image x of y)
		NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_stat_notify_camera_white_48, 
				getString(R.string.running_notification_ticker_txt), System.currentTimeMillis());
		Intent launchIntent = new Intent(this, PhotoSequence.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 
				0, launchIntent, 0);
		notification.setLatestEventInfo(this, getString(R.string.running_notification_title), 
				getString(R.string.running_notification_txt, 1, 1), contentIntent);
		// Promotes the service to foreground for the whole capture; notification id 1 is reused
		// below so each update replaces this same entry.
		startForeground(1, notification);
		
		// If the camera is already capturing, this intent does nothing and returns, leaving the
		// notification to be removed when the service stops.
		if (!camera.isCapturing()) {
			camera.startCapture();
			int totalFrames = camera.getFrameCount();
			// With a frame count of zero no frame is taken, and start and stop still run as a
			// pair.
			for (int i = 0; i < totalFrames; i++) {
				// Take an image in each frame in turn.
				camera.captureFrame(i, totalFrames);
				AppLog.debug(TAG, "Updating notification to " + (i + 1) + "/" + totalFrames);
				// Shows the frames taken so far, so five frames display 1/5 through 5/5.
				notification.setLatestEventInfo(this, getString(R.string.running_notification_title), 
						getString(R.string.running_notification_txt, i + 1, totalFrames), contentIntent);
				mNM.notify(1, notification);
			}
			camera.stopCapture();
		}
	}
}
