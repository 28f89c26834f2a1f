/*
 * Uses the base class unchanged, including the default base shader resource.
 */
package com.seltania.effects;

import android.content.Context;

public final class QuadEffectQ extends QuadShaderEffect {
  public QuadEffectQ(Context context) {
    super(context);
  }
}
