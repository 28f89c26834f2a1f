package com.seltania.effects;

/**
 * The GL names of a linked program and of its two shaders.
 */
public final class ShaderInfo {
  /**
   * 0 when linking failed or no program was made; the shader names are set even then.
   */
  public int program;
  public int vertexShader;
  public int pixelShader;

  public ShaderInfo(int program, int vertexShader, int pixelShader) {
    this.program = program;
    this.vertexShader = vertexShader;
    this.pixelShader = pixelShader;
  }
}
