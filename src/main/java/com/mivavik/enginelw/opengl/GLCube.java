package com.mivavik.enginelw.opengl;

import android.opengl.GLES20;

//*****************************************************
//  GLCube class
//*****************************************************

public class GLCube
{
	//sides: 6 * 2 = 12 triangles
	//vertex per side: 6
	//total vertex: 6 * 6
	//prepare to draw triangles!
	//prepare position, coord tex
	//then prepare params for Draw call : vbo handle, offset, count

	GLBufferObject obj;

	/**
	 * Writes 36 vertices, six per face as two triangles, into obj, a 36-vertex object of an
	 * allocated buffer. Each vertex is packed as x, y, z, U, V, so one cube takes 180 floats
	 * starting at obj.rawOffset. scale is the half edge, so the cube spans -scale to +scale on
	 * every axis.
	 */
	public GLCube(GLBufferObject obj, float scale)
	{
		this.obj = obj;
		//1 front
		obj.host.buffer.position(obj.rawOffset);
		// Every face lists the triangles (top-left, bottom-left, top-right) and (bottom-left,
		// bottom-right, top-right). U runs 0 to 1 across the face and V runs 0 to 1 downwards, so
		// V = 0 is the top edge of the texture.
		obj.host.buffer.put(new float[] {-scale, +scale, +scale/*z*/, 0.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, -scale, +scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, +scale, +scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, -scale, +scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, -scale, +scale/*z*/, 1.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, +scale, +scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});


		//2 right
		obj.host.buffer.put(new float[] {+scale, +scale, +scale/*z*/, 0.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, -scale, +scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, +scale, -scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, -scale, +scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, -scale, -scale/*z*/, 1.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, +scale, -scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});


		//3 back
		obj.host.buffer.put(new float[] {+scale, +scale, -scale/*z*/, 0.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, -scale, -scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, +scale, -scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, -scale, -scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, -scale, -scale/*z*/, 1.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, +scale, -scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});

		//4 left
		obj.host.buffer.put(new float[] {-scale, +scale, -scale/*z*/, 0.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, -scale, -scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, +scale, +scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, -scale, -scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, -scale, +scale/*z*/, 1.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, +scale, +scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});


		//5 top
		obj.host.buffer.put(new float[] {-scale, +scale, -scale/*z*/, 0.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, +scale, +scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, +scale, -scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, +scale, +scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, +scale, +scale/*z*/, 1.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, +scale, -scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});


		//6 bottom
		obj.host.buffer.put(new float[] {+scale, -scale, -scale/*z*/, 0.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, -scale, +scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, -scale, -scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});
		obj.host.buffer.put(new float[] {+scale, -scale, +scale/*z*/, 0.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, -scale, +scale/*z*/, 1.0f/*U*/, 1.0f/*V*/});
		obj.host.buffer.put(new float[] {-scale, -scale, -scale/*z*/, 1.0f/*U*/, 0.0f/*V*/});



	}

	/**
	 * Draws obj.count vertices from obj.offset as separate triangles. The 36 vertices written
	 * above give 12 triangles, and with GL_TRIANGLES any vertices past a multiple of 3 are not
	 * drawn.
	 */
	public void draw()
	{
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, obj.offset, obj.count);
	}
}
