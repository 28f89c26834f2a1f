// Green: a green tint over the luminance.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

vec4 main_sfx() {
  vec4 color = texture2D(sTexture, vTextureCoord);
  float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
  return vec4(mix(color.rgb, luma * vec3(0.4, 1.0, 0.4), 0.7), color.a);
}
