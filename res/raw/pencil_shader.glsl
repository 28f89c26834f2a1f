// Pencil: dark grey strokes where neighbouring pixels differ, on white paper.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
// The size of one image pixel in texture coordinates.
uniform vec2 uVUVStep;

float luma(vec2 offset) {
  return dot(texture2D(sTexture, vTextureCoord + offset * uVUVStep).rgb, vec3(0.299, 0.587, 0.114));
}

vec4 main_sfx() {
  float center = luma(vec2(0.0, 0.0));
  float gx = luma(vec2(1.0, 0.0)) - luma(vec2(-1.0, 0.0));
  float gy = luma(vec2(0.0, 1.0)) - luma(vec2(0.0, -1.0));
  float gx2 = luma(vec2(2.0, 2.0)) - luma(vec2(-2.0, -2.0));
  float gy2 = luma(vec2(2.0, -2.0)) - luma(vec2(-2.0, 2.0));
  float stroke = clamp(2.0 * (length(vec2(gx, gy)) + 0.5 * length(vec2(gx2, gy2))), 0.0, 1.0);
  float paper = 0.85 + 0.15 * center;
  return vec4(vec3(paper * (1.0 - stroke)), 1.0);
}
