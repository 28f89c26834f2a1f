// Sepia: brown tones of an old print.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

vec4 main_sfx() {
  vec4 color = texture2D(sTexture, vTextureCoord);
  vec3 c = color.rgb;
  vec3 sepia = vec3(dot(c, vec3(0.393, 0.769, 0.189)),
                    dot(c, vec3(0.349, 0.686, 0.168)),
                    dot(c, vec3(0.272, 0.534, 0.131)));
  return vec4(min(sepia, 1.0), color.a);
}
