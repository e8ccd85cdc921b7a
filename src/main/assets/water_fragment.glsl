#ifdef GL_ES
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
#endif

// Sky reflection (cubemap) with Fresnel, a sun highlight, and a tinted water body. Alpha < 1
// lets the sea floor (drawn first) show through; it rises toward grazing angles where the
// surface mostly reflects.
uniform vec3 u_light_dir;      // direction the light travels (points down)
uniform vec4 u_light_color;
uniform vec4 u_top_color;      // sky colour, lights the water body
uniform samplerCube u_environmentCubemap;

varying vec3 v_view;
varying vec3 v_normal;

// Colour of the water body; the same constant as in ground_fragment.glsl.
const vec3 WATER_COLOR = vec3(0.05, 0.26, 0.30);
// The simulated waves are low (about +-0.1); steepening the normals makes them readable.
const float NORMAL_BOOST = 2.0;

void main()
{
    vec3 n = v_normal + vec3(0.0, 1e-3, 0.0);
    n = normalize(vec3(n.x * NORMAL_BOOST, n.y, n.z * NORMAL_BOOST));

    float dist = length(v_view);
    vec3 v = v_view / max(dist, 1e-3);           // camera -> surface
    vec3 toLight = -normalize(u_light_dir);

    // Reflect the view ray about the wave normal. Steep wave faces can tip the ray below the
    // horizon; mirror it back up so it always samples the sky.
    vec3 r = reflect(v, n);
    r.y = abs(r.y);
    vec3 sky = textureCube(u_environmentCubemap, r).rgb;

    // Schlick Fresnel (water F0 ~ 0.02), floored a little so the sky is always present.
    float cosi = clamp(-dot(v, n), 0.0, 1.0);
    float fresnel = 0.02 + 0.98 * pow(1.0 - cosi, 5.0);
    fresnel = clamp(0.1 + fresnel, 0.0, 1.0);

    // Water body lit by sky and sun.
    vec3 body = WATER_COLOR * (u_top_color.rgb + u_light_color.rgb * max(toLight.y, 0.0));

    // Sun highlight: tight glint plus a broad sheen.
    vec3 h = normalize(toLight - v);
    float nh = max(dot(n, h), 0.0);
    float spec = pow(nh, 1500.0) * 1.2 + pow(nh, 96.0) * 0.1;
    spec *= step(0.0, toLight.y);
    vec3 specular = u_light_color.rgb * spec;

    float alpha = clamp(0.25 + 0.75 * fresnel, 0.0, 1.0);
    // Colour written over the floor: body colour blended to the reflection by Fresnel, weighted
    // so that src*alpha carries the Fresnel share of the sky.
    vec3 col = mix(body, sky, fresnel / alpha);
    alpha = clamp(alpha + dot(specular, vec3(0.333)), 0.0, 1.0);
    gl_FragColor = vec4(col + specular, alpha);
}
