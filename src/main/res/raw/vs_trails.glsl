// Trail strips. Per vertex a_Color holds x: birth time (s), yz: the direction (x, -y) or (-x, y),
// w: side 0/1; a_TexCoordinate holds the distance flown and the side.
uniform mat4 mvpMatrix;
uniform vec4 u_atlas;
uniform float u_curTime;
uniform float u_trailsAge;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec2 a_TexCoordinate;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;

void main()
{
    // 0 at birth, 1 once u_trailsAge seconds old
    float age = clamp((u_curTime - a_Color.x) / u_trailsAge, 0.0, 1.0);
    vec4 pos = a_Position;
    // (z, y) of the stored direction is perpendicular to the flight, to one side or the other;
    // the trail widens as it ages
    pos.xy += a_Color.zy * (0.002 + 0.004 * age);
    // along the trail the atlas cell is walked back and forth, so it stays continuous
    float along = abs(mod(a_TexCoordinate.x, 2.0) - 1.0);
    v_TexCoordinate = mix(u_atlas.xy, u_atlas.zw, vec2(along, a_TexCoordinate.y));
    v_Color = vec4(1.0, 1.0, 1.0, 1.0 - age);
    gl_Position = mvpMatrix * pos;
}
