/*
 * Loads a Wavefront OBJ asset with ObjLoader and the FloatMesh factory, scales it, and flattens
 * every face into three vertices carrying position, normal and texture coordinate. The vertices
 * are then registered in the host buffer as an object drawn with GL_TRIANGLES. Parsing is skipped
 * when the same asset name is loaded again, but registration runs on every call.
 */
package com.mivavik.enginelw.opengl;

import android.opengl.GLES20;

import com.mivavik.enginelw.BaseApp;

import edu.union.graphics.FloatMesh;
import edu.union.graphics.Mesh;
import edu.union.graphics.Model;
import edu.union.graphics.ObjLoader;

import java.io.IOException;
import java.io.InputStream;

//*****************************************************
//  GLOBJ class
//*****************************************************

public class GLOBJ extends GLPrimitive
{
	Mesh mesh = null;

	Model model = null;
	private String name = "";

	public GLOBJ load(GLVertexBuffer host, String asset, float size)
	{
		// Same name as last time keeps the parsed vertices and goes straight to registration.
		if (!name.equals(asset))
		{
			name = asset;

			ObjLoader loader = new ObjLoader();
			loader.setFactory(FloatMesh.factory());
			InputStream infile = null;
			try
			{
				infile = BaseApp.getContext().getAssets().open(asset);
				model = loader.load(infile);
				infile.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// No model of this name: nothing of the previous one is kept under it.
				model = null;
				numVerts = 0;
			}

			if (model != null)
			{
				mesh = model.getFrame(0).getMesh();

				mesh.scale(size);

				// Each face is taken as a triangle, three vertices each: 12 faces give 36
				// vertices.
				numVerts = mesh.getFaceCount() * 3;
				verts = new GLVertex[numVerts];

				int ix = 0;
				for (int i = 0; i < mesh.getFaceCount(); i++)
				{
					int[] face_ix = mesh.getFace(i);
					int[] normal_ix = mesh.getFaceNormals(i);
					int[] tex_ix = mesh.getFaceTextures(i);

					for (int j = 0; j < 3; j++)
					{
						float[] vertex = mesh.getVertexf(face_ix[j]);
						float[] normal = mesh.getNormalf(normal_ix[j]);
						float[] tex = mesh.getTextureCoordinatef(tex_ix[j]);

						// V is flipped, so 0.25 in the file becomes 0.75.
						verts[ix] = new GLVertex().pos(vertex[0], vertex[1], vertex[2]).normal(normal[0], normal[1], normal[2]).texcoord(tex[0], 1-tex[1]);

						ix++;
					}
				}
			}
		}

		// Registers even when the model failed to load, in which case numVerts is 0.
		obj = host.registerObject(this);
		obj.renderType = GLES20.GL_TRIANGLES;

		return this;
	}
}
