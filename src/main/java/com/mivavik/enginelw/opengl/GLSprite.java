package com.mivavik.enginelw.opengl;

/*
RECT 2 TRIANGLE
0-----------|2
|\          |\
|   \       |   \
|       \   |       \
|         \ |         \
1------------3
 */
public class GLSprite extends GL2DPlane {
    private float scaley = 1f;
    private float scalex = 1f;

    public GLSprite(GLVertexBuffer buff, float scalex, float scaley) {
        super(buff);
        this.scalex = scalex;
        this.scaley = scaley;
    }

    /**
     * Centers a scalex by scaley quad on x,y in diagram order; for example x=0, y=0 and scale 2 by
     * 1 put vertex 0 at (-1, 0.5).
     */
    public GLSprite pos(float x, float y, float z) {
        verts[0].pos(x - scalex * 0.5f, scaley * 0.5f + y, z);
        verts[1].pos(x - scalex * 0.5f, y - scaley * 0.5f, z);
        verts[2].pos(scalex * 0.5f + x, scaley * 0.5f + y, z);
        verts[3].pos(scalex * 0.5f + x, y - scaley * 0.5f, z);
        return this;
    }
}
