/*
 * Holds a primitive's vertices and the slot that registerObject returns from a vertex buffer, then
 * writes them into that buffer's shared float buffer from the slot's raw offset. For each vertex
 * it writes one array per attribute, in the iteration order of the host's attribute keys. So every
 * attribute the host uses must be set on every vertex.
 */
package com.mivavik.enginelw.opengl;

/*
PRIMITIVE SKELETON
 */
public abstract class GLPrimitive implements IGLPrimitiveCallback {
    public GLVertex[] verts;
    int numVerts;

    public GLBufferObject obj;

    public GLPrimitive(GLVertexBuffer buff, int numverts) {
        allocate(buff, numverts);
    }

    /**
     * Must run before fillVertsBuffer. The array entries start out null and must be filled with
     * vertices. The no-argument constructor leaves verts and obj null.
     */
    public void allocate(GLVertexBuffer buff, int numverts) {
        numVerts = numverts;
        verts = new GLVertex[numverts];
        obj = buff.registerObject(this);
    }

    public GLPrimitive() {

    }

//call in buffer
@Override
    public void fillVertsBuffer() {
        obj.host.buffer.position(obj.rawOffset);
        for(int i = 0; i < numVerts; i++) {
            for (GLVertexBuffer.GLBufferAttribute key : obj.host.attributes.keySet()) {
                switch (key) {
                    case POSITION:
                        obj.host.buffer.put(verts[i].pos);
                        break;
                    case NORMAL:
                        obj.host.buffer.put(verts[i].normal);
                        break;
                    case TEXCOORD:
                        obj.host.buffer.put(verts[i].texcoord);
                        break;
                    case COLOR:
                        obj.host.buffer.put(verts[i].color);
                        break;
                }
            }
        }
    }
}
