#ifdef GL_ES
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
#endif

// Sand lit through the water: normal-mapped sun light (refracted, dimmed on its way down),
// caustics animated by the wave normals, sky ambient, and absorption/in-scattering toward the
// water colour along the viewing path under water.
uniform sampler2D u_groundTexture;    // unit 0
uniform sampler2D u_normalTexture;    // unit 1, tangent space (u = +x, v = +z)
uniform sampler2D u_causticsTexture;  // unit 2
uniform vec3 u_light_dir;             // direction the light travels (points down)
uniform vec4 u_light_color;
uniform vec4 u_top_color;             // sky colour
uniform float u_caustics_factor;

varying vec2 v_uv;
varying vec2 v_cuv;
varying vec3 v_wnormal;
varying float v_depth;
varying float v_under;

// Same constant as in water_fragment.glsl.
const vec3 WATER_COLOR = vec3(0.05, 0.26, 0.30);
// Per-channel extinction per world unit: red goes first, so deep/far floor turns blue-green.
const vec3 ABSORB = vec3(0.045, 0.018, 0.014);
const float SAND_SCALE = 1.0 / 6.0;

void main()
{
    // Wave slope of the surface above this floor point.
    vec3 wn = normalize(v_wnormal + vec3(0.0, 1e-3, 0.0));
    vec2 slope = wn.xz / max(wn.y, 0.3);

    // Refraction wobble: the floor seen through a tilted surface shifts by depth * slope * (1-1/n).
    vec2 uv = v_uv + slope * (v_depth * 0.25 * SAND_SCALE);
    vec3 sand = texture2D(u_groundTexture, uv).rgb;
    vec3 nm = texture2D(u_normalTexture, uv).xyz * 2.0 - 1.0;
    vec3 n = normalize(vec3(nm.x, max(nm.z, 0.05), -nm.y));

    // Sun light refracted into the water (steeper under water).
    vec3 toLight = -normalize(u_light_dir);
    vec3 inDir = refract(-toLight, vec3(0.0, 1.0, 0.0), 0.75);
    vec3 toLightW = (dot(inDir, inDir) > 0.0) ? -inDir : vec3(0.0, 1.0, 0.0);
    float diffuse = max(dot(n, toLightW), 0.0) * step(0.0, toLight.y);

    // Caustics: two lookups at different scales, pushed apart in different directions by the
    // wave slope, so the pattern moves and recombines as the waves pass.
    vec2 c1uv = v_cuv + slope * 0.8;
    vec2 c2uv = v_cuv * 1.37 + vec2(0.31, 0.17) + vec2(-slope.y, slope.x) * 1.1;
    float c1 = dot(texture2D(u_causticsTexture, c1uv).rgb, vec3(0.3333));
    float c2 = dot(texture2D(u_causticsTexture, c2uv).rgb, vec3(0.3333));
    float caustics = min(c1, c2) * 2.0 + c1 * c2;
    // Caustics redistribute the sun light: factor 0 = plain sun, higher = stronger pattern.
    float sunMod = (1.0 - 0.5 * u_caustics_factor) + caustics * u_caustics_factor * 1.5;

    // Light that reaches the floor is attenuated along its path down through the water.
    vec3 sunT = exp(-ABSORB * (v_depth / max(toLightW.y, 0.2)));
    vec3 ambT = exp(-ABSORB * v_depth);
    vec3 light = u_top_color.rgb * ambT * 0.8
               + u_light_color.rgb * sunT * diffuse * sunMod;
    vec3 col = sand * light;

    // Absorption and in-scattering along the viewing path under water (surface -> floor).
    vec3 T = exp(-ABSORB * v_under);
    vec3 waterLit = WATER_COLOR * (u_top_color.rgb + u_light_color.rgb * max(toLight.y, 0.0));
    col = col * T + waterLit * (vec3(1.0) - T);

    gl_FragColor = vec4(col, 1.0);
}
