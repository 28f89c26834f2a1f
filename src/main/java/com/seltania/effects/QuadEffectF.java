/*
 * Quad effect that differs from the base class only in the shader resource it compiles.
 */
package com.seltania.effects;

import android.content.Context;

import com.seltania.photosequence.DefaultIds;

public final class QuadEffectF extends QuadShaderEffect {
  public QuadEffectF(Context context) {
    super(context);
  }

  @Override
  protected final int getShaderResId() {
    return DefaultIds.quadEffectFShader;
  }
}
