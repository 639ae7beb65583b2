/*
 * A four-vertex rectangle that ignores the verts array and writes fixed interleaved data at depth
 * 10.1, in the diagram's corner order. Each vertex gets opaque white color and texture coordinates
 * spanning 0,0 to 1,1.
 */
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

public class GLRectangle extends GLPrimitive {
    private final float left, right, top, bottom;

    public GLRectangle(GLVertexBuffer buff, float left, float right, float top, float bottom) {
        super(buff, 4);
        this.left   = left;
        this.right  = right;
        this.top    = top;
        this.bottom = bottom;
    }

    @Override
    public void fillVertsBuffer() {
        // Writes start at this object's offset.
        obj.host.buffer.position(obj.rawOffset);
        // Each block is nine floats: position (3), color (4), texcoord (2). Four blocks make 36
        // floats. The host's attributes are not consulted, so this layout only fits a buffer using
        // exactly that order and stride.
        obj.host.buffer.put(new float[] {
                left,     top,     10.1f,
                1f,1f,1f,1f,
                0f, 0f,
        });
        obj.host.buffer.put(new float[] {
                left,     bottom, 10.1f,
                1f,1f,1f,1f,
                0f, 1f,
        });
        obj.host.buffer.put(new float[] {
                right,     top, 10.1f,
                1f,1f,1f,1f,
                1f, 0f,
        });
        obj.host.buffer.put(new float[] {
                right,     bottom,  10.1f,
                1f,1f,1f,1f,
                1f, 1f,
        });
    }
}
