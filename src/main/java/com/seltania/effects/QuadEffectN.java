/*
 * Quad effect that keeps the base drawing path and only names its own shader resource.
 */
package com.seltania.effects;

import android.content.Context;

import com.seltania.photosequence.DefaultIds;

public final class QuadEffectN extends QuadShaderEffect {
  public QuadEffectN(Context context) {
    super(context);
  }

  @Override
  protected final int getShaderResId() {
    return DefaultIds.quadEffectNShader;
  }
}
