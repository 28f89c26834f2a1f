/*
 * Blur pass built on the shared quad pipeline. The base class compiles the program from the blur
 * shader resource, and initShader then looks up the uVUVStep uniform. On each draw,
 * applyTextureUniform sets the sampler unit and then sends the per-pixel UV step that setSize
 * computed.
 */
package com.seltania.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.seltania.photosequence.DefaultIds;
import com.seltania.utils.DebugLog;

public class BlurEffect extends QuadShaderEffect {
  private int uvStepHandle;

  public BlurEffect(Context context) {
    super(context);
  }

  @Override
  protected int getShaderResId() {
    return DefaultIds.blurShader;
  }

  @Override
  protected final void initShader() {
    super.initShader();

    if (this.shaderInfo != null) {
      this.uvStepHandle = GLES20.glGetUniformLocation(this.shaderInfo.program, "uVUVStep");

      GlUtils.checkGlError("glGetUniformLocation uVUVStep");

      // A missing step uniform throws, unlike the base attributes, which are only logged.
      if (this.uvStepHandle == -1) {
        throw new RuntimeException("Could not get attrib location for uVUVStep");
      }

    }
    else
      DebugLog.error("BlurSFX", "Invalid shaderinfo. InitShader base class before grabbing shader info");
  }

  @Override
  public final void applyTextureUniform()
  {
    super.applyTextureUniform();

    GLES20.glUniform2fv(this.uvStepHandle, 1, this.uvStep, 0);

    GlUtils.checkGlError("glUniform2fv UV step");
  }
}
