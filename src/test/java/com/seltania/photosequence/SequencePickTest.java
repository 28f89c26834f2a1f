/*
 * Opens the pick screen with the extras the layout editor sends for one layout slot and a frame
 * range, on a six-frame sequence. The gallery should load only the frames in that range and start
 * on the current frame. The tests check the result returned on confirm and on back, and that the
 * gallery still works after a pause and resume. The controller is kept so a test can step the
 * lifecycle.
 */
package com.seltania.photosequence;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.seltania.recycledgallery.RecycledGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The pick screen, opened as the layout editor opens it for one slot and a frame range. */
@RunWith(RobolectricTestRunner.class)
public class SequencePickTest {
    private static final long NAME = 1400000000000L;

    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<SequencePick> controller;
    private SequencePick pick;
    private RecycledGallery frames;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Frames 0 to 5, so the range 2..4 below lies inside the sequence.
        SequenceFiles.lay(NAME, 0, 1, 2, 3, 4, 5);

        // What SequenceEdit puts in for slot 1 between the frames of slots 0 and 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SequencePick.class)
                .putExtra("session_name", Long.toString(NAME))
                .putExtra("sequence_idx", 3)
                .putExtra("sequence_idx_min", 2)
                .putExtra("sequence_idx_max", 4)
                .putExtra("sequence_layout_idx", 1);
        controller = Robolectric.buildActivity(SequencePick.class, intent).setup();
        pick = controller.get();
        // Delivers the background load's result so the gallery holds the frames before any test
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        frames = pick.findViewById(ViewIds.pick_gallery);
    }

    @Test
    public void loadsOnlyTheRangeAndShowsTheCurrentFrameSelected() {
        Sequence loaded = SequenceManager.getInstance().getSession(Long.toString(NAME));
        // The range 2..4 is inclusive, giving 3 frames that start at PS002.
        assertEquals(3, loaded.size());
        assertTrue(loaded.getFramePath(0).endsWith("PS002.jpg"));
        assertEquals(3, frames.getGalleryAdapter().getCount());
        // Position is the frame index minus the minimum, 3 - 2 = 1, and the item id is the frame
        // index 3 itself.
        assertEquals(1, frames.getSelectedItemPosition());
        assertEquals(3, frames.getSelectedItemId());
        assertNotNull(frames.getSelectedView());
    }

    @Test
    public void confirmingReturnsTheChosenFrameAndTheSlot() {
        // Position 2 in the range is frame 2 + 2 = 4.
        frames.selectItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // On this screen prev_button confirms the choice.
        pick.findViewById(ViewIds.prev_button).performClick();

        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        // The chosen frame index 4 comes back, and the slot echoes sequence_layout_idx.
        assertEquals(4, result.getIntExtra("pick_idx", -1));
        assertEquals(1, result.getIntExtra("layout_idx", -1));
    }

    @Test
    public void goingBackReturnsNothing() {
        // On this screen next_button leaves without a choice.
        pick.findViewById(ViewIds.next_button).performClick();

        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        assertNull(shadowOf(pick).getResultIntent());
    }

    @Test
    public void framesCanBeBrowsedAgainAfterAPauseAndResume() {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        RecycledGallery again = pick.findViewById(ViewIds.pick_gallery);
        assertEquals(View.VISIBLE, again.getVisibility());
        assertTrue(again.isEnabled());
        assertEquals(3, again.getGalleryAdapter().getCount());
    }
}
