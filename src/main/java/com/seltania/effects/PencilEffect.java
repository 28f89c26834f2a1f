package com.seltania.effects;

import android.content.Context;

import com.seltania.photosequence.DefaultIds;

/**
 * Samples each pixel's neighbours, one uvStep apart, as BlurEffect does, with the pencil shader.
 */
public final class PencilEffect extends BlurEffect {
  public PencilEffect(Context context) {
    super(context);
  }

  /**
   * The only override: the pencil shader, with sampling and uvStep as BlurEffect has them.
   */
  @Override
  protected final int getShaderResId() {
    return DefaultIds.pencilShader;
  }
}
