// Particles: textured round point in the particle colour, faded by alpha (additive blend).
#version 100
precision mediump float;
uniform sampler2D u_Texture;
varying vec3 v_Color;
varying float v_Alpha;
void main() {
    vec4 texel = texture2D(u_Texture, gl_PointCoord);
    gl_FragColor = vec4(v_Color * texel.rgb, v_Alpha * texel.a);
}
