/*
 * Four-vertex quad whose texture coordinates are set in an order that forms two triangles covering
 * the whole texture when drawn as a triangle strip. Both color methods tint all four vertices
 * alike and return this for chaining.
 */
package com.mivavik.enginelw.opengl;

public abstract class GL2DPlane extends GLPrimitive {
	public GL2DPlane(GLVertexBuffer buff) {
		super(buff,4);
        verts[0] = new GLVertex().texcoord(0, 0);
        verts[1] = new GLVertex().texcoord(0, 1);
        verts[2] = new GLVertex().texcoord(1, 0);
        verts[3] = new GLVertex().texcoord(1, 1);
	}
    public GL2DPlane color(float r, float g, float b, float a) {
        verts[0].color(r, g, b, a);
        verts[1].color(r, g, b, a);
        verts[2].color(r, g, b, a);
        verts[3].color(r, g, b, a);
		return this;
	}

    public GL2DPlane color(float color) {
        verts[0].color(color);
        verts[1].color(color);
        verts[2].color(color);
        verts[3].color(color);
        return this;
    }
}
