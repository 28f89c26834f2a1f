/*
 * Drives CameraManager's capture with synthetic NV21 preview frames under Robolectric, then checks
 * what lands on disk and in the handler's messages. setUp registers a back camera, opens it
 * through the singleton, sets the shutter speed and starts capturing into a temporary folder. Each
 * test then feeds frames by calling onPreviewFrame directly. tearDown releases the camera thread
 * and waits for the singleton to clear, so that the next test gets a fresh manager.
 */
package com.seltania.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The native frame library's rules, through CameraManager's capture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoNativeTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private final List<Message> messages = new ArrayList<Message>();
	private CameraManager manager;
	private File dir, thumbs;

	@Before
	public void setUp() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is registered as a back camera, so openCamera has a camera to find.
		ShadowCamera.addCameraInfo(0, info);
		// Message.obtain(m) copies each message because the looper recycles the original once
		// handleMessage returns; a stored reference would otherwise change under the test.
		manager = CameraManager.getInstance(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) { messages.add(Message.obtain(m)); }
		});
		manager.openCamera();
		manager.setCameraParameter(new CameraOption("", "shutterspeed", "100", null, 0));
		dir = tmp.newFolder("seq");
		thumbs = tmp.newFolder("seq", "thumbnails");
		// startCapturing must report true here, or no frame fed by the tests would be kept.
		assertTrue(CameraManager.startCapturing(manager, new OutputFile(180, "seq", dir, thumbs, "Test")));
	}

	@After
	public void tearDown() throws InterruptedException {
		manager.requestRelease();
		// Waits for CameraManager's instance to drop, so that the next setUp's getInstance builds
		// a new manager.
		CameraTestAccess.awaitReleased();
	}

	/** A 640x480 NV21 frame: blue left half, red right half. */
	private static byte[] frame() {
		// NV21 is the 640x480 luma plane followed by interleaved V and U bytes at quarter
		// resolution: 307200 + 153600 = 460800 bytes.
		byte[] f = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++) {
			Arrays.fill(f, y * 640, y * 640 + 320, (byte) 29);
			Arrays.fill(f, y * 640 + 320, y * 640 + 640, (byte) 76);
		}
		for (int i = 640 * 480; i < f.length; i += 2) {
			// Each chroma row holds 320 V/U pairs in 640 bytes, so the first 320 bytes of a row
			// cover the left half of the picture.
			boolean left = (i - 640 * 480) % 640 < 320;
			f[i] = (byte) (left ? 107 : 255);		// V
			f[i + 1] = (byte) (left ? 255 : 85);	// U
		}
		return f;
	}

	private Message last(int what) {
		// Runs the messages that the camera thread posted to the main looper, then searches newest
		// first; returns null when no message has that what.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = messages.size() - 1; i >= 0; i--) if (messages.get(i).what == what) return messages.get(i);
		return null;
	}

	private static int[] size(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the header is read, so the width and height come back without decoding any pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		return new int[] { o.outWidth, o.outHeight };
	}

	@Test
	public void keepsFramesUntilFullThenSavesEachWithItsThumbnails() {
		Camera camera = CameraTestAccess.camera(manager);
		byte[] f = frame();
		manager.onPreviewFrame(f, camera);	// primes the shutter speed's step
		for (int i = 0; i < 99; i++) manager.onPreviewFrame(f, camera);
		// result 0: each kept frame lets capturing go on
		assertTrue(manager.capturing);
		assertEquals(99, manager.getNumberOfImagesAllocated());
		// result 1: the frame that fills the last place stops the capture, which saves all
		manager.onPreviewFrame(f, camera);
		assertFalse(manager.capturing);
		assertEquals(manager.getMaxNumberOfImagesAllocatable(), manager.getNumberOfImagesSaved());
		Message done = last(16);
		assertEquals(100, done.arg1);
		assertEquals("seq", done.obj);

		assertArrayEquals(new int[] { 640, 480 }, size(new File(dir, "PS099.jpg")));
		assertArrayEquals(new int[] { 160, 120 }, size(new File(thumbs, "PS099.jpg")));	// scale 4 with no screen size
		// The micro thumbnail is a sixteenth of the frame on each side: 640 / 16 = 40 and 480 / 16
		// = 30.
		assertArrayEquals(new int[] { 40, 30 }, size(new File(thumbs, "PS099_m.jpg")));
		Bitmap b = BitmapFactory.decodeFile(new File(dir, "PS000.jpg").getPath());
		// The sample points sit mid-row, well inside each half, and the loose thresholds allow for
		// the blur of YUV conversion and JPEG.
		int left = b.getPixel(100, 240), right = b.getPixel(540, 240);
		assertTrue(Color.blue(left) > 200 && Color.red(left) < 60);
		assertTrue(Color.red(right) > 200 && Color.blue(right) < 60);
	}

	@Test
	public void aCancelledCaptureDiscardsItsFrames() {
		Camera camera = CameraTestAccess.camera(manager);
		for (int i = 0; i < 4; i++) manager.onPreviewFrame(frame(), camera);
		manager.cancelCapture();
		CameraManager.stopCapturing(manager, false);
		assertEquals(0, manager.getNumberOfImagesSaved());
		// The first of the four frames only primes the step, so three were kept before the cancel.
		assertEquals(3, last(18).arg1);
		// The thumbnails folder made in setUp is the one entry expected to remain.
		assertEquals(0, dir.list().length - 1);	// only the thumbnails folder
		assertEquals(0, thumbs.list().length);
	}
}
