/*
 * Opens the layout editor on sequences laid out on disk and drives it through taps, flings and
 * button presses. Each frame of a test sequence has a distinct solid colour, so a layout's picture
 * is read back as frame indices: centre finds the middle of every slot, and slots maps the colour
 * there back into COLORS. AsyncTasks run on the calling thread, and the looper is idled after each
 * gesture, so loading, redrawing and saving have all finished by the time the test asserts.
 */
package com.seltania.photosequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.seltania.photosequencepro.PhotoSequencePro;

/**
 * The layout editor driven as a user drives it, on sequences laid on disk as the capture writes
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class SequenceEditTest {
	// Colours made of full or empty channels, told apart after JPEG and RGB_565.
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
			Color.MAGENTA, Color.CYAN, Color.WHITE, Color.BLACK };
	// Slots per row of each layout, in the editor's order.
	private static final int[][] ROWS = { { 2, 2 }, { 1, 1, 1 }, { 4 }, { 2, 1, 2 }, { 3, 1, 3 }, { 3, 3, 3 } };

	/**
	 * The emulated external storage; saved layouts are looked for below it.
	 */
	private File root;
	private ActivityController<? extends SequenceEdit> controller;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		// AsyncTask work runs inline on the calling thread, so loads and saves complete within
		// each click or idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private SequenceEdit open(Class<? extends SequenceEdit> screen, String name) {
		// The session_name extra names the sequence that the editor opens.
		controller = Robolectric.buildActivity(screen, new Intent().putExtra("session_name", name)).setup();
		idle();
		return controller.get();
	}

	private SequenceEdit open(String name) {
		// By default the pro edition's editor is opened; the back-button test also opens the base
		// class.
		return open(com.seltania.photosequencepro.SequenceEdit.class, name);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ImageView shown(SequenceEdit edit) {
		ViewFlipper flipper = (ViewFlipper) edit.findViewById(ViewIds.layout_flipper);
		return (ImageView) flipper.getCurrentView();
	}

	// The centre of a slot as fractions of the picture: a row of n slots is max/n slots high.
	private static float[] centre(int[] rows, int slot) {
		// A row of n slots is max/n slots high, so rows with fewer slots are taller, each
		// stretched to the widest row's width.
		int max = 0;
		float height = 0;
		for (int n : rows) {
			max = Math.max(max, n);
		}
		for (int n : rows) {
			height += (float) max / n;
		}
		float top = 0;
		for (int n : rows) {
			// For ROWS[3] = {2, 1, 2}: max is 2 and the rows are 1, 2 and 1 high, 4 in all. Slot 2
			// falls in the middle row, giving the centre (0.5, (1 + 1) / 4) = (0.5, 0.5), and slot
			// 0 gives (0.25, 0.125).
			if (slot < n) {
				return new float[] { (slot + 0.5f) / n, (top + (float) max / n / 2) / height };
			}
			slot -= n;
			top += (float) max / n;
		}
		// A slot number past the layout's slot count has no centre.
		throw new IllegalArgumentException();
	}

	// The frame seen at the centre of each slot.
	private static List<Integer> slots(Bitmap bitmap, int[] rows) {
		List<Integer> frames = new ArrayList<Integer>();
		for (int slot = 0; slot < Arrays.stream(rows).sum(); slot++) {
			float[] centre = centre(rows, slot);
			int pixel = bitmap.getPixel((int) (centre[0] * bitmap.getWidth()), (int) (centre[1] * bitmap.getHeight()));
			// Each channel is snapped to 0 or 255, which undoes the drift from JPEG and RGB_565
			// for colours made of full or empty channels.
			int color = Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0,
					Color.blue(pixel) > 128 ? 255 : 0);
			frames.add(indexOf(color));
		}
		return frames;
	}

	private static int indexOf(int color) {
		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i] == color) {
				return i;
			}
		}
		// A colour outside COLORS reads as -1.
		return -1;
	}

	private static List<Integer> shownSlots(SequenceEdit edit, int layout) {
		// Reads the bitmap of whichever ImageView the flipper is showing.
		return slots(((BitmapDrawable) shown(edit).getDrawable()).getBitmap(), ROWS[layout]);
	}

	private static void tap(SequenceEdit edit, int layout, int slot) {
		ImageView view = shown(edit);
		float[] centre = centre(ROWS[layout], slot);
		// The slot's fractional centre is scaled to the shown view's size; the events are local to
		// the view.
		float x = centre[0] * view.getWidth(), y = centre[1] * view.getHeight();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs the click, and any pick that it starts.
		idle();
	}

	// A sideways swipe of dx pixels across the picture.
	private static void fling(SequenceEdit edit, float dx) {
		ImageView view = shown(edit);
		// Starts dx/2 to one side of the centre and ends dx/2 to the other: with dx = 200 on a
		// view 400 wide, from x = 100 to x = 300 in 40 ms. A positive dx flips back one layout and
		// a negative one flips forward.
		float x = view.getWidth() / 2f - dx / 2, y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
		idle();
	}

	// The started pick's slot, frame and bounds.
	private static List<Integer> pickRequest(SequenceEdit edit) {
		Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The extras in order are slot, frame, lower bound and upper bound; any missing extra
		// reads as -1.
		return Arrays.asList(request.getIntExtra("sequence_layout_idx", -1), request.getIntExtra("sequence_idx", -1),
				request.getIntExtra("sequence_idx_min", -1), request.getIntExtra("sequence_idx_max", -1));
	}

	private static void click(Activity activity, int id) {
		// Goes through Finger.tap, so a button that is off the screen fails the test.
		Finger.tap(activity.findViewById(id));
	}

	private File saved(String name, String layout) {
		// Saved layouts are named after the sequence and the layout's row counts, for example
		// 1000_2x1x2.jpg.
		return new File(root, "data/PhotoSequencePro/SequenceLayout/" + name + "_" + layout + ".jpg");
	}

	@Test
	public void openingShowsTheDefaultLayoutSpreadOverTheSequence() throws Exception {
		SequenceFiles.lay("1000", 8, COLORS);
		SequenceEdit edit = open("1000");
		// The default layout is ROWS[3], 2x1x2, whose five slots spread over the eight frames as
		// 0, 1, 3, 4, 6.
		assertEquals(Arrays.asList(0, 1, 3, 4, 6), shownSlots(edit, 3));
		assertEquals(View.VISIBLE, edit.findViewById(ViewIds.button_prev_layout).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(ViewIds.button_next_layout).getVisibility());
	}

	@Test
	public void theLastLayoutAndFramesAreRestoredOnlyForTheSameSequence() throws Exception {
		SequenceFiles.lay("1000", 8, COLORS);
		SequenceFiles.lay("2000", 8, COLORS);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LastSelectedLayout", "2x2").putString("LastSelectedLayoutSequenceName", "1000")
				.putString("LastSelectedLayoutConfiguration", "[1, 3, 5, 7]").commit();
		// The stored layout and frames apply because the stored sequence name matches 1000.
		assertEquals(Arrays.asList(1, 3, 5, 7), shownSlots(open("1000"), 0));
		// Another sequence keeps the layout but spreads its own frames.
		assertEquals(Arrays.asList(0, 2, 4, 6), shownSlots(open("2000"), 0));
	}

	@Test
	public void buttonsAndFlingsFlipLayoutsAndHideAtTheEnds() throws Exception {
		SequenceFiles.lay("1000", 8, COLORS);
		SequenceEdit edit = open("1000");
		click(edit, ViewIds.button_next_layout);
		click(edit, ViewIds.button_next_layout);
		// Two presses on next go from layout 3 to layout 5, 3x3; its nine slots hold eight frames,
		// so frame 0 shows twice.
		assertEquals(Arrays.asList(0, 0, 1, 2, 3, 4, 5, 6, 7), shownSlots(edit, 5));
		assertEquals(View.INVISIBLE, edit.findViewById(ViewIds.button_next_layout).getVisibility());
		fling(edit, 200);
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), shownSlots(edit, 4));
		fling(edit, -200);
		assertEquals(Arrays.asList(0, 0, 1, 2, 3, 4, 5, 6, 7), shownSlots(edit, 5));
		for (int i = 0; i < 5; i++) {
			click(edit, ViewIds.button_prev_layout);
		}
		// Five presses on prev go from layout 5 to layout 0, the first, where prev hides.
		assertEquals(Arrays.asList(0, 2, 4, 6), shownSlots(edit, 0));
		assertEquals(View.INVISIBLE, edit.findViewById(ViewIds.button_prev_layout).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(ViewIds.button_next_layout).getVisibility());
	}

	@Test
	public void aTappedSlotGetsTheFramePickedForIt() throws Exception {
		SequenceFiles.lay("1000", 8, COLORS);
		SequenceEdit edit = open("1000");
		tap(edit, 3, 2);
		Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(SequencePick.class.getName(), request.getComponent().getClassName());
		// The editor is paused while the pick runs, and it is resumed only after the result has
		// been delivered, as the system would do.
		controller.pause();
		SequencePick pick = Robolectric.buildActivity(SequencePick.class, request).setup().get();
		idle();
		pick.switcher.selectItem(1);
		click(pick, ViewIds.prev_button);
		// Hands the pick's result code and intent back to the editor as the answer to the started
		// request.
		shadowOf(edit).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		controller.resume();
		idle();
		// Slot 2 changes from frame 3 to frame 2, and the other slots keep their frames.
		assertEquals(Arrays.asList(0, 1, 2, 4, 6), shownSlots(edit, 3));
	}

	// The pick is bounded by the neighbouring slots' frames, or by the sequence's ends.
	@Test
	public void thePickIsBoundedByTheNeighbours() throws Exception {
		SequenceFiles.lay("1000", 8, COLORS);
		SequenceEdit edit = open("1000");
		int[] slots = { 2, 0, 4 };
		// Slot 2 holds frame 3, between its neighbours' frames 1 and 4. Slot 0 holds frame 0,
		// bounded by the sequence start and slot 1's frame 1. Slot 4 holds frame 6, bounded by
		// slot 3's frame 4 and the last frame, 7.
		int[][] expected = { { 3, 1, 4 }, { 0, 0, 1 }, { 6, 4, 7 } };
		for (int i = 0; i < slots.length; i++) {
			tap(edit, 3, slots[i]);
			assertEquals(Arrays.asList(slots[i], expected[i][0], expected[i][1], expected[i][2]), pickRequest(edit));
		}
	}

	// After a layout change a tap reaches the shown layout's slot, bounded by its neighbours.
	@Test
	public void aTapAfterALayoutChangePicksForThatLayoutsSlot() throws Exception {
		SequenceFiles.lay("1000", 8, COLORS);
		SequenceEdit edit = open("1000");
		click(edit, ViewIds.button_next_layout);
		tap(edit, 4, 3);
		// Layout 4, 3x1x3, holds frames 0 to 6, so slot 3 holds frame 3, bounded by frames 2 and
		// 4.
		assertEquals(Arrays.asList(3, 3, 2, 4), pickRequest(edit));
	}

	@Test
	public void saveWritesTheLayoutAtFullSizeWithTheSoftwareTag() throws Exception {
		SequenceFiles.lay("1000", 8, COLORS);
		SequenceEdit edit = open("1000");
		click(edit, ViewIds.button_save);
		File file = saved("1000", "2x1x2");
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		// The widest row is 2 x 64 = 128 pixels. Rows of two are 48 high, and the row of one is
		// stretched to 128 wide and so 96 high: 48 + 96 + 48 = 192.
		assertEquals(Arrays.asList(128, 192), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
		assertEquals(Arrays.asList(0, 1, 3, 4, 6), slots(bitmap, ROWS[3]));
		assertEquals("PhotoSequence Pro", new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_SOFTWARE));
		assertEquals(edit.getString(StringIds.layoutSaved), ShadowToast.getTextOfLatestToast());
	}

	// Each layout's canvas is its widest row of 64x48 frames by its rows stretched to that width.
	@Test
	public void eachLayoutSavesItsSlotsOnItsCanvas() throws Exception {
		SequenceFiles.lay("1000", 8, COLORS);
		SequenceEdit edit = open("1000");
		for (int i = 0; i < 3; i++) {
			// Three presses on prev go from the default layout 3 back to layout 0, so the loop
			// below visits every layout in order.
			click(edit, ViewIds.button_prev_layout);
		}
		String[] names = { "2x2", "1x3", "4x1", "2x1x2", "3x1x3", "3x3" };
		// 3x1x3 for example is 3 x 64 = 192 wide and 48 + 144 + 48 = 240 high.
		int[][] sizes = { { 128, 96 }, { 64, 144 }, { 256, 48 }, { 128, 192 }, { 192, 240 }, { 192, 144 } };
		List<List<Integer>> frames = Arrays.asList(Arrays.asList(0, 2, 4, 6), Arrays.asList(0, 2, 5),
				Arrays.asList(0, 2, 4, 6), Arrays.asList(0, 1, 3, 4, 6), Arrays.asList(0, 1, 2, 3, 4, 5, 6),
				Arrays.asList(0, 0, 1, 2, 3, 4, 5, 6, 7));
		for (int layout = 0; layout < names.length; layout++) {
			click(edit, ViewIds.button_save);
			Bitmap bitmap = BitmapFactory.decodeFile(saved("1000", names[layout]).getPath());
			assertEquals(names[layout], Arrays.asList(sizes[layout][0], sizes[layout][1]),
					Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
			assertEquals(names[layout], frames.get(layout), slots(bitmap, ROWS[layout]));
			click(edit, ViewIds.button_next_layout);
		}
	}

	@Test
	public void shareOffersTheSavedLayoutOrSaysNoAppTakesIt() throws Exception {
		SequenceFiles.lay("1000", 8, COLORS);
		SequenceEdit edit = open("1000");
		click(edit, ViewIds.button_share);
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(saved("1000", "2x1x2")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Sharing writes the layout first, at full size.
		assertEquals(128, BitmapFactory.decodeFile(saved("1000", "2x1x2").getPath()).getWidth());

		// With activity checking on, a start that no activity resolves fails, which is the case
		// the second share meets.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(edit, ViewIds.button_share);
		assertEquals(edit.getString(StringIds.share_no_activity), ShadowToast.getTextOfLatestToast());
	}

	// A first frame so large that the full-size canvas of 3x1x3 passes 2 GB: the layout is saved
	// from the micro thumbnails instead, and the editor says so.
	@Test
	public void outOfMemorySavesAtLowResolutionAndSaysSo() throws Exception {
		File dir = SequenceFiles.lay("1000", 8, COLORS);
		// For 3x1x3 the canvas is 3 x 65500 = 196500 wide and 1093 + 3279 + 1093 = 5465 high,
		// about 1.07 billion pixels, over 2 GB at two bytes a pixel.
		SequenceFiles.jpeg(SequenceFiles.frame(dir, 0), 65500, 1093, COLORS[0]);
		SequenceEdit edit = open("1000");
		click(edit, ViewIds.button_next_layout);
		click(edit, ViewIds.button_save);
		Bitmap bitmap = BitmapFactory.decodeFile(saved("1000", "3x1x3").getPath());
		// 24x30 is the same canvas rule applied to 8x6 frames: 3 x 8 wide and 6 + 18 + 6 high.
		assertEquals(Arrays.asList(24, 30), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), slots(bitmap, ROWS[4]));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(edit.getString(StringIds.error_message), shadowOf(dialog).getMessage().toString());
	}

	// A first frame that cannot be read: nothing is written, and the editor stays.
	@Test
	public void anUnreadableFirstFrameSavesNothing() throws Exception {
		File dir = SequenceFiles.lay("1000", 8, COLORS);
		// Frame 0 is cut to an empty file.
		new FileOutputStream(SequenceFiles.frame(dir, 0)).close();
		SequenceEdit edit = open("1000");
		click(edit, ViewIds.button_save);
		assertFalse(saved("1000", "2x1x2").exists());
		// No toast means the editor did not report a save.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void backClosesTheEditorAndTheProEditionReturnsToItsLauncher() throws Exception {
		SequenceFiles.lay("1000", 8, COLORS);
		SequenceEdit edit = open(SequenceEdit.class, "1000");
		click(edit, ViewIds.button_back);
		assertTrue(edit.isFinishing());
		// The base editor only finishes; it starts no other activity.
		assertNull(shadowOf(edit).getNextStartedActivity());

		edit = open("1000");
		click(edit, ViewIds.button_back);
		assertTrue(edit.isFinishing());
		Intent intent = shadowOf(edit).getNextStartedActivity();
		assertEquals(PhotoSequencePro.class.getName(), intent.getComponent().getClassName());
		// The pro editor returns to its launcher with CLEAR_TOP set on the intent.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
