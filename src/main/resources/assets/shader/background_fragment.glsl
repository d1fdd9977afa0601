// Background: diagonal top-left to bottom-right gradient plus a soft radial light glow.
#version 100
precision mediump float;
uniform vec4 u_ColorTopLeft;
uniform vec4 u_ColorBottomRight;
uniform vec4 u_BGLight;
uniform float u_ScreenWidth;
uniform float u_ScreenHeight;
varying vec2 v_TexCoordinate;   // u: 0 left, 1 right; v: 1 top, 0 bottom
void main() {
    float t = clamp(0.5 * (v_TexCoordinate.x + 1.0 - v_TexCoordinate.y), 0.0, 1.0);
    vec3 col = mix(u_ColorTopLeft.rgb, u_ColorBottomRight.rgb, t);
    vec2 size = max(vec2(u_ScreenWidth, u_ScreenHeight), 1.0);
    vec2 d = (gl_FragCoord.xy / size - vec2(0.5, 0.65)) * vec2(size.x / size.y, 1.0);
    float glow = exp(-4.0 * dot(d, d));
    col += u_BGLight.rgb * u_BGLight.a * glow;
    gl_FragColor = vec4(col, 1.0);
}
