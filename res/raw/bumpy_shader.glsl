// Bumpy: the frame seen through bumpy glass, refracted and lit along the bumps.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
// The size of one image pixel in texture coordinates.
uniform vec2 uVUVStep;
// Texture coordinates times uVUVAdj give coordinates over the image, 0 to 1.
uniform vec2 uVUVAdj;

vec4 main_sfx() {
  vec2 pos = vTextureCoord * uVUVAdj * 24.0;
  // Slope of the bump height sin(x) * sin(y)
  vec2 slope = vec2(cos(pos.x) * sin(pos.y), sin(pos.x) * cos(pos.y));
  vec4 color = texture2D(sTexture, vTextureCoord + slope * uVUVStep * 6.0);
  float light = 1.0 + 0.25 * dot(slope, vec2(-0.7071, -0.7071));
  return vec4(clamp(color.rgb * light, 0.0, 1.0), color.a);
}
