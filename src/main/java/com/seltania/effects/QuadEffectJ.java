/*
 * Quad effect that differs from the base class only by returning another shader resource.
 */
package com.seltania.effects;

import android.content.Context;

import com.seltania.photosequence.DefaultIds;

public final class QuadEffectJ extends QuadShaderEffect {
  public QuadEffectJ(Context context) {
    super(context);
  }

  @Override
  protected final int getShaderResId() {
    return DefaultIds.quadEffectJShader;
  }
}
