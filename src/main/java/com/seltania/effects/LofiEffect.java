/*
 * Lofi pass that adds one vec2 uniform to the base quad shader. initShader finds its location
 * after the base program compiles and throws if the shader lacks it. setSize fills it with padded
 * texture size divided by image size per axis, and applyTextureUniform uploads it on every draw.
 */
package com.seltania.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.seltania.photosequence.DefaultIds;
import com.seltania.utils.DebugLog;

public final class LofiEffect extends QuadShaderEffect {
  private float[] uvAdj = new float[2];
  private int uvAdjHandle;

  public LofiEffect(Context context) {
    super(context);
  }

  @Override
  protected final int getShaderResId() {
    return DefaultIds.lofiShader;
  }

  @Override
  protected final void initShader() {
    super.initShader();

    if (this.shaderInfo != null) {
      this.uvAdjHandle = GLES20.glGetUniformLocation(this.shaderInfo.program, "uVUVAdj");

      GlUtils.checkGlError("glGetUniformLocation mVUVAdj");

      if (this.uvAdjHandle == -1) {
        throw new RuntimeException("Could not get attrib location for mVUVAdj");
      }

    }
    else
      DebugLog.error("LofiSFX", "Invalid shaderinfo. InitShader base class before grabbing shader info");
  }

  @Override
  public final void setSize(int w, int h)
  {
    super.setSize(w, h);

    // Each entry is the reciprocal of the uMax or vMax that the base setSize wrote into the vertex
    // data.
    float wAdj = 1.0F * GlUtils.getTextureSize(this.width) / this.width;
    float hAdj = 1.0F * GlUtils.getTextureSize(this.height) / this.height;

    this.uvAdj[0] = wAdj;
    this.uvAdj[1] = hAdj;
  }

  @Override
  public final void applyTextureUniform()
  {
    super.applyTextureUniform();

    GLES20.glUniform2fv(this.uvAdjHandle, 1, this.uvAdj, 0);

    GlUtils.checkGlError("glUniform2fv UV adj");
  }
}
