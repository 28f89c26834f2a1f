/*
 * Bumpy pass that feeds two extra vec2 uniforms to its shader on top of the base quad setup.
 * initShader resolves both locations once the base program exists and throws if either is absent.
 * setSize stores, next to the base UV step, the padded texture size divided by the image size on
 * each axis. applyTextureUniform uploads both uniforms on every draw.
 */
package com.seltania.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.seltania.photosequence.DefaultIds;
import com.seltania.utils.DebugLog;

public final class BumpyEffect extends QuadShaderEffect {
  private float[] uvAdj = new float[2];
  private int uvStepHandle;
  private int uvAdjHandle;

  public BumpyEffect(Context context) {
    super(context);
  }

  @Override
  protected final int getShaderResId() {
    return DefaultIds.bumpyShader;
  }

  @Override
  protected final void initShader() {
    super.initShader();

    if (this.shaderInfo != null) {
      int program = this.shaderInfo.program;

      this.uvStepHandle = GLES20.glGetUniformLocation(program, "uVUVStep");

      GlUtils.checkGlError("glGetUniformLocation uVUVStep");

      if (this.uvStepHandle == -1) {
        throw new RuntimeException("Could not get attrib location for uVUVStep");
      }

      this.uvAdjHandle = GLES20.glGetUniformLocation(program, "uVUVAdj");

      GlUtils.checkGlError("glGetUniformLocation mVUVAdjHandle");

      if (this.uvAdjHandle == -1) {
        throw new RuntimeException("Could not get attrib location for uVUVAdj");
      }

    }
    else
      DebugLog.error("BumpySFX", "Invalid shaderinfo. InitShader base class before grabbing shader info");
  }

  @Override
  public final void setSize(int w, int h)
  {
    super.setSize(w, h);

    // This ratio is the reciprocal of the uMax the base setSize wrote: if getTextureSize(300)
    // returned 512, wAdj would be 512/300 ≈ 1.707 against uMax ≈ 0.586.
    float wAdj = 1.0F * GlUtils.getTextureSize(this.width) / this.width;
    float hAdj = 1.0F * GlUtils.getTextureSize(this.height) / this.height;

    this.uvAdj[0] = wAdj;
    this.uvAdj[1] = hAdj;
  }

  @Override
  public final void applyTextureUniform()
  {
    super.applyTextureUniform();

    // Both uniforms go after the base call has pointed the sampler at unit 0.
    GLES20.glUniform2fv(this.uvStepHandle, 1, this.uvStep, 0);

    GlUtils.checkGlError("glUniform2fv UV step");

    GLES20.glUniform2fv(this.uvAdjHandle, 1, this.uvAdj, 0);

    GlUtils.checkGlError("glUniform2fv UV step");
  }
}
