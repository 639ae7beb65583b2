/*
 * Rectangle on the GL2DPlane's four vertices, centred on the origin at a fixed depth, with its
 * width stretched by the aspect ratio: size 2 and aspect 1.5 give x from -1.5 to 1.5 and y from -1
 * to 1.
 */
package com.mivavik.enginelw.opengl;

//*****************************************************
//  GLMap class
//*****************************************************

public class GLMap extends GL2DPlane
{
	//*****************************************************
	// Constructor
	//*****************************************************
	public GLMap(GLVertexBuffer host)
	{
		super(host);
	}

	//*****************************************************
	// Map bounds
	//*****************************************************
	public GLMap bounds(float size, float aspect, float fixdepth)
	{
		//0, 2
		//1, 3

		verts[0].pos(-size * 0.5f * aspect, size * 0.5f, fixdepth);
		verts[1].pos(-size * 0.5f * aspect, -size * 0.5f, fixdepth);
		verts[2].pos(size * 0.5f * aspect, size * 0.5f, fixdepth);
		verts[3].pos(size * 0.5f * aspect, -size * 0.5f, fixdepth);

		return this;
	}
}
