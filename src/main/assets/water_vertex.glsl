// Water surface. The WaterMesh carries world-space positions (y = water height, about 8) and
// accumulated, NOT normalised, vertex normals.
attribute vec3 a_position;
attribute vec3 a_normal;

uniform mat4 u_projTrans;
uniform vec3 u_campos;

varying vec3 v_view;     // camera -> surface point (world), computed here in full precision
varying vec3 v_normal;   // unnormalised surface normal

void main()
{
    v_view = a_position - u_campos;
    v_normal = a_normal;
    gl_Position = u_projTrans * vec4(a_position, 1.0);
}
