// Negative: every colour inverted.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

vec4 main_sfx() {
  vec4 color = texture2D(sTexture, vTextureCoord);
  return vec4(1.0 - color.rgb, color.a);
}
