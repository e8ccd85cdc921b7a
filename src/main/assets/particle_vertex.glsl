// Camera-facing particle quads. Each quad's 4 vertices carry the same slot number (a_index), which
// picks the particle's entry in the uniform arrays filled per batch by the renderer.
// Vertex-stage uniform cost: 52 + 52 + 4 (mat4) + 2 = 110 vec4 slots (GLES2 guarantees 128).
attribute vec2 a_position;   // quad corner, -0.5..0.5
attribute vec2 a_texcoord;
attribute float a_index;     // slot 0..51

uniform mat4 u_projTrans;
uniform vec3 u_camUp;
// The renderer passes up x direction, which points to the camera's LEFT; it is negated below
// so the texture is not mirrored.
uniform vec3 u_camRight;
uniform vec4 u_position_angle[52];  // world x, y, z, rotation angle (radians)
uniform vec3 u_scale_alpha[52];     // scale x, scale y, alpha

varying vec2 v_texCoord;
varying float v_alpha;

void main()
{
    int i = int(a_index + 0.5);
    vec4 pa = u_position_angle[i];
    vec3 sa = u_scale_alpha[i];

    // Scale in the particle's own frame, then rotate about the view axis.
    vec2 c = a_position * sa.xy;
    float cs = cos(pa.w);
    float sn = sin(pa.w);
    vec2 r = vec2(cs * c.x - sn * c.y, sn * c.x + cs * c.y);

    vec3 world = pa.xyz - u_camRight * r.x + u_camUp * r.y;

    v_texCoord = a_texcoord;
    v_alpha = clamp(sa.z, 0.0, 1.0);
    gl_Position = u_projTrans * vec4(world, 1.0);
}
