// Twist scene: bends the 200x32 linedata grid into a rolling ribbon across the screen.
#version 100
attribute vec2 linedata;    // x: 0..~1 along the ribbon, y: 0..1 across it
uniform vec2 aspect_ratio;  // larger side over smaller, each >= 1
uniform vec2 lrsum;         // left and right scroll offsets, used as phases
uniform vec4 offset;        // (0, x, y, z) random per particle set
uniform float scale;        // 0 or +/-0.05: separates the two ribbon copies
varying vec2 v_uv;
varying float v_facing;     // |cos| of the roll angle: 1 facing the viewer, 0 edge-on
varying float v_side;       // front (>0) or back (<0) of the ribbon
void main() {
    float t = linedata.x;
    float s = linedata.y - 0.5;
    float a = lrsum.x + offset.y * 6.2832;
    float b = lrsum.y + offset.z * 6.2832;
    // Roll angle: a fixed twist along the ribbon, swayed by the left and right phases.
    float theta = 4.7 * t + 1.3 * sin(a + 2.0 * t) + 1.3 * cos(b - 3.0 * t) + scale * 8.0;
    float centre = 0.35 * sin(5.0 * t + 0.7 * a + offset.w * 6.2832) + 0.15 * cos(3.0 * t - 0.5 * b);
    float width = 0.28 + 0.06 * sin(7.0 * t + b);
    float depth = s * width * sin(theta);
    float persp = 1.0 / (1.0 + 0.5 * depth);
    float y = (centre + scale + s * width * cos(theta)) * persp / aspect_ratio.y;
    float x = (t * 2.0 - 1.0) * 1.1;
    gl_Position = vec4(x, y, 0.0, 1.0);
    v_uv = linedata;
    v_facing = abs(cos(theta));
    v_side = cos(theta);
}
