// Twist scene: plain faint ribbon (gradient colour times brightness), drawn under the main one.
#version 100
precision mediump float;
uniform vec4 BackgroundColour0, BackgroundColour1;
uniform vec3 gradientColour0, gradientColour1;
uniform float brightness;
uniform float light;
varying vec2 v_uv;
varying float v_facing;
void main() {
    vec3 col = mix(gradientColour0, gradientColour1, v_uv.x);
    col += 0.1 * mix(BackgroundColour0.rgb, BackgroundColour1.rgb, v_uv.y);
    col *= brightness * mix(1.0, v_facing, light);
    gl_FragColor = vec4(col, 0.6);
}
