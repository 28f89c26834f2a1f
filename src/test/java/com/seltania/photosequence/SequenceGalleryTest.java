/*
 * Drives the sequence gallery screens through Robolectric on sequence folders laid by
 * SequenceFiles. The tests cover the portrait list and the landscape recycled gallery, and the
 * empty and missing-storage cases. They also cover opening a sequence, rotating and deleting it,
 * the share dialog and leaving the screen. Background tasks run on the calling thread, but their
 * results reach the UI only when the main looper is idled, so each step that starts work is
 * followed by idle before its assertions.
 */
package com.seltania.photosequence;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltania.photosequencepro.PhotoSequencePro;
import com.seltania.recycledgallery.RecycledGallery;

import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The sequence gallery, driven as a user would, on sequences laid on external storage. */
@RunWith(RobolectricTestRunner.class)
public class SequenceGalleryTest {
    /**
     * Capture times in milliseconds, oldest to newest; laid as folder names, they should be listed
     * NEW, MID, OLD.
     */
    static final long OLD = 1300000000000L, MID = 1400000000000L, NEW = 1500000000000L;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The tasks' background work runs at once; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs the activity through setup and then idles the main looper so the sequence list loaded
     * in the background is on screen before any assertion; the bound lets both gallery classes be
     * opened.
     */
    private static <T extends SequenceGallery> T open(Class<T> screen) {
        T gallery = Robolectric.buildActivity(screen).setup().get();
        idle();
        return gallery;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the view is an ImageView showing a BitmapDrawable; any other view or drawable fails
     * with a ClassCastException.
     */
    private static Bitmap shown(View image) {
        return ((BitmapDrawable)((ImageView)image).getDrawable()).getBitmap();
    }

    @Test
    public void listsSequencesNewestFirstWithDateTimeAndThumbnail() throws Exception {
        SequenceFiles.lay(MID, 0, 1);
        SequenceFiles.lay(OLD, 0);
        SequenceFiles.lay(NEW, 0);
        // A folder whose name is not a number and a plain file with a numeric name; the count of 3
        // below shows that neither is listed.
        new File(PhotoSequence.getCameraDir(), "notatimestamp").mkdirs();
        new File(PhotoSequence.getCameraDir(), "1600000000000").createNewFile();

        SequenceGallery gallery = open(SequenceGallery.class);
        ListView list = gallery.findViewById(ViewIds.sequence_list);
        assertEquals(3, list.getAdapter().getCount());
        long[] expected = {NEW, MID, OLD};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            Date date = new Date(expected[i]);
            assertEquals(DateFormat.getMediumDateFormat(gallery).format(date),
                    ((TextView)row.findViewById(R.id.itemTitle)).getText().toString());
            assertEquals(DateFormat.getTimeFormat(gallery).format(date),
                    ((TextView)row.findViewById(R.id.itemSubtitle)).getText().toString());
            // Width 40 means the row shows the thumbnails/PSnnn.jpg file, not the 80-wide frame or
            // the 20-wide micro thumbnail.
            assertEquals(SequenceFiles.THUMB_W, shown(row.findViewById(R.id.itemImage)).getWidth());
        }
        assertEquals(View.GONE, gallery.findViewById(ViewIds.empty_text).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheSequencesInTheRecycledGallery() throws Exception {
        SequenceFiles.lay(OLD, 0);
        SequenceFiles.lay(NEW, 0);

        SequenceGallery gallery = open(SequenceGallery.class);
        RecycledGallery view = gallery.findViewById(ViewIds.sequence_gallery);
        assertEquals(2, view.getGalleryAdapter().getCount());
        // Index 0 is the newest sequence, so the gallery starts on NEW.
        assertEquals(0, gallery.selectedIndex);
        assertEquals(SequenceFiles.THUMB_W, shown(view.getSelectedView()).getWidth());
        // the selected sequence's date and time show
        for (int id : new int[] {R.id.itemTitle, R.id.itemSubtitle}) {
            // A nonzero width shows the title and subtitle views are laid out and visible in
            // landscape.
            assertTrue(gallery.findViewById(id).getWidth() > 0);
        }
        assertEquals(DateFormat.getMediumDateFormat(gallery).format(new Date(NEW)),
                ((TextView)gallery.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals(DateFormat.getTimeFormat(gallery).format(new Date(NEW)),
                ((TextView)gallery.findViewById(R.id.itemSubtitle)).getText().toString());
        assertEquals(View.VISIBLE, gallery.findViewById(ViewIds.rotate_button).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void withNoSequencesTheEmptyTextShowsAndTheButtonsHide() throws Exception {
        SequenceGallery gallery = open(SequenceGallery.class);
        assertEquals(View.VISIBLE, gallery.findViewById(ViewIds.empty_text).getVisibility());
        for (int id : new int[] {ViewIds.sequence_gallery, ViewIds.rotate_button, ViewIds.delete_button,
                ViewIds.pick_button, ViewIds.open_button, ViewIds.menu_bar}) {
            assertEquals(View.GONE, gallery.findViewById(id).getVisibility());
        }

        // a file where the sequences' folder belongs lists none either
        File folder = PhotoSequence.getCameraDir();
        // The delete succeeds only because no sequences were laid, leaving the folder empty; a
        // plain file then takes its place.
        assertTrue(folder.delete() && folder.createNewFile());
        assertEquals(View.VISIBLE, open(SequenceGallery.class).findViewById(ViewIds.empty_text).getVisibility());
    }

    @Test
    public void withoutExternalStorageTheStorageDialogShows() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SequenceGallery gallery = open(SequenceGallery.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(gallery.getString(StringIds.sdcard_error_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void tappingASequenceOpensTheFrameViewerOnIt() throws Exception {
        SequenceFiles.lay(OLD, 0);
        SequenceFiles.lay(NEW, 0);
        SequenceGallery gallery = open(com.seltania.photosequencepro.SequenceGallery.class);
        ListView list = gallery.findViewById(ViewIds.sequence_list);
        // Row 1 is the older sequence because rows are newest first, so OLD is what is opened.
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(com.seltania.photosequencepro.SequenceViewFrames.class.getName(),
                started.getComponent().getClassName());
        assertEquals(Long.toString(OLD), started.getStringExtra("session_name"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOpensTheTappedOrTheSelectedSequence() throws Exception {
        SequenceFiles.lay(OLD, 0);
        SequenceFiles.lay(NEW, 0);
        SequenceGallery gallery = open(SequenceGallery.class);
        RecycledGallery view = gallery.findViewById(ViewIds.sequence_gallery);
        // Position 0 is the selected newest sequence, so NEW is opened.
        view.performItemClick(view.getSelectedView(), 0, 0);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SequenceViewFrames.class.getName(), started.getComponent().getClassName());
        assertEquals(Long.toString(NEW), started.getStringExtra("session_name"));

        // Selecting OLD and idling lets the selection change reach the activity before the pick
        // button is tapped.
        view.selectItem(1);
        idle();
        Finger.tap(gallery.findViewById(ViewIds.pick_button));
        started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Long.toString(OLD), started.getStringExtra("session_name"));
    }

    @Test
    @Config(qualifiers = "land")
    public void rotateTurnsTheSelectedSequenceUnderTheBusyDialog() throws Exception {
        File older = SequenceFiles.lay(OLD, 0, 1);
        SequenceFiles.lay(NEW, 0);
        SequenceGallery gallery = open(SequenceGallery.class);
        RecycledGallery view = gallery.findViewById(ViewIds.sequence_gallery);
        view.selectItem(1);
        idle();

        Finger.tap(gallery.findViewById(ViewIds.rotate_button));
        Dialog busy = ShadowDialog.getLatestDialog();
        // The dialog is in the shown list yet no longer showing, so the busy dialog was shown and
        // then dismissed by the time the tap returned.
        assertTrue(busy instanceof ProgressDialog && ShadowDialog.getShownDialogs().contains(busy));
        assertFalse(busy.isShowing());

        for (int n = 0; n < 2; n++) {
            for (File f : new File[] {SequenceFiles.frame(older, n), SequenceFiles.thumb(older, n),
                    SequenceFiles.micro(older, n)}) {
                // EXIF orientation 6 is a quarter turn clockwise; every frame, thumbnail and micro
                // thumbnail of the selected older sequence must carry it.
                assertEquals(f.getName(), 6, SequenceFiles.orientation(f));
            }
        }
        assertEquals(1, gallery.selectedIndex);
        assertEquals(1, view.getSelectedItemPosition());
        // The 40x20 thumbnail now shows turned, so its width is 20; the selection stays on the
        // rotated sequence.
        assertEquals(SequenceFiles.THUMB_H, shown(view.getSelectedView()).getWidth());
    }

    @Test
    @Config(qualifiers = "land")
    public void deleteAsksThenRemovesTheSequence() throws Exception {
        File older = SequenceFiles.lay(OLD, 0, 1);
        File newer = SequenceFiles.lay(NEW, 0);
        SequenceGallery gallery = open(SequenceGallery.class);
        RecycledGallery view = gallery.findViewById(ViewIds.sequence_gallery);
        view.selectItem(1);
        idle();

        Finger.tap(gallery.findViewById(ViewIds.delete_button));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Nothing is deleted while the confirmation waits for an answer.
        assertTrue(older.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(older.exists());
        assertTrue(newer.exists());
        // Only the newer sequence is left in the gallery after the positive answer.
        assertEquals(1, view.getGalleryAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void theShareDialogClosesOnEitherAnswer() throws Exception {
        SequenceFiles.lay(NEW, 0);
        SequenceGallery gallery = open(SequenceGallery.class);
        // The dialog is reopened on each pass, first answered with No and then with Yes.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Finger.tap(gallery.findViewById(ViewIds.open_button));
            AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(gallery.getString(StringIds.share_title), shadowOf(share).getTitle().toString());
            assertTrue(share.isShowing());
            share.getButton(button).performClick();
            idle();
            assertFalse(share.isShowing());
        }
    }

    @Test
    public void backLeavesTheGallery() {
        SequenceGallery gallery = open(SequenceGallery.class);
        // In the base gallery this button only finishes the activity.
        gallery.findViewById(ViewIds.quick_action_button).performClick();
        assertTrue(gallery.isFinishing());

        SequenceGallery pro = open(com.seltania.photosequencepro.SequenceGallery.class);
        pro.findViewById(ViewIds.quick_action_button).performClick();
        assertTrue(pro.isFinishing());
        // The pro gallery also starts its main screen with CLEAR_TOP as it finishes.
        Intent started = shadowOf(pro).getNextStartedActivity();
        assertEquals(PhotoSequencePro.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
