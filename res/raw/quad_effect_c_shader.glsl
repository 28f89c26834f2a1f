// Cross Process: strong S-curves on red and green, flattened blue, as film developed in the wrong bath.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

vec4 main_sfx() {
  vec4 color = texture2D(sTexture, vTextureCoord);
  vec3 c = color.rgb;
  vec3 curve = c * c * (3.0 - 2.0 * c);
  return vec4(curve.r, curve.g, 0.25 + 0.5 * c.b, color.a);
}
