// Gate overlays: unit quad in XY (a_position), uv 0..1 (a_texCoord0).
// u_texTrans scales the uv so the (Repeat-wrapped) texture tiles across the gate.
attribute vec3 a_position;
attribute vec2 a_texCoord0;

uniform mat4 u_projTrans;
uniform mat3 u_texTrans;

varying vec2 v_texCoord;

void main()
{
    v_texCoord = (u_texTrans * vec3(a_texCoord0, 1.0)).xy;
    gl_Position = u_projTrans * vec4(a_position, 1.0);
}
