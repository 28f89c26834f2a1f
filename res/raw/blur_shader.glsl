// Blur: a weighted average of the pixel and its neighbours.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
// The size of one image pixel in texture coordinates.
uniform vec2 uVUVStep;

vec4 main_sfx() {
  vec4 sum = texture2D(sTexture, vTextureCoord) * 0.2;
  sum += texture2D(sTexture, vTextureCoord + vec2(2.0, 0.0) * uVUVStep) * 0.1;
  sum += texture2D(sTexture, vTextureCoord - vec2(2.0, 0.0) * uVUVStep) * 0.1;
  sum += texture2D(sTexture, vTextureCoord + vec2(0.0, 2.0) * uVUVStep) * 0.1;
  sum += texture2D(sTexture, vTextureCoord - vec2(0.0, 2.0) * uVUVStep) * 0.1;
  sum += texture2D(sTexture, vTextureCoord + vec2(2.0, 2.0) * uVUVStep) * 0.1;
  sum += texture2D(sTexture, vTextureCoord - vec2(2.0, 2.0) * uVUVStep) * 0.1;
  sum += texture2D(sTexture, vTextureCoord + vec2(2.0, -2.0) * uVUVStep) * 0.1;
  sum += texture2D(sTexture, vTextureCoord - vec2(2.0, -2.0) * uVUVStep) * 0.1;
  return sum;
}
