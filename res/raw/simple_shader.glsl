// Simple: the colours reduced to a few flat levels.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

vec4 main_sfx() {
  vec4 color = texture2D(sTexture, vTextureCoord);
  return vec4(floor(color.rgb * 4.0 + 0.5) / 4.0, color.a);
}
