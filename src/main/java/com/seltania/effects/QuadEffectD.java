package com.seltania.effects;

import android.content.Context;

import com.seltania.photosequence.DefaultIds;

/**
 * Quad effect whose fragment body comes from the quadEffectDShader resource.
 */
public final class QuadEffectD extends QuadShaderEffect {
  public QuadEffectD(Context context) {
    super(context);
  }

  /**
   * The only override; all else comes from QuadShaderEffect.
   */
  @Override
  protected final int getShaderResId() {
    return DefaultIds.quadEffectDShader;
  }
}
