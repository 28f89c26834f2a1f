/*
 * Writes fake photo sequences to the camera folder in the layout the gallery and pick screens
 * read, and reads back their EXIF orientation. Each sequence is a folder holding one JPEG per
 * frame, plus a thumbnail and a smaller micro thumbnail of the same solid colour under a
 * thumbnails subfolder. The two lay methods differ only in how the folder is named and how big the
 * pictures are. Tests use frame, thumb and micro to find the files again.
 */
package com.seltania.photosequence;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Lays sequences on external storage as the capture writes them. */
final class SequenceFiles {
    /**
     * Thumbnail size for sequences laid by timestamp; tests compare a displayed bitmap's width
     * with these, and a quarter turn makes the width THUMB_H.
     */
    static final int THUMB_W = 40, THUMB_H = 20;

    private SequenceFiles() {
    }

    /** data/PhotoSequencePro/PhotoFrames/<millis>/PSnnn.jpg with thumbnails/PSnnn.jpg and PSnnn_m.jpg. */
    static File lay(long millis, int... frameNumbers) throws IOException {
        File dir = new File(PhotoSequence.getCameraDir(), Long.toString(millis));
        File thumbs = new File(dir, "thumbnails");
        thumbs.mkdirs();
        for (int n : frameNumbers) {
            // Gives each frame number its own red level over a fixed green and blue, opaque; for
            // example n = 1 gives 0xFF282080.
            int color = 0xFF000000 | (n * 40 << 16) | 0x2080;
            jpeg(frame(dir, n), 80, 40, color);
            jpeg(thumb(dir, n), THUMB_W, THUMB_H, color);
            jpeg(micro(dir, n), 20, 10, color);
        }
        return dir;
    }

    /** As above under data/PhotoSequencePro/PhotoFrames/<name>: frames 0..count-1, frame i a 64x48 picture of colors[i]
     *  with its 32x24 thumbnail and 8x6 micro thumbnail. */
    static File lay(String name, int count, int[] colors) throws IOException {
        File dir = new File(PhotoSequence.getCameraDir(), name);
        new File(dir, "thumbnails").mkdirs();
        for (int n = 0; n < count; n++) {
            jpeg(frame(dir, n), 64, 48, colors[n]);
            jpeg(thumb(dir, n), 32, 24, colors[n]);
            jpeg(micro(dir, n), 8, 6, colors[n]);
        }
        return dir;
    }

    static File frame(File dir, int n) {
        return new File(dir, String.format("PS%03d.jpg", n));
    }

    static File thumb(File dir, int n) {
        return new File(dir, String.format("thumbnails/PS%03d.jpg", n));
    }

    static File micro(File dir, int n) {
        return new File(dir, String.format("thumbnails/PS%03d_m.jpg", n));
    }

    static int orientation(File f) throws IOException {
        // A file with no orientation tag reads as 0.
        return new ExifInterface(f.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    }

    static void jpeg(File f, int w, int h, int color) throws IOException {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The whole bitmap is one colour, and it is written as a JPEG at quality 90.
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
