// Sprites (airplanes, cumulus and their shadows): the atlas cell u_atlas = (u0, v0, u1, v1).
uniform mat4 mvpMatrix;
uniform vec4 u_atlas;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec2 a_TexCoordinate;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;

void main()
{
    v_Color = a_Color;
    v_TexCoordinate = mix(u_atlas.xy, u_atlas.zw, a_TexCoordinate);
    gl_Position = mvpMatrix * a_Position;
}
