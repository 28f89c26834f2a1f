/*
 * Checks how the shared SequenceManager loads a sequence folder, whole or by range, and how it
 * rotates every file of a sequence. Frames are laid with gaps so the tests can show that range
 * limits count over existing frames rather than file numbers. The rotation test steps the EXIF
 * orientation through a full turn and then checks that an orientation outside the four turns
 * resets to a quarter turn.
 */
package com.seltania.photosequence;

import static org.junit.Assert.*;

import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** SequenceManager's rules for loading and rotating the sequences on storage. */
@RunWith(RobolectricTestRunner.class)
public class SequenceStoreTest {
    private static final String NAME = "1400000000000";
    /**
     * A single shared instance, so setUp recycles every session left by earlier tests.
     */
    private final SequenceManager store = SequenceManager.getInstance();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store.recycleAll();
    }

    @Test
    public void loadingSkipsGapsAndTakesTheRangeOverTheFramesThatExist() throws Exception {
        // Frames 0, 1, 3 and 4 exist and frame 2 is missing.
        SequenceFiles.lay(Long.parseLong(NAME), 0, 1, 3, 4);

        // Range 1..2 picks the second and third existing frames, PS001 and PS003, skipping the
        // gap; this first load returns false.
        assertFalse(store.addSessionFromInfo(new LoadParams(NAME, 1, 2)));
        Sequence range = store.getSession(NAME);
        assertEquals(2, range.size());
        assertTrue(range.getFramePath(0).endsWith("/PS001.jpg"));
        assertTrue(range.getFramePath(1).endsWith("/PS003.jpg"));
        assertTrue(store.addSessionFromInfo(new LoadParams(NAME, 0, 3)));

        store.recycleAll();
        store.addSession(NAME);
        Sequence all = store.getSession(NAME);
        assertEquals(4, all.size());
        assertTrue(all.getFramePath(3).endsWith("/PS004.jpg"));
        // The cached bitmap is the 40-wide thumbnail, not the frame.
        assertEquals(SequenceFiles.THUMB_W, all.getCachedBitmap(3).getWidth());
    }

    @Test
    public void rotatingTurnsEveryFileAQuarterTurnClockwise() throws Exception {
        File dir = SequenceFiles.lay(Long.parseLong(NAME), 0, 2);
        File[] files = {SequenceFiles.frame(dir, 0), SequenceFiles.thumb(dir, 0), SequenceFiles.micro(dir, 0),
                SequenceFiles.frame(dir, 2), SequenceFiles.thumb(dir, 2), SequenceFiles.micro(dir, 2)};
        // Each call turns a quarter clockwise: 6 is 90°, 3 is 180°, 8 is 270° and 1 is upright
        // again; the files start with no tag, read as 0.
        for (int expected : new int[] {6, 3, 8, 1}) {
            store.rotateSession(NAME);
            for (File f : files) {
                assertEquals(f.getPath(), expected, SequenceFiles.orientation(f));
            }
        }

        // An orientation outside the four turns (here a mirror) becomes a quarter turn.
        ExifInterface exif = new ExifInterface(files[0].getPath());
        // EXIF value 2 is a horizontal mirror, which is not one of the four turns.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "2");
        exif.saveAttributes();
        store.rotateSession(NAME);
        assertEquals(6, SequenceFiles.orientation(files[0]));
    }
}
