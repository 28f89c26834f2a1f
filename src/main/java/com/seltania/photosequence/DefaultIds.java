/*
 * Mirrors R.raw ids under the names the camera and effect code reads; effect classes return the
 * shader ids from getShaderResId to choose their fragment shader source.
 */
package com.seltania.photosequence;

/**
 * Raw resource ids: the default shutter sound and the effects' fragment shaders.
 */
public final class DefaultIds {
    public static final int default_shutter_sound = R.raw.default_shutter_sound;
    public static final int baseShader = R.raw.base_shader;
    /**
     * EdgeEffect and PencilEffect extend BlurEffect but return edgeShader and pencilShader
     * instead, keeping its neighbour sampling.
     */
    public static final int blurShader = R.raw.blur_shader;
    public static final int bumpyShader = R.raw.bumpy_shader;
    public static final int edgeShader = R.raw.edge_shader;
    public static final int lofiShader = R.raw.lofi_shader;
    public static final int pencilShader = R.raw.pencil_shader;
    public static final int simpleShader = R.raw.simple_shader;
    /**
     * QuadEffectB, QuadEffectC and QuadEffectD return these three ids in turn; each id names its
     * own raw file.
     */
    public static final int quadEffectBShader = R.raw.quad_effect_b_shader;
    public static final int quadEffectCShader = R.raw.quad_effect_c_shader;
    public static final int quadEffectDShader = R.raw.quad_effect_d_shader;
    public static final int quadEffectFShader = R.raw.quad_effect_f_shader;
    public static final int quadEffectGShader = R.raw.quad_effect_g_shader;
    public static final int quadEffectIShader = R.raw.quad_effect_i_shader;
    public static final int quadEffectJShader = R.raw.quad_effect_j_shader;
    public static final int quadEffectMShader = R.raw.quad_effect_m_shader;
    public static final int quadEffectNShader = R.raw.quad_effect_n_shader;
    public static final int quadEffectRShader = R.raw.quad_effect_r_shader;
}
