// Sea floor. It is drawn first, from the SAME WaterMesh as the water surface, with depth test and
// depth write off, so it needs no depth of its own. The floor is a flat plane at y = 0 (where the
// buoy chains and ship anchors end, so the water is about 8 deep).
//
// Each vertex stays at its water-surface position on screen, and the shading uses the point where
// the view ray through that surface point meets the floor. The floor therefore covers exactly the
// screen area of the water drawn over it (no gap at the far edge of the mesh), and it lines up with
// submerged models, which are drawn at their true positions. For a flat surface that floor point
// is linear in the surface point, so interpolating it per vertex is exact.
attribute vec3 a_position;   // water surface point (world)
attribute vec3 a_normal;     // water surface normal there (unnormalised)

uniform mat4 u_projTrans;
uniform vec3 u_campos;

varying vec2 v_uv;         // sand / normal map uv at the floor point
varying vec2 v_cuv;        // caustics uv at the floor point
varying vec3 v_wnormal;    // water surface normal above
varying float v_depth;     // water depth (surface height above the floor)
varying float v_under;     // length of the view ray under water (surface -> floor)

const float FLOOR_Y = 0.0;
const float SAND_SCALE = 1.0 / 6.0;       // one sand tile per 6 world units
const float CAUSTICS_SCALE = 1.0 / 5.0;   // one caustics tile per 5 world units

void main()
{
    vec3 s = a_position;
    float depth = max(s.y - FLOOR_Y, 0.0);
    vec3 d = s - u_campos;
    float h = -d.y;   // camera height above this surface point
    vec3 p;
    if (h > 0.05) {
        // Continue the view ray below the surface until it has dropped by 'depth'. The factor is
        // capped so rays close to the horizon stay finite (they are fully fogged anyway).
        p = s + d * min(depth / h, 40.0);
    } else {
        // Camera at or below the surface (debug camera): look straight down.
        p = vec3(s.x, FLOOR_Y, s.z);
    }
    v_depth = depth;
    v_under = length(p - s);
    v_uv = p.xz * SAND_SCALE;
    v_cuv = p.xz * CAUSTICS_SCALE;
    v_wnormal = a_normal;
    gl_Position = u_projTrans * vec4(s, 1.0);
}
