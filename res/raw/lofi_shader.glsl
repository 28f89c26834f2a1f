// Lo-Fi: stronger contrast and saturation, darkened towards the corners.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
// Texture coordinates times uVUVAdj give coordinates over the image, 0 to 1.
uniform vec2 uVUVAdj;

vec4 main_sfx() {
  vec4 color = texture2D(sTexture, vTextureCoord);
  vec3 c = smoothstep(0.0, 1.0, color.rgb);
  float luma = dot(c, vec3(0.299, 0.587, 0.114));
  c = mix(vec3(luma), c, 1.4);
  vec2 pos = vTextureCoord * uVUVAdj - 0.5;
  float vignette = 1.0 - smoothstep(0.35, 0.75, length(pos));
  return vec4(clamp(c * (0.35 + 0.65 * vignette), 0.0, 1.0), color.a);
}
