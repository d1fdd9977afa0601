// Textured quad: draws the bitmap opaque, flipping v since its first row is at t=0.
#version 100
precision mediump float;
uniform sampler2D u_Texture;
varying vec2 v_TexCoordinate;
void main() {
    vec4 texel = texture2D(u_Texture, vec2(v_TexCoordinate.x, 1.0 - v_TexCoordinate.y));
    gl_FragColor = vec4(texel.rgb, 1.0);
}
