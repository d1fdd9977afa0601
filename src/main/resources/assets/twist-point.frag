// Twist scene: shades the main ribbon with box/gradient/edge colours, reflection and light.
#version 100
precision mediump float;
uniform int u_screenWidth;
uniform int u_screenHeight;
uniform vec4 BackgroundLightColour, ReflectionColour, EnvironmentMapColour, EdgeColour;
uniform vec3 BoxColour0, BoxColour1, BoxColour2, gradientColour0, gradientColour1, XtraColour;
uniform float brightness;
uniform float light;
varying vec2 v_uv;
varying float v_facing;
varying float v_side;
void main() {
    float edge = smoothstep(0.35, 0.5, abs(v_uv.y - 0.5));
    vec3 box = mix(BoxColour2, mix(BoxColour0, BoxColour1, v_uv.y), step(0.0, v_side));
    vec3 col = mix(box, mix(gradientColour0, gradientColour1, v_uv.x), 0.5) + 0.1 * XtraColour;
    col *= mix(1.0, v_facing, light);
    col += ReflectionColour.rgb * ReflectionColour.a * pow(v_facing, 16.0) * light;
    col += EnvironmentMapColour.rgb * EnvironmentMapColour.a * (1.0 - v_facing) * 0.5;
    col = mix(col, EdgeColour.rgb, edge * EdgeColour.a);
    vec2 p = gl_FragCoord.xy / max(vec2(float(u_screenWidth), float(u_screenHeight)), 1.0);
    col += BackgroundLightColour.rgb * BackgroundLightColour.a * 0.2 * (1.0 - p.y);
    gl_FragColor = vec4(col * brightness, (0.5 + 0.5 * v_facing) * (1.0 - 0.5 * edge));
}
