/*
 * Quad effect whose only change from the base class is the shader resource it loads.
 */
package com.seltania.effects;

import android.content.Context;

import com.seltania.photosequence.DefaultIds;

public final class QuadEffectG extends QuadShaderEffect {
  public QuadEffectG(Context context) {
    super(context);
  }

  @Override
  protected final int getShaderResId() {
    return DefaultIds.quadEffectGShader;
  }
}
