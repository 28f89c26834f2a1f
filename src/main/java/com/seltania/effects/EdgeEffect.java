package com.seltania.effects;

import android.content.Context;

import com.seltania.photosequence.DefaultIds;

/**
 * Samples each pixel's neighbours, one uvStep apart, as BlurEffect does, with the edge shader.
 */
public final class EdgeEffect extends BlurEffect {
  public EdgeEffect(Context context) {
    super(context);
  }

  /**
   * The only override: the sampling is BlurEffect's, the shader is the edge one.
   */
  @Override
  protected final int getShaderResId() {
    return DefaultIds.edgeShader;
  }
}
