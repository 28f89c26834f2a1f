/*
 * Quad effect whose only override picks the shader resource compiled by the base class.
 */
package com.seltania.effects;

import android.content.Context;

import com.seltania.photosequence.DefaultIds;

public final class QuadEffectM extends QuadShaderEffect {
  public QuadEffectM(Context context) {
    super(context);
  }

  @Override
  protected final int getShaderResId() {
    return DefaultIds.quadEffectMShader;
  }
}
