/*
 * Drives the frame viewer through Robolectric on sequences written to external storage by
 * SequenceFiles.lay, checking the gallery, dialogs, files left on disk, activities started and the
 * renderer's state. Each test opens a screen with open(), then plays user input through the
 * helpers: item clicks, taps on the GL surface and dialog buttons. idle(frames) waits for the GL
 * thread to catch up and then drains the main looper. draw() adds one onDrawFrame call between
 * those waits, so per-frame renderer work such as saving advances one step per draw. State set in
 * setUp (storage state, free space, inline AsyncTasks, the GL size limit) is changed by some tests
 * to force error paths.
 */
package com.seltania.photosequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The frame viewer driven as a user drives it, on sequences laid on disk as the capture writes
 * them. GL events run on the real GL thread; its draw calls, which never come here, are made by
 * the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlLimits.class)
public class SequenceViewFramesTest {
	/**
	 * Frame colours handed to SequenceFiles.lay; the tests expect frame n to show COLORS[n], so
	 * frame 2 reads back as BLUE in shownColor.
	 */
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA };

	/**
	 * External storage directory; saved images are looked for under
	 * data/PhotoSequencePro/SequenceFrames and saved sequences under
	 * data/PhotoSequencePro/PhotoFrames.
	 */
	private File root;
	/**
	 * Overwritten by each open(); it is kept so sequenceSaveCarriesOnAcrossRotation can recreate
	 * the last screen opened.
	 */
	private ActivityController<? extends SequenceViewFrames> controller;

	@Before
	public void setUp() {
		// Mounted storage and the free blocks registered on root below are the passing case; the
		// save-error test switches to MEDIA_REMOVED and to zero free blocks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(root, 100000, 100000, 100000);
		// With AsyncTasks run inline on the calling thread, background loading ends inside the
		// open or click that starts it, so a single idle sees its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// maxSize is a static of the shadow and outlives a test, so it is reset here after tests
		// that lower it to 16 or 32.
		ShadowGlLimits.maxSize = 2048;
	}

	/**
	 * setup() takes the activity through create, start and resume; idle() then runs the messages
	 * those steps posted before the screen is handed back.
	 */
	private SequenceViewFrames open(Class<? extends SequenceViewFrames> screen, String name) {
		controller = Robolectric.buildActivity(screen, new Intent().putExtra("session_name", name)).setup();
		idle();
		return controller.get();
	}

	private SequenceViewFrames open(String name) {
		return open(SequenceViewFrames.class, name);
	}

	// Runs the GL events queued so far, then the UI messages they sent.
	private static void idle(SequenceViewFrames frames) throws Exception {
		// The GL thread runs queued events in order, so this latch is counted down only after
		// every event queued before it has run.
		CountDownLatch done = new CountDownLatch(1);
		frames.glSurfaceView.queueEvent(done::countDown);
		// A GL thread that stays stuck for five seconds fails the test here instead of hanging it.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// GL events post UI messages, so the main looper is drained only after the GL thread has
		// finished.
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper, moving the fake clock forward for delayed
		// ones.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	// One pass of the render loop, as the GL thread makes it.
	private static void draw(SequenceViewFrames frames) throws Exception {
		// Events such as a new effect or a save job must reach the renderer before the frame that
		// uses them.
		idle(frames);
		// onDrawFrame is called on the test thread; the closing idle delivers what the frame
		// posted, such as progress, toasts and dialogs.
		frames.sequenceRenderer.onDrawFrame();
		idle();
	}

	private static void select(SequenceViewFrames frames, int position) throws Exception {
		// The view is null and the id equals the position; idle(frames) lets the GL thread load
		// the frame before shownColor reads it.
		frames.frameGallery.performItemClick(null, position, position);
		idle(frames);
	}

	private static void pickFx(SequenceViewFrames frames, int fx) throws Exception {
		frames.fxListView.performItemClick(null, fx, fx);
		// One draw lets the renderer apply the effect and report back, which is what shows the fx
		// hint.
		draw(frames);
	}

	// Taps the picture and returns the quick bar's items.
	private static List<TextView> quickBar(SequenceViewFrames frames) {
		// A down and an up at the same point and time make a tap on the surface, which opens the
		// quick bar.
		long now = SystemClock.uptimeMillis();
		frames.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		frames.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
		// The quick bar is the latest popup the application shadow has seen.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Its content is a ViewGroup whose TextView children are read in display order, so titles
		// can be compared as a list.
		ViewGroup track = (ViewGroup) popup.getContentView();
		List<TextView> items = new ArrayList<TextView>();
		for (int i = 0; i < track.getChildCount(); i++) {
			items.add((TextView) track.getChildAt(i));
		}
		return items;
	}

	private static List<String> titles(List<TextView> items) {
		List<String> titles = new ArrayList<String>();
		for (TextView item : items) {
			titles.add(item.getText().toString());
		}
		return titles;
	}

	private static void clickItem(SequenceViewFrames frames, String title) throws Exception {
		List<TextView> items = quickBar(frames);
		// indexOf gives -1 for a missing title, and get(-1) then throws, failing the test at this
		// point.
		Finger.tap(items.get(titles(items).indexOf(title)));
		idle(frames);
	}

	private static String dialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null means no dialog was shown or the latest one was dismissed, so
		// assertNull(dialogTitle()) asserts that no dialog is open.
		return dialog != null && dialog.isShowing() ? shadowOf((AlertDialog) dialog).getTitle().toString() : null;
	}

	private static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	private static int shownColor(SequenceViewFrames frames) throws Exception {
		// sourceBitmap is private to the renderer and is read by reflection.
		Field field = SequenceViewGLRenderer.class.getDeclaredField("sourceBitmap");
		field.setAccessible(true);
		Bitmap bitmap = (Bitmap) field.get(frames.sequenceRenderer);
		// The centre pixel is sampled and each channel is snapped to 0 or 255 at 128, so JPEG
		// noise is ignored: (250, 6, 3) becomes Color.RED, alpha included.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
	}

	// Whether frame n is on disk, checking that its thumbnail and micro thumbnail go with it.
	private static boolean frameExists(File dir, int n) {
		// Frame 4 is PS004.jpg, with thumbnails/PS004.jpg and thumbnails/PS004_m.jpg beside it;
		// any disagreement among the three files fails the assertions.
		String name = String.format("PS%03d", n);
		boolean full = new File(dir, name + ".jpg").exists();
		assertEquals(full, new File(dir, "thumbnails/" + name + ".jpg").exists());
		assertEquals(full, new File(dir, "thumbnails/" + name + "_m.jpg").exists());
		return full;
	}

	private static Intent nextStarted(SequenceViewFrames frames) {
		// Each call takes the next started intent off the shadow's queue, or returns null when
		// none is left.
		return shadowOf(frames).getNextStartedActivity();
	}

	@Test
	public void openingLoadsFramesAndWarnsOfSingleOrEmptySequences() throws Exception {
		SequenceFiles.lay("1000", 3, COLORS);
		SequenceViewFrames frames = open("1000");
		// Three frames on disk give three gallery items and no warning dialog.
		assertEquals(3, frames.frameGallery.getGalleryAdapter().getCount());
		assertEquals(View.VISIBLE, frames.frameGallery.getVisibility());
		assertNull(dialogTitle());

		SequenceFiles.lay("1001", 1, COLORS);
		open("1001");
		// One frame brings up a warning dialog.
		assertEquals("Single frame", dialogTitle());

		File empty = SequenceFiles.lay("1002", 0, COLORS);
		frames = open("1002");
		assertEquals("Empty sequence", dialogTitle());
		// The negative button on the empty-sequence dialog deletes the sequence folder and closes
		// the viewer.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(empty.exists());
		assertTrue(frames.isFinishing());
	}

	@Test
	public void tappingThumbnailShowsFrameAndFxListPicksEffect() throws Exception {
		SequenceFiles.lay("2000", 3, COLORS);
		SequenceViewFrames frames = open("2000");
		select(frames, 2);
		assertEquals(2, frames.selectedIndex);
		assertEquals(Color.BLUE, shownColor(frames));

		// The effect toggle is the view with id removeFrameButton; it shows the 17-effect list,
		// and the hint stays invisible until an effect is picked.
		View fxButton = frames.findViewById(ViewIds.removeFrameButton);
		Finger.tap(fxButton);
		assertEquals(View.VISIBLE, frames.fxListView.getVisibility());
		assertEquals(17, frames.fxListView.getAdapter().getCount());
		assertEquals(View.INVISIBLE, frames.fxHintView.getVisibility());

		pickFx(frames, 3);
		assertEquals(3, frames.sequenceRenderer.getCurrentFxIndex());
		assertEquals(View.VISIBLE, frames.fxHintView.getVisibility());
		// A second click hides the list as GONE.
		fxButton.performClick();
		assertEquals(View.GONE, frames.fxListView.getVisibility());
	}

	@Test
	public void effectIsRememberedForItsSequenceOnly() throws Exception {
		SequenceFiles.lay("2100", 2, COLORS);
		SequenceFiles.lay("2101", 2, COLORS);
		SequenceViewFrames frames = open("2100");
		select(frames, 0);
		pickFx(frames, 5);

		frames = open("2100");
		// After reopening the same session, one draw restores effect 5 and shows both the list and
		// the hint.
		draw(frames);
		assertEquals(5, frames.sequenceRenderer.getCurrentFxIndex());
		assertEquals(View.VISIBLE, frames.fxListView.getVisibility());
		assertEquals(View.VISIBLE, frames.fxHintView.getVisibility());

		frames = open("2101");
		idle(frames);
		// Another session starts at effect 0 with the list gone.
		assertEquals(0, frames.sequenceRenderer.getCurrentFxIndex());
		assertEquals(View.GONE, frames.fxListView.getVisibility());
		assertEquals(View.INVISIBLE, frames.fxHintView.getVisibility());
	}

	@Test
	public void tappingPictureOpensQuickBar() throws Exception {
		SequenceFiles.lay("3000", 3, COLORS);
		SequenceViewFrames frames = open("3000");
		select(frames, 1);
		// The middle frame of three is offered all five items.
		assertEquals(Arrays.asList("Save", "Share", "Delete before", "Delete", "Delete after"), titles(quickBar(frames)));
	}

	@Test
	public void quickBarOffersTheDeletesTheSelectionAllows() throws Exception {
		SequenceFiles.lay("3100", 3, COLORS);
		SequenceViewFrames frames = open("3100");
		select(frames, 0);
		// The first frame lacks "Delete before" and the last lacks "Delete after"; a single-frame
		// sequence offers only Save and Share.
		assertEquals(Arrays.asList("Save", "Share", "Delete", "Delete after"), titles(quickBar(frames)));
		select(frames, 2);
		assertEquals(Arrays.asList("Save", "Share", "Delete before", "Delete"), titles(quickBar(frames)));

		SequenceFiles.lay("3101", 1, COLORS);
		frames = open("3101");
		select(frames, 0);
		assertEquals(Arrays.asList("Save", "Share"), titles(quickBar(frames)));
	}

	@Test
	public void deleteFrameRemovesItsFilesAndShowsThePreviousFrame() throws Exception {
		File dir = SequenceFiles.lay("4000", 5, COLORS);
		SequenceViewFrames frames = open("4000");
		select(frames, 3);
		clickItem(frames, "Delete");
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Only PS003's three files are removed; PS004 keeps its name, so the files are not
		// renumbered.
		assertEquals(Arrays.asList(true, true, true, false, true),
				Arrays.asList(frameExists(dir, 0), frameExists(dir, 1), frameExists(dir, 2), frameExists(dir, 3), frameExists(dir, 4)));
		assertEquals(4, frames.frameGallery.getGalleryAdapter().getCount());
		// The selection moves back to index 2, which still shows frame 2's blue.
		assertEquals(2, frames.selectedIndex);
		assertEquals(Color.BLUE, shownColor(frames));
	}

	@Test
	public void deleteBeforeAndAfterRemoveTheFramesOnThatSide() throws Exception {
		File dir = SequenceFiles.lay("4100", 5, COLORS);
		SequenceViewFrames frames = open("4100");
		select(frames, 2);
		clickItem(frames, "Delete before");
		// Delete before at index 2 removes PS000 and PS001; frame 2 becomes index 0 and is still
		// blue.
		assertEquals(Arrays.asList(false, false, true, true, true),
				Arrays.asList(frameExists(dir, 0), frameExists(dir, 1), frameExists(dir, 2), frameExists(dir, 3), frameExists(dir, 4)));
		assertEquals(0, frames.selectedIndex);
		assertEquals(Color.BLUE, shownColor(frames));

		clickItem(frames, "Delete after");
		// Delete after at index 0 then removes PS003 and PS004, leaving one frame.
		assertEquals(Arrays.asList(true, false, false), Arrays.asList(frameExists(dir, 2), frameExists(dir, 3), frameExists(dir, 4)));
		assertEquals(1, frames.frameGallery.getGalleryAdapter().getCount());
	}

	@Test
	public void saveAndShareFrameWriteItWithItsEffect() throws Exception {
		SequenceFiles.lay("5000", 3, COLORS);
		SequenceViewFrames frames = open("5000");
		select(frames, 1);
		pickFx(frames, 3);
		// The name is session, frame index and effect name; effect 3 is named "Black and White"
		// here.
		File saved = new File(root, "data/PhotoSequencePro/SequenceFrames/5000_1_Black and White.jpg");

		clickItem(frames, "Save");
		// The renderer writes the file during a frame, so the toast and the cleared save job
		// appear only after a draw.
		draw(frames);
		Bitmap written = BitmapFactory.decodeFile(saved.getPath());
		// 64x48 is the full size of the frames laid here, so the full image was saved, not a
		// thumbnail.
		assertEquals(64, written.getWidth());
		assertEquals(48, written.getHeight());
		assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
		assertNull(frames.sequenceRenderer.getSaveJob());

		// The file is deleted first so that its existence after Share proves Share wrote it again.
		saved.delete();
		clickItem(frames, "Share");
		draw(frames);
		assertTrue(saved.exists());
		Intent chooser = nextStarted(frames);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose stream URI points at the saved file.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(saved.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void saveFrameShowsErrorDialogsForNoStorageNoSpaceTooLargeImageAndFailedWrite() throws Exception {
		SequenceFiles.lay("5100", 2, COLORS);
		SequenceViewFrames frames = open("5100");
		select(frames, 1);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		clickItem(frames, "Save");
		assertEquals("No external storage", dialogTitle());
		// Checks on storage and space fail before any save job reaches the renderer.
		assertNull(frames.sequenceRenderer.getSaveJob());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(root, 100000, 0, 0);
		clickItem(frames, "Save");
		assertEquals("Not enough space", dialogTitle());
		assertNull(frames.sequenceRenderer.getSaveJob());

		// Larger than the GPU takes, at full size and as the cached thumbnail
		ShadowStatFs.registerStats(root, 100000, 100000, 100000);
		ShadowGlLimits.maxSize = 16;
		clickItem(frames, "Save");
		draw(frames);
		assertEquals("Save failed", dialogTitle());
		assertFalse(new File(root, "data/PhotoSequencePro/SequenceFrames/5100_1_None.jpg").exists());

		// A file where the save folder belongs
		ShadowGlLimits.maxSize = 2048;
		// Clears the earlier "Save failed" dialog so that the next dialogTitle can only see a new
		// one.
		ShadowDialog.reset();
		File folder = new File(root, "data/PhotoSequencePro/SequenceFrames");
		// A plain file where the folder belongs makes the save fail without a success toast.
		assertTrue(folder.delete() && folder.createNewFile());
		clickItem(frames, "Save");
		draw(frames);
		assertEquals("Save failed", dialogTitle());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveSequenceWithEffectWritesNewSequenceAndOpensIt() throws Exception {
		SequenceFiles.lay("5200", 3, COLORS);
		SequenceViewFrames frames = open("5200");
		select(frames, 0);
		pickFx(frames, 8);
		// Tapping the fx hint starts saving the whole sequence with effect 8 under a new session
		// title taken from the save job.
		Finger.tap(frames.fxHintView);
		idle(frames);
		assertTrue(frames.progressDialog.isShowing());
		String title = frames.sequenceRenderer.getSaveJob().getTitle();
		for (int i = 1; i <= 3; i++) {
			draw(frames);
			// One frame is written per draw, so progress equals the number of draws so far.
			assertEquals(i, frames.progressDialog.getProgress());
		}
		File dir = new File(root, "data/PhotoSequencePro/PhotoFrames/" + title);
		assertEquals(Arrays.asList(true, true, true), Arrays.asList(frameExists(dir, 0), frameExists(dir, 1), frameExists(dir, 2)));
		assertFalse(frames.progressDialog.isShowing());
		// After the last frame, the progress dialog closes, the viewer finishes and opens the new
		// session.
		assertTrue(frames.isFinishing());
		assertEquals(title, nextStarted(frames).getStringExtra("session_name"));
	}

	@Test
	public void sequenceSaveTooLargeForTheGpuStartsAgainFromTheThumbnails() throws Exception {
		SequenceFiles.lay("5250", 2, COLORS);
		SequenceViewFrames frames = open("5250");
		ShadowGlLimits.maxSize = 32;
		frames.fxHintView.performClick();
		idle(frames);
		String title = frames.sequenceRenderer.getSaveJob().getTitle();
		// frame 0 fails at 64x48, then frames 0 and 1 are saved from their 32x24 thumbnails
		for (int i = 0; i < 3; i++) {
			draw(frames);
		}
		File dir = new File(root, "data/PhotoSequencePro/PhotoFrames/" + title);
		assertTrue(frameExists(dir, 0) && frameExists(dir, 1));
		// A width of 32 shows the frame came from the 32x24 thumbnail, which fits the limit of 32,
		// while the 64x48 frame does not.
		assertEquals(32, BitmapFactory.decodeFile(SequenceFiles.frame(dir, 1).getPath()).getWidth());
		assertEquals(title, nextStarted(frames).getStringExtra("session_name"));
	}

	@Test
	public void abortingSequenceSaveDropsThePartialSequence() throws Exception {
		SequenceFiles.lay("5300", 3, COLORS);
		SequenceViewFrames frames = open("5300");
		frames.fxHintView.performClick();
		idle(frames);
		File dir = new File(root, "data/PhotoSequencePro/PhotoFrames/" + frames.sequenceRenderer.getSaveJob().getTitle());
		draw(frames);
		// One draw writes frame 0 before the abort.
		assertTrue(frameExists(dir, 0));

		// The negative button of the progress dialog aborts; the next draw drops the job and the
		// partial folder, then reopens the source session.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		draw(frames);
		assertNull(frames.sequenceRenderer.getSaveJob());
		assertFalse(dir.exists());
		assertEquals("5300", nextStarted(frames).getStringExtra("session_name"));
	}

	@Test
	public void sequenceSaveCarriesOnAcrossRotation() throws Exception {
		SequenceFiles.lay("5400", 2, COLORS);
		SequenceViewFrames frames = open("5400");
		frames.fxHintView.performClick();
		// The first draw writes frame 0; after the rotation the new instance's draw writes frame 1
		// and opens the new session.
		draw(frames);
		String title = frames.sequenceRenderer.getSaveJob().getTitle();

		controller.recreate();
		frames = controller.get();
		draw(frames);
		File dir = new File(root, "data/PhotoSequencePro/PhotoFrames/" + title);
		assertEquals(Arrays.asList(true, true), Arrays.asList(frameExists(dir, 0), frameExists(dir, 1)));
		assertEquals(title, nextStarted(frames).getStringExtra("session_name"));
	}

	@Test
	public void layoutShareDeleteAndBackButtons() throws Exception {
		File dir = SequenceFiles.lay("6000", 2, COLORS);
		SequenceViewFrames frames = open("6000");
		// flipButton opens SequenceEdit on the same session.
		Finger.tap(frames.findViewById(ViewIds.flipButton));
		Intent layout = nextStarted(frames);
		assertEquals(SequenceEdit.class.getName(), layout.getComponent().getClassName());
		assertEquals("6000", layout.getStringExtra("session_name"));

		Finger.tap(frames.findViewById(ViewIds.mirrorButton));
		// mirrorButton brings up the share dialog titled with StringIds.shareTitle.
		assertEquals(frames.getString(StringIds.shareTitle), dialogTitle());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);

		Finger.tap(frames.findViewById(ViewIds.rotateRightButton));
		// rotateRightButton asks before deleting; the positive button removes the folder and
		// closes the viewer.
		assertEquals("Delete sequence", dialogTitle());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dir.exists());
		assertTrue(frames.isFinishing());

		SequenceFiles.lay("6001", 2, COLORS);
		frames = open("6001");
		Finger.tap(frames.findViewById(ViewIds.rotateLeftButton));
		// rotateLeftButton only closes the viewer.
		assertTrue(frames.isFinishing());
	}

	@Test
	public void proViewerLeadsToProScreens() throws Exception {
		SequenceFiles.lay("6100", 2, COLORS);
		// The pro subclass reaches the pro SequenceEdit and goes back to PhotoSequencePro with
		// FLAG_ACTIVITY_CLEAR_TOP, finishing itself.
		SequenceViewFrames frames = open(com.seltania.photosequencepro.SequenceViewFrames.class, "6100");
		frames.findViewById(ViewIds.flipButton).performClick();
		Intent layout = nextStarted(frames);
		assertEquals(com.seltania.photosequencepro.SequenceEdit.class.getName(), layout.getComponent().getClassName());
		assertEquals("6100", layout.getStringExtra("session_name"));
		frames.findViewById(ViewIds.rotateLeftButton).performClick();
		Intent back = nextStarted(frames);
		assertEquals(com.seltania.photosequencepro.PhotoSequencePro.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(frames.isFinishing());
	}
}
