// Sprites: u_color multiplies (white for a body, black and translucent for a shadow). Coloured
// texels take the kind colour u_color1 at their own brightness; grey and white texels (clouds)
// keep their own colour.
precision mediump float;

uniform sampler2D u_Texture;
uniform vec4 u_color;
uniform vec4 u_color1;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;

void main()
{
    vec4 tex = texture2D(u_Texture, v_TexCoordinate);
    vec3 c = tex.rgb * u_color.rgb;
    float hi = max(c.r, max(c.g, c.b));
    float sat = (hi - min(c.r, min(c.g, c.b))) / max(hi, 0.001);
    gl_FragColor = vec4(mix(c, u_color1.rgb * hi, sat), tex.a * u_color.a) * v_Color;
}
