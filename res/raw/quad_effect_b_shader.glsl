// Black and White: the luminance only.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

vec4 main_sfx() {
  vec4 color = texture2D(sTexture, vTextureCoord);
  float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
  return vec4(vec3(luma), color.a);
}
