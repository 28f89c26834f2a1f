// Warm: more red and yellow, less blue.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

vec4 main_sfx() {
  vec4 color = texture2D(sTexture, vTextureCoord);
  return vec4(clamp(color.rgb * vec3(1.15, 1.05, 0.8), 0.0, 1.0), color.a);
}
