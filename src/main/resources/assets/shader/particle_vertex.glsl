// Particles: moves each point from its origin by velocity and acceleration, fading by age.
#version 100
uniform mat4 u_MVPMatrix;
attribute vec3 a_Origin;
attribute vec3 a_Acceleration;
attribute vec3 a_Velocity;
attribute float a_LifeSpan;
attribute float a_Age;
attribute float a_Time;
attribute vec3 a_Color;
varying vec3 v_Color;
varying float v_Alpha;
void main() {
    float t = a_Time;
    vec3 motion = a_Velocity * t + 0.5 * a_Acceleration * t * t;
    vec3 p = a_Origin + vec3(0.2 * motion.xy, 0.0);
    // Ease z toward -0.6 so points never reach the eye however far they travel.
    p.z = a_Origin.z + (-0.6 - a_Origin.z) * (1.0 - exp(-0.1 * max(motion.z, 0.0)));
    // Same rule as ParticleEmitter.Particle.update.
    v_Alpha = clamp(a_LifeSpan - 10.0 * a_Time * (a_Age + a_Time * 0.1), 0.0, 1.0);
    v_Color = a_Color;
    gl_Position = u_MVPMatrix * vec4(p, 1.0);
    gl_PointSize = clamp(40.0 / max(gl_Position.w, 0.1), 2.0, 30.0);
    if (v_Alpha <= 0.0) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);   // dead slot: outside the clip volume
        gl_PointSize = 1.0;
    }
}
