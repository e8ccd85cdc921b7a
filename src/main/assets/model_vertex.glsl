// Lit, tinted models (ships, buoys, weapons, springs, buoy sockets, HUD weapon).
// Mesh attributes: a_position (3), a_normal (3), a_color (4; COLOR or COLORPACKED).
// u_projTrans  = camera combined * translate * rotation (* scale for springs)
// u_normalTrans = rotation only (mat4; w = 0 drops any translation)
attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec4 a_color;

uniform mat4 u_projTrans;
uniform mat4 u_normalTrans;
uniform vec4 u_tint_color;

varying vec4 v_color;
varying vec3 v_normal;

void main()
{
    v_color = a_color * u_tint_color;
    v_normal = (u_normalTrans * vec4(a_normal, 0.0)).xyz;
    gl_Position = u_projTrans * vec4(a_position, 1.0);
}
