#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D u_texture;
// (light colour + sky colour, clamped) x group tint
uniform vec4 u_light_color;

varying vec2 v_texCoord;
varying float v_alpha;

void main()
{
    vec4 tex = texture2D(u_texture, v_texCoord);
    gl_FragColor = vec4(tex.rgb * u_light_color.rgb, tex.a * u_light_color.a * v_alpha);
}
