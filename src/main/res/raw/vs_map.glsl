// Map halves and the cirrus layer. u_mode is 0 for the map; for the cirrus layer it is the
// cirrus speed, and the texture scrolls along u with u_curTime (seconds).
uniform mat4 mvpMatrix;
uniform float u_mode;
uniform float u_curTime;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec2 a_TexCoordinate;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;

void main()
{
    v_Color = a_Color;
    v_TexCoordinate = a_TexCoordinate + vec2(fract(u_mode * u_curTime * 0.01), 0.0);
    gl_Position = mvpMatrix * a_Position;
}
