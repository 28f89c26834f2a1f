/*
 * Quad effect that keeps all base behaviour and only swaps in its own shader resource.
 */
package com.seltania.effects;

import android.content.Context;

import com.seltania.photosequence.DefaultIds;

public final class QuadEffectI extends QuadShaderEffect {
  public QuadEffectI(Context context) {
    super(context);
  }

  @Override
  protected final int getShaderResId() {
    return DefaultIds.quadEffectIShader;
  }
}
