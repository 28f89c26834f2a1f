/*
 * Runs the pro edition's capture screen under Robolectric and plays the user's part: it creates
 * the preview surface, presses and releases the shutter through touch events, and feeds preview
 * frames through the shadow camera. The camera works on its own thread, so every wait goes through
 * await, which runs the main looper until a condition holds. Storage state, camera info and
 * preferences are set before the activity is built, because the screen reads them while it starts.
 * tearDown pauses the screen and waits for the camera singleton to clear, so each test opens a new
 * camera.
 */
package com.seltania.photosequence;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltania.camera.CameraManager;
import com.seltania.camera.CameraTestAccess;
import com.seltania.photosequencepro.PhotoSequencePro;
import com.seltania.utils.DebugLog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

/** The capture screen, driven as a user would, with Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSequenceTest {
    private ActivityController<PhotoSequencePro> controller;
    /**
     * Typed as PhotoSequence because the fields the tests read belong to it; the activity built is
     * the PhotoSequencePro subclass.
     */
    private PhotoSequence screen;

    @Before
    public void setUp() {
        host();
    }

    // A phone with a back camera and mounted storage; the start runs on it too.
    public static void host() {
        // Robolectric gives android.os.Build an instance field that onCreate's debug-only build
        // dump cannot read, so the screen runs with debug logging off.
        DebugLog.init(false, true, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every block count is set to 100000, so the storage check finds free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Pausing is what releases the camera; a screen that never got a camera manager is left
        // alone.
        if (screen != null && screen.cameraManager != null) controller.pause();
        // Without this wait, the next test's camera thread could meet the old singleton.
        CameraTestAccess.awaitReleased();
    }

    /** Runs the main looper until done holds: the camera thread's messages arrive meanwhile. */
    static void await(BooleanSupplier done) {
        // At most 5000 rounds of one millisecond, about five seconds, plus the looper's own work;
        // done is checked again before each sleep, so a condition met during idle costs no wait.
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) try { Thread.sleep(1); } catch (InterruptedException e) { }
        }
        // Times out with an assertion instead of hanging the run.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The window creates the preview surface that onResume added. */
    private void createSurface() {
        // Robolectric's surface holder does not fire its callbacks by itself, so the test calls
        // surfaceCreated on each registered callback and then reports a 640x480 surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(screen.previewView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, 640, 480);
    }

    private void start() {
        controller = Robolectric.buildActivity(PhotoSequencePro.class).setup();
        screen = controller.get();
        createSurface();
        // The camera opens off the main thread, so the looper is run until the screen reports it
        // ready.
        await(() -> screen.cameraReady);
    }

    private Camera camera() {
        // The Camera object is package-private inside the manager, so it is reached through
        // CameraTestAccess.
        return CameraTestAccess.camera(screen.cameraManager);
    }

    private void touch(int action, float x) {
        // The coordinates are local to the shutter button, so x = 1 lands just inside its left
        // edge and x = -50 lands outside it.
        screen.shutterButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
    }

    /** Shutter down, until the camera thread has started capturing. */
    private void pressShutter() {
        touch(MotionEvent.ACTION_DOWN, 1);
        // The progress_bar layout turning visible is taken as the sign that the camera thread has
        // started capturing.
        await(() -> screen.findViewById(ViewIds.progress_bar).getVisibility() == View.VISIBLE);
    }

    /** n preview frames of one red colour (NV21). */
    private void frames(int n) {
        // These are the same bytes as the right, red half of PhotoNativeTest's frame.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 76);
        for (int i = 640 * 480; i < frame.length; i += 2) { frame[i] = (byte) 255; frame[i + 1] = (byte) 85; }
        // Each call delivers the frame to whatever preview callback the screen's camera
        // registered.
        for (int i = 0; i < n; i++) shadowOf(camera()).invokePreviewCallback(frame);
    }

    private File sequenceFolder() {
        // The camera folder is expected to hold at most one sequence folder; null covers none and
        // also more than one.
        File[] dirs = PhotoSequence.getCameraDir().listFiles(File::isDirectory);
        return dirs.length == 1 ? dirs[0] : null;
    }

    private static String title(Dialog d) {
        // Dialogs that are not AlertDialogs give an empty title, so a comparison with a real title
        // fails without a cast error.
        return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getTitle()) : "";
    }

    /** The capture strip's bar: the one view that the progress_bar layout holds. */
    private ProgressBar strip() {
        ViewGroup layout = screen.findViewById(ViewIds.progress_bar);
        // Asserting exactly one child catches a second bar stacked in the strip.
        assertEquals(1, layout.getChildCount());
        return (ProgressBar) layout.getChildAt(0);
    }

    /** Checks that the drawn bar is filled from its left as far as its progress goes. */
    private static void assertFilledAsFarAsProgress(ProgressBar bar) {
        Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        int y = shot.getHeight() / 2, filled = 0;
        while (filled < shot.getWidth() && shot.getPixel(filled, y) == shot.getPixel(0, y)) filled++;
        // Integer division with a tolerance of one pixel: a bar 200 pixels wide at 12 of 100 must
        // show 24 filled pixels, give or take one.
        assertEquals(bar.getWidth() * bar.getProgress() / bar.getMax(), filled, 1);
    }

    /** Lets the settings panel's slide end. */
    private static void settle() {
        // Advancing the looper's clock by a second lets the panel's delayed animation steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void openingShowsThePreview() {
        start();
        await(() -> shadowOf(camera()).isPreviewing());
        assertSame(screen.surfaceHolder, shadowOf(camera()).getPreviewDisplay());
        assertEquals(View.GONE, screen.findViewById(ViewIds.previewPlaceholder).getVisibility());
        // The .nomedia file keeps Android's media scanner out of the camera folder.
        assertTrue(new File(PhotoSequence.getCameraDir(), ".nomedia").exists());
    }

    @Test
    public void holdingTheShutterSavesASequenceAndOpensIt() throws Exception {
        // Written before start, so the screen reads a shutter speed of 100 and the Chime sound as
        // it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("shutterspeed", "100").putString("shuttersound", "Chime").commit();
        start();
        // Reporting an orientation of 90 degrees is what later shows up as ORIENTATION_ROTATE_90
        // in the EXIF data of the last frame and both of its thumbnails.
        new PhotoOrientationListener(screen, screen).onOrientationChanged(90);
        pressShutter();
        frames(13);     // the first frame only primes the shutter speed's step
        await(() -> shadowOf(screen.soundPool).wasResourcePlayed(R.raw.shutter_chime));
        assertEquals(12, strip().getProgress());
        assertFilledAsFarAsProgress(strip());
        touch(MotionEvent.ACTION_UP, 1);
        await(() -> screen.savingDialog != null);
        // The dialog's maximum equals the 12 frames counted on the strip.
        assertEquals(12, screen.savingDialog.getMax());
        // A started activity means saving has finished and the viewer has been opened.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // the saving dialog's bar stands at the last frame saved
        assertEquals(11, screen.savingDialog.getProgress());
        assertFilledAsFarAsProgress(screen.savingDialog.findViewById(android.R.id.progress));

        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(SequenceViewFrames.class.getName(), viewer.getComponent().getClassName());
        // The viewer's session_name extra leads back to the sequence folder on disk.
        File dir = new File(PhotoSequence.getSequenceFilePath(viewer.getStringExtra("session_name")));
        assertEquals(13, dir.list().length);    // 12 frames and the thumbnails folder
        for (String name : new String[] { "PS011.jpg", "thumbnails/PS011.jpg", "thumbnails/PS011_m.jpg" })
            assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                    new ExifInterface(new File(dir, name).getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void aCaptureWithoutFramesShowsTheHintAndLeavesNoFolder() {
        start();
        pressShutter();
        touch(MotionEvent.ACTION_UP, 1);
        // A press with no frames must leave no folder; the test waits until none is left and then
        // looks for the long-press hint among all dialogs shown.
        await(() -> sequenceFolder() == null);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> title(d).equals(screen.getString(StringIds.long_press_title))));
    }

    @Test
    public void slidingOffTheShutterDiscardsTheSequence() {
        start();
        pressShutter();
        frames(5);
        // Moving to x = -50, left of the button, before lifting counts as sliding off.
        touch(MotionEvent.ACTION_MOVE, -50);
        touch(MotionEvent.ACTION_UP, -50);
        await(() -> sequenceFolder() == null);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // The saving dialog may never be created, so null passes as well as a dialog that is not
        // showing.
        assertFalse(screen.savingDialog != null && screen.savingDialog.isShowing());
    }

    @Test
    public void abortingTheSaveDiscardsTheRest() {
        start();
        pressShutter();
        frames(60);
        touch(MotionEvent.ACTION_UP, 1);
        // The negative button is pressed while the dialog is still showing, during the save of the
        // 60 frames.
        await(() -> screen.savingDialog != null && screen.savingDialog.isShowing());
        screen.savingDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> sequenceFolder() == null);
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void settingsListAppliesAndSavesTheChosenValues() {
        // saved settings that lack the shutter sound keep that option's default
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putFloat("AppVersion", 1.0f).putString("shutterspeed", "100").commit();
        start();
        screen.findViewById(ViewIds.settings_button).performClick();
        settle();
        ListView list = screen.settingsList;
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh; the rows are joined as
            // name=value; for one comparison.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(ViewIds.optionName)).getText()).append('=')
                .append(((TextView) row.findViewById(ViewIds.optionValue)).getText()).append(';');
        }
        assertEquals("Colour effect=" + screen.getString(StringIds.notSupported)
                + ";Flash mode=auto;Preview size=640x480;Shutter speed=100;Shutter sound=Click;", rows.toString());

        // flash: on
        list.performItemClick(null, 1, 1);
        // The first click on row 1 opens the flash values and the second picks the one at position
        // 1, which the test expects to be on; the list must then be back to the options adapter.
        list.performItemClick(null, 1, 1);
        await(() -> "on".equals(camera().getParameters().getFlashMode()));
        assertTrue(list.getAdapter() instanceof SequenceItemAdapter);

        // shutter sound: Beep, then close the panel
        list.performItemClick(null, 4, 4);
        // Row 4 is the shutter sound, and the value at position 1 is expected to be Beep; the
        // preference is read only after the panel closes.
        list.performItemClick(null, 1, 1);
        screen.findViewById(ViewIds.close_settings_button).performClick();
        settle();
        assertEquals("Beep", screen.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)
                .getString("shuttersound", null));

        // preview size: 320x240 restarts the preview at that size
        screen.findViewById(ViewIds.settings_button).performClick();
        settle();
        list.performItemClick(null, 2, 2);
        // Row 2 is the preview size, and its first value is expected to be 320x240.
        list.performItemClick(null, 0, 0);
        // The restart happens on the camera thread, so the test waits for both the new width and a
        // running preview.
        await(() -> camera().getParameters().getPreviewSize().width == 320 && shadowOf(camera()).isPreviewing());
        assertSame(screen.surfaceHolder, shadowOf(camera()).getPreviewDisplay());
    }

    @Test
    public void galleryButtonOpensTheProGallery() {
        start();
        screen.findViewById(ViewIds.gallery_button).performClick();
        // Named in full because com.seltania.photosequence has a SequenceGallery of its own.
        assertEquals(com.seltania.photosequencepro.SequenceGallery.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingOrFullStorageShowsItsDialogInsteadOfCapturing() {
        // Set before start, so the screen finds no card as it opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(screen.getString(StringIds.no_sdcard_title), title(ShadowDialog.getLatestDialog()));
        touch(MotionEvent.ACTION_DOWN, 1);
        // With no storage, pressing the shutter shows the no-space dialog instead of starting a
        // capture.
        assertEquals(screen.getString(StringIds.no_space_title), title(ShadowDialog.getLatestDialog()));
        assertNull(sequenceFolder());
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            // Every open fails, as it does when another app holds the camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aCameraThatFailsToOpenShowsTheError() {
        // The screen is built here rather than through start(), since start() waits for the camera
        // to become ready.
        controller = Robolectric.buildActivity(PhotoSequencePro.class).setup();
        screen = controller.get();
        createSurface();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(StringIds.cameraUnavailable),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensIt() throws InterruptedException {
        start();
        Camera first = camera();
        CameraManager firstManager = screen.cameraManager;
        controller.pause();
        // After the wait, the first camera must be released.
        CameraTestAccess.awaitReleased();
        assertTrue(shadowOf(first).isReleased());

        controller.resume();
        createSurface();
        await(() -> screen.cameraReady);
        // Resuming builds a new CameraManager rather than reusing the released one.
        assertNotSame(firstManager, screen.cameraManager);
        await(() -> shadowOf(camera()).isPreviewing());
        // the new preview surface stands in place of the old one
        ViewGroup preview = screen.findViewById(ViewIds.preview_frame);
        // The preview frame must hold only the new surface view, not the old one as well.
        assertEquals(1, preview.getChildCount());
        assertSame(screen.previewView, preview.getChildAt(0));

        // the strip holds one bar, which counts the new capture
        pressShutter();
        frames(30);
        // The progress only has to move; the check below ties the drawn fill to it.
        await(() -> strip().getProgress() > 0);
        assertFilledAsFarAsProgress(strip());
    }
}
