/*
 * Places the four plane corners of a rectangle at depth z in the diagram order: top-left,
 * bottom-left, top-right, bottom-right.
 */
package com.mivavik.enginelw.opengl;

import android.graphics.RectF;

/*
RECT 2 TRIANGLE
0-----------|2
|\          |\
|   \       |   \
|       \   |       \
|         \ |         \
1------------3
 */
public class GLRect extends GL2DPlane {
    public GLRect(GLVertexBuffer buff) {
        super(buff);
    }
    /**
     * Changes only positions and returns this for chaining.
     */
    public GLRect bounds(RectF rect, float z) {
        verts[0].pos(rect.left,  rect.top,    z);
        verts[1].pos(rect.left,  rect.bottom, z);
        verts[2].pos(rect.right, rect.top,    z);
        verts[3].pos(rect.right, rect.bottom, z);
        return this;
    }
}
