// No effect: the frame as it is.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

vec4 main_sfx() {
  return texture2D(sTexture, vTextureCoord);
}
