// Night Vision: brightened luminance in green, with grain.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

vec4 main_sfx() {
  vec4 color = texture2D(sTexture, vTextureCoord);
  float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
  float grain = fract(sin(dot(vTextureCoord, vec2(12.9898, 78.233))) * 43758.5453) * 0.15;
  float level = clamp(luma * 1.8 + grain, 0.0, 1.0);
  return vec4(0.1 * level, level, 0.1 * level, color.a);
}
