package com.seltania.effects;

import android.content.Context;

import com.seltania.photosequence.DefaultIds;

/**
 * Quad effect whose fragment body comes from the quadEffectBShader resource.
 */
public final class QuadEffectB extends QuadShaderEffect {
  public QuadEffectB(Context context) {
    super(context);
  }

  /**
   * The only override; all else comes from QuadShaderEffect.
   */
  @Override
  protected final int getShaderResId() {
    return DefaultIds.quadEffectBShader;
  }
}
