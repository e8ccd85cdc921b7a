#ifdef GL_ES
precision mediump float;
#endif

// Hemisphere ambient (sky colour from above, ground colour from below) plus one directional
// light. In the world pass u_light_dir is the direction the light travels (world.mLightDir, y < 0).
// The HUD weapon pass sets Vector3.Y, meant as "light from above"; a light can never travel
// upward in this game, so a direction with y > 0 is taken as pointing toward the light.
uniform vec3 u_light_dir;
uniform vec4 u_light_color;
uniform vec4 u_top_color;
uniform vec4 u_bottom_color;

varying vec4 v_color;
varying vec3 v_normal;

void main()
{
    // The small bias keeps normalize() defined for a degenerate (zero) normal.
    vec3 n = normalize(v_normal + vec3(0.0, 1e-4, 0.0));
    vec3 l = normalize(u_light_dir);
    vec3 toLight = (l.y > 0.0) ? l : -l;

    float hemi = 0.5 + 0.5 * n.y;
    vec3 ambient = mix(u_bottom_color.rgb, u_top_color.rgb, hemi);
    float diffuse = max(dot(n, toLight), 0.0);
    // A soft back light (wrap) keeps the shadow side from going flat.
    float back = max(dot(n, -toLight), 0.0) * 0.15;

    vec3 light = ambient + u_light_color.rgb * (diffuse + back * 0.5);
    gl_FragColor = vec4(v_color.rgb * light, v_color.a);
}
