/*
 * Particle set with one vertex per particle, drawn as GL_POINTS from the host buffer once allocate
 * has registered it. Colour applies to every particle at once, while position and normal are set
 * per particle by index. The stored scale is used only when pos runs, so scale must be set before
 * positions.
 */
package com.mivavik.enginelw.opengl;

import android.opengl.GLES20;

public class GLParticles extends GLPrimitive
{
	private final int numParts;
	private float scalex;
	private float scaley;
	private float nx, ny, nz;
	private float x, y, z;
	private float[] partsBuff;

	//*****************************************************
	// Constructor
	//*****************************************************
	public GLParticles(int numparts)
	{
		numParts = numparts;
		numVerts = numParts;

		// All vertices start at texture coordinate 0,0.
		verts = new GLVertex[numParts];

		scalex = 1;
		scaley = 1;

		for (int i = 0; i < numParts; i++)
			verts[i] = new GLVertex().texcoord(0, 0);
	}

	//*****************************************************
	// Allocate
	//*****************************************************
	public void allocate(GLVertexBuffer host)
	{
		// Must run before drawing, since obj holds the offset and count given by the host buffer.
		obj = host.registerObject(this);
		obj.renderType = GLES20.GL_POINTS;
	}

	//*****************************************************
	// Color setup
	//*****************************************************
	public GLParticles color(float r, float g, float b, float a)
	{
		for (int i = 0; i < numParts; i++)
			verts[i].color(r, g, b, a);

		return this;
	}

	//*****************************************************
	// Scale
	//*****************************************************
	public GLParticles scale(float x, float y)
	{
		scalex = x;
		scaley = y;

		return this;
	}

	//*****************************************************
	// Position
	//*****************************************************
	public GLParticles pos(int part, float x, float y, float z)
	{
		// Shifts by half the scale, left in x and up in y: with scale(2, 4), pos(0, 1, 1, 0)
		// stores (0, 3, 0). part must lie in 0 to numParts minus 1.
		verts[part].pos(x - scalex * 0.5f, y + scaley * 0.5f, z);

		return this;
	}

	//*****************************************************
	// Normal
	//*****************************************************
	public GLParticles normal(int part, float nx, float ny, float nz)
	{
		verts[part].normal(nx, ny, nz);

		return this;
	}
}
