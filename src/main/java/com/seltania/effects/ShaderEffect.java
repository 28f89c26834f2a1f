/*
 * Base for GL effects: holds the context, the mode, the view size, four matrices and two shader
 * handles that subclasses fill, with no-op setSize, loadBitmap and release. saveHdRender checks
 * the texture size limit and then calls renderHd. renderHd attaches a 565 renderbuffer to a new
 * framebuffer, resets the effect through release, setMode(1), setViewport, setSize and loadBitmap,
 * draws, reads the pixels back into a Bitmap, and deletes the offscreen objects. saveHdRender then
 * writes the result as a JPEG with EXIF tags. getFxName maps an index to a name from a string
 * array resource.
 */
package com.seltania.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.seltania.camera.CameraUtils;
import com.seltania.photosequence.ImageIds;
import com.seltania.utils.DebugLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import app.integrity.IntegrityGuard;

public class ShaderEffect {
  /**
   * These stay -1 until setViewport; QuadShaderEffect.draw divides one by the other.
   */
  protected int viewWidth = -1;
  protected int viewHeight = -1;
  
  protected Context context = null;
  /**
   * In QuadShaderEffect, 0 means upright and 1 means flipped with red and blue swapped; renderHd
   * selects 1.
   */
  protected int mode = 0;
  /**
   * Column-major 4x4 matrices as android.opengl.Matrix uses them; subclasses compute mvpMatrix
   * from the other three.
   */
  protected float[] mvpMatrix = new float[16];
  protected float[] projectionMatrix = new float[16];
  protected float[] modelMatrix = new float[16];
  protected float[] viewMatrix = new float[16];
  /**
   * Locations filled in by a subclass's shader setup; they stay 0 until then.
   */
  protected int positionHandle;
  protected int mvpMatrixHandle;

  public ShaderEffect(Context context) {
    this.context = context;
  }

  /**
   * The base version only records the mode and resets the view matrix.
   */
  public void setMode(int mode) {
    this.mode = mode;

    Matrix.setIdentityM(this.viewMatrix, 0);
  }

  public void setSize(int w, int h) {
  }

  public int draw() {
    ShaderEffect.clearScreen();

    return 0;
  }

  public void setViewport(int width, int height) {
    setViewportSize(width, height);

    GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
  }

  public void loadBitmap(Bitmap bm) {
  }

  /**
   * Returns an empty string after logging when the context or the array is null, or when the index
   * falls outside 0..length-1; for example, index 3 of a three-name array gives "".
   */
  public final String getFxName(int index) {
    String fxName = "";

    if (this.context != null) {
      String[] fxNames = this.context.getResources().getStringArray(ImageIds.fxNames);

      if (fxNames != null) {
        if ((index >= 0) && (index < fxNames.length)) {
          fxName = fxNames[index];
        } else {
          DebugLog.error("ShaderFX", "Invalid fx index when getting fx name");
        }
      } else {
        DebugLog.error("ShaderFX", "Invalid fx names array when getting fx name");
      }
    } else {
      DebugLog.error("ShaderFX", "Invalid context when getting fx name");
    }

    return fxName;
  }

  public void release() {
  }

  /**
   * Renders srcBm at full size offscreen and writes it as a JPEG. Return codes: 0 saved, 1 render
   * produced no bitmap, 2 out of memory, 3 bitmap wider or taller than the maximum texture size,
   * 4 the file could not be written.
   */
  public final int saveHdRender(Bitmap srcBm, String filename, int quality) {
    int returnCode = 0;

    // Both sides are checked against the texture limit here. renderHd checks them again against
    // the renderbuffer limit and returns null (code 1) if that limit is smaller.
    int maxTextureSize = GlUtils.getMaxTextureSize();
    int bmWidth = srcBm.getWidth();
    int bmHeight = srcBm.getHeight();

    if ((bmWidth <= maxTextureSize) && (bmHeight <= maxTextureSize)) {
      try {
        Bitmap bm = renderHd(srcBm, bmWidth, bmHeight);

        if (bm != null) {
          try {
            FileOutputStream out = new FileOutputStream(filename);

            // Only an IOException from opening or closing the file sets code 4.
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);

            out.close();
          } catch (IOException e) {
            // An IOException is logged and handled and returns 4; the bitmap is recycled and EXIF
            // tags written regardless.
            DebugLog.warn("PhotoSequence.AndroidUtils", "Error saving bitmap to a file: " + filename);

            IntegrityGuard.handleException(e);

            returnCode = 4;
          }

          bm.recycle();

          System.gc();

          // The EXIF step works on the written file, not on the bitmap, so it can follow the
          // recycle.
          CameraUtils.writeExifTags(filename, "PhotoSequence Pro");

          bm.recycle();
        } else {
          DebugLog.error("ShaderFX", "Unable to save HD render");

          returnCode = 1;
        }
      } catch (OutOfMemoryError e) {
        // This also catches the readback OutOfMemoryError that renderHd rethrows after its
        // cleanup.
        returnCode = 2;
      }
    } else {
      DebugLog.debug("ShaderFX",
                String.format("Image size is too big for GL Texture (%d,%d) > (%d,%d)", bmWidth, bmHeight, maxTextureSize, maxTextureSize));

      returnCode = 3;
    }

    return returnCode;
  }

  /**
   * Needs a current GL context. Returns null if the size exceeds the renderbuffer limit or the
   * framebuffer is incomplete; an OutOfMemoryError during readback is rethrown to the caller once
   * the offscreen buffers are unbound and deleted.
   */
  private Bitmap renderHd(Bitmap startBm, int width, int height) {
    Bitmap hdBitmap = null;

    int maxRenderSize = GlUtils.getMaxRenderbufferSize();

    if ((width <= maxRenderSize) && (height <= maxRenderSize)) {
      // These equal width and height as saveHdRender passes them, since both come from the same
      // bitmap.
      int frameWidth = startBm.getWidth();
      int frameHeight = startBm.getHeight();

      IntBuffer colorBufferName = IntBuffer.allocate(1);
      IntBuffer frameBufferName = IntBuffer.allocate(1);
      OutOfMemoryError readbackError = null;

      GLES20.glGenRenderbuffers(1, colorBufferName);
      GlUtils.checkGlError("glGenRenderbuffers");

      GLES20.glGenFramebuffers(1, frameBufferName);
      GlUtils.checkGlError("glGenFramebuffers");

      GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, colorBufferName.get(0));
      GlUtils.checkGlError("glBindRenderbuffer");

      // The colour storage is RGB565 with no depth attachment; the readback below still requests
      // RGBA bytes.
      GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_RGB565, frameWidth, frameHeight);
      GlUtils.checkGlError("glRenderbufferStorage");

      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferName.get(0));
      GlUtils.checkGlError("glBindFramebuffer");

      GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, colorBufferName.get(0));
      GlUtils.checkGlError("glFramebufferRenderbuffer");

      // The effect is reset only when the framebuffer is complete. setSize must come before
      // loadBitmap, because loadBitmap keeps nothing while no texture exists. Afterwards the
      // effect stays in mode 1 at bitmap size, so on-screen drawing needs setMode, setViewport and
      // setSize again.
      if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE) {
        release();
        setMode(1);
        setViewport(frameWidth, frameHeight);
        setSize(startBm.getWidth(), startBm.getHeight());
        loadBitmap(startBm);

        draw();

        // For example, a 4000x3000 bitmap needs 12,000,000 ints (about 48 MB) here, plus about 24
        // MB for the 565 bitmap built from them; either allocation can throw.
        int totalPixels = frameWidth * frameHeight;

        try {
          int[] pixels = new int[totalPixels];
          IntBuffer pixelBuffer = IntBuffer.wrap(pixels);

          pixelBuffer.position(0);

          // glReadPixels returns the bottom row first, and on a little-endian device RGBA bytes
          // land in each int as ABGR. The mode 1 flip and red/blue swap make the array come out as
          // the top-first ARGB layout that createBitmap reads.
          GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

          GlUtils.checkGlError("glReadPixels");

          hdBitmap = Bitmap.createBitmap(pixels, frameWidth, frameHeight, Bitmap.Config.RGB_565);

          DebugLog.debug("ShaderFX", "HD bitmap succesfully created");

          pixelBuffer.clear();
        } catch (OutOfMemoryError e) {
          DebugLog.error("ShaderFX", "Memory error when reading back pixels to memory buffers to save rendered image");

          readbackError = e;
        }
      } else {
        DebugLog.error("ShaderFX", "FB not complete");
      }

      // Cleanup runs whether the framebuffer was complete or not and whether readback failed. It
      // rebinds the default buffers before deleting the offscreen ones.
      GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
      GlUtils.checkGlError("glBindRenderbuffer");

      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      GlUtils.checkGlError("glBindFramebuffer");

      GLES20.glDeleteRenderbuffers(1, colorBufferName);
      GlUtils.checkGlError("glDeleteRenderbuffers");

      GLES20.glDeleteFramebuffers(1, frameBufferName);
      GlUtils.checkGlError("glDeleteFramebuffers");

      colorBufferName.clear();
      frameBufferName.clear();

      if (readbackError != null) {
        throw readbackError;
      }
    } else {
      DebugLog.error("ShaderFX", "Requested size for saveHDrender is too big for RB object");
    }

    return hdBitmap;
  }

  /**
   * Clears to opaque black; QuadShaderEffect.draw calls this first.
   */
  protected static void clearScreen() {
    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
  }

  /**
   * This only stores the size; setViewport also passes it to glViewport.
   */
  protected final void setViewportSize(int width, int height) {
    this.viewWidth = width;
    this.viewHeight = height;
  }
}
