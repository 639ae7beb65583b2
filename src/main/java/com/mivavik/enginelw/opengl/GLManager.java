/*
 * Registry of the renderer's GL resources: the add methods store an object in its list and return
 * it for chaining, and the init methods walk each list in registration order. Textures are set up
 * one at a time through gen, load and fineTune; shaders are all vertex shaders, then all fragment
 * shaders, then programs, so each program is built after both shader lists in that pass. View
 * calls for update, offset, touch and sensor input are forwarded to every registered view.
 * Registering the same object twice makes every pass act on it twice.
 */
package com.mivavik.enginelw.opengl;

import java.util.ArrayList;

//*****************************************************
//  GLManager class
//*****************************************************

public class GLManager
{
	//*****************************************************
	// Shaders, textures, buffers, projections, views
	//*****************************************************
	public ArrayList<GLVertexShader> vertexShaders = new ArrayList<>();
	ArrayList<GLFragmentShader> fragmentShaders = new ArrayList<>();
	ArrayList<GLShaderProgram> shaderPrograms = new ArrayList<>();
	ArrayList<IGLTextureCallback> textures = new ArrayList<>();
	ArrayList<GLVertexBuffer> vertexBuffers = new ArrayList<>();
	ArrayList<IGLProjection> projections = new ArrayList<>();
	ArrayList<IGLView> views = new ArrayList<>();
	protected ArrayList<GLFrameBuffer> frameBuffers = new ArrayList<>();

	//*****************************************************
	// Creator functions
	//*****************************************************
	public GLVertexShader vs(GLVertexShader vs)
	{
		vertexShaders.add(vs);
		return vs;
	}

	public GLFragmentShader fs(GLFragmentShader fs)
	{
		fragmentShaders.add(fs);
		return fs;
	}

	public GLShaderProgram program(GLVertexShader vs, GLFragmentShader fs)
	{
		GLShaderProgram shaderProgram = new GLShaderProgram(vs, fs);
		shaderPrograms.add(shaderProgram);
		return shaderProgram;
	}

	public IGLTextureCallback texture(IGLTextureCallback textureCallback)
	{
		textures.add(textureCallback);
		return textureCallback;
	}

	/**
	 * Empty hook that subclasses override to react to preference changes.
	 */
	public void onPrefsHaveBeenChanged(GL20Renderer glRenderer)
	{
		//do stuff in child classes
	}

	//*****************************************************
	// Init functions (Shader, VBO, FBO)
	//*****************************************************
	public void init()
	{
		// Per texture the order is gen, load, fineTune, because loading and parameter setting work
		// on the name gen creates.
		for (IGLTextureCallback tc : textures)
		{
			tc.gen();
			tc.load();
			tc.fineTune();
		}
	}

	public void initShaders()
	{
		for (GLVertexShader vs : vertexShaders)
		{
			vs.init();
		}

		for (GLFragmentShader fs : fragmentShaders)
		{
			fs.init();
		}

		for (GLShaderProgram sp : shaderPrograms)
		{
			sp.init();
		}
	}

	public void initFBO(int width, int height)
	{
		for (GLFrameBuffer fb : frameBuffers)
		{
			// Screen-sized buffers take the current surface size before init; the others keep the
			// size given by setSize.
			if (fb.isScreenSize)
				fb.setSize(width, height);

			fb.init();
		}
	}

	protected void initViews(int width, int height, float offset)
	{
		for (IGLView v : views)
		{
			v.init(width, height, offset);
		}
	}

	protected void initProjections(int width, int height)
	{
		for (IGLProjection p : projections)
		{
			p.init(width, height);
		}
	}

	public void initVBO()
	{
		// Each buffer is allocated, filled and only then handed to GL, so its data is complete
		// when uploaded.
		for (GLVertexBuffer vb : vertexBuffers)
		{
			vb.allocate();
			vb.fill();
			vb.initGLBuffer();
		}
	}

	//*****************************************************
	// Clear functions
	//*****************************************************
	public void clearVBO()
	{
		for (GLVertexBuffer b : vertexBuffers)
		{
			b.clear();
		}
	}

	//*****************************************************
	// Add functions
	//*****************************************************
	public GLVertexBuffer vbo(GLVertexBuffer host)
	{
		vertexBuffers.add(host);
		return host;
	}

	//*****************************************************
	// Get functions
	//*****************************************************
	public GLVertexBuffer vbo(int i)
	{
		// Index follows registration order; an index outside the list throws
		// IndexOutOfBoundsException.
		return vertexBuffers.get(i);
	}

	public GLShaderProgram program(int i)
	{
		return shaderPrograms.get(i);
	}

	public IGLProjection proj(IGLProjection proj)
	{
		projections.add(proj);
		return proj;
	}

	//*****************************************************
	// View functions
	//*****************************************************
	public IGLView view(IGLView view)
	{
		views.add(view);
		return view;
	}

	public void updateViews(float timedelta)
	{
		for (IGLView v : views)
		{
			v.update(timedelta);
		}
	}

	//*****************************************************
	// View offset update
	//*****************************************************
	public void offset(float offset)
	{
		for (IGLView v : views)
		{
			v.offset(offset);
		}
	}

	//*****************************************************
	// Touch action update
	//*****************************************************
	public void touch(int index)
	{
		for (IGLView v : views)
		{
			v.touch(index);
		}
	}

	//*****************************************************
	// Sensor outer values update
	//*****************************************************
	public void sensor(float[] event)
	{
		for (IGLView v : views)
		{
			v.sensor(event);
		}
	}
}
