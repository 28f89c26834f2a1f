package com.seltania.photosequencepro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.seltania.photosequence.PhotoSequenceTest;
import com.seltania.photosequence.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: runs the launcher screen in Robolectric, the app's host here, and writes a
 * screenshot of it to target/photosequence-start.png. The host's part: a phone with a back
 * camera and mounted storage, the screen created and resumed, and its preview surface created.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSequenceStart {

    @Test
    public void start() throws Exception {
        // Done before the screen is built, so it finds a back camera and mounted storage when
        // created.
        PhotoSequenceTest.host();

        ActivityController<PhotoSequencePro> controller = Robolectric.buildActivity(PhotoSequencePro.class).setup();
        PhotoSequencePro screen = controller.get();
        ViewGroup previewFrame = screen.findViewById(R.id.preview_frame);
        // The preview SurfaceView is the frame's last child.
        SurfaceView preview = (SurfaceView) previewFrame.getChildAt(previewFrame.getChildCount() - 1);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // Robolectric never creates the surface, so its callbacks are called by hand, then a
        // change with the view's own size.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, preview.getWidth(), preview.getHeight());

        // the camera thread opens the camera and starts the preview; the screen then hides its placeholder
        View placeholder = screen.findViewById(R.id.previewPlaceholder);
        // The camera thread runs on its own, so the main looper is idled and polled every 1 ms,
        // giving up after 5000 rounds.
        for (int i = 0; i < 5000 && placeholder.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        assertEquals(View.GONE, placeholder.getVisibility());

        View root = screen.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the window must have been laid out.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Relative to the working directory; target must already exist or the stream throws.
        File png = new File("target", "photosequence-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
