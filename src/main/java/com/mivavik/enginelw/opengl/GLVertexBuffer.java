package com.mivavik.enginelw.opengl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Interleaved float vertex data shared by several objects. Register every attribute before any
 * object, because object offsets are computed from elementLen at registration time.
 */
public class GLVertexBuffer {
	
	/*
	 * A static final integer defining the size of float in bytes.
	 */
	public static final int FLOAT_SIZE = 4;
	
	/* 
	 * Containing all data for this GLBuffer. 
	 */
	public FloatBuffer buffer;
	
	/* 
	 * Number of floats per vertex. This is updated each time an attribute is registered and is used to compute object offsets. 
	 */
	public int elementLen = 0; 
	
	/*
	 * Containing shader and buffer attributes that correspond with it. Use registerAttribute to add attributes.
	 */
	public LinkedHashMap<GLBufferAttribute, Attribute> attributes = new LinkedHashMap<GLBufferAttribute, Attribute>();
	
	/* 
	 * Container for passing a GLBufferObject. Use registerObject to get an object added. 
	 */
	public LinkedHashMap<Integer, GLBufferObject> objects = new LinkedHashMap<Integer, GLBufferObject>();
	
	/* 
	 * GL buffer handle 
	 */
	public int bufferHandle = 0;
	/**
	 * Bytes per vertex: the sum of FLOAT_SIZE*count over all attributes. With position (3) and
	 * texcoord (2) this is 20 bytes, and elementLen is 5 floats.
	 */
	int elementStride = 0;
	/**
	 * Total vertices registered so far. It is the next object's first vertex and its key in
	 * objects.
	 */
	int lastOffset = 0;
	
	/*
	 * Set to true if this needs an update (dirty)
	 */
	public boolean needUpdate = true;
	
	
	/*
	 * Usage hint passed to glBufferData, e.g. GL_STREAM_DRAW
	 */
	private int type = -1;
	
	 /* 
	  * A enum is set to choose where this buffer is located - CPU or GPU
	  */
	private GLBufferLocation location;	
	
	public enum GLBufferLocation{
		CPU,
		GPU
	}
	
	public enum GLBufferAttribute{
		POSITION,
		COLOR,
		NORMAL,
		TEXCOORD
	}
	
	public GLVertexBuffer(GLBufferLocation location, int hint){
		this.location = location;
		this.type = hint;
	}
	
	/**
	 * Only a dirty buffer is dropped. A clean buffer keeps its objects and data.
	 */
	public void clear(){
		// only clear when this needs an update 
		if(needUpdate){
			// so clear all
			objects.clear();
			lastOffset = 0;
			if( buffer != null ){
				buffer.clear();
				buffer = null;
			}
			System.gc();
		}
	}
	
	/**
	 * Asks each attached primitive to write its vertices. Objects without a primitive callback
	 * keep whatever is already in the buffer.
	 */
	public void fill(){
		// fill only when this needs an update
		if( needUpdate){
			// check if any primitives are attached
			Iterator<Integer> it =  objects.keySet().iterator();
			while( it.hasNext() ){
				int key = it.next();
				GLBufferObject obj = objects.get(key);
				
					// is this object attached to a primitive
					if( obj.primCallback != null){
						// yeah! so fill this buffer
						obj.primCallback.fillVertsBuffer();
					}
			}
		}
	}
	
	/**
	 * Each call grows elementStride and elementLen, even when the name is already in the map and
	 * its entry is replaced.
	 */
	public GLVertexBuffer registerAttribute( GLBufferAttribute name, int handle, int offset, int count ){
		attributes.put(name, new Attribute(handle, offset, count));
		return this;
	}
	

	/*
	 * This is used to return a newly created object. The object is added to the objects map, keyed by its vertex offset.
	 */
	 public GLBufferObject registerObject(GLPrimitive prim){
		// The float offset is the first vertex times floats per vertex. After 4 vertices with
		// elementLen 5, the next object starts at float 20.
		GLBufferObject obj = new GLBufferObject(	this,
													lastOffset,					// the index of the object in the object array. Keep track of these because it gets difficult keeping track of array indices if objects in the beginning get removed and added etc 
													lastOffset	 * elementLen, 	// the offset in the array for this object 
													prim.numVerts, 	
													prim);
		objects.put(lastOffset, obj);
		// Advancing by the vertex count keeps keys unique and increasing.
		lastOffset = lastOffset + prim.numVerts;
		
		return obj;
	}
	 public GLBufferObject registerObject(int v){
		 GLBufferObject obj = new GLBufferObject(this,
				 								lastOffset,						// the index of the object in the object array. Keep track of these because it gets difficult keeping track of array indices if objects in the beginning get removed and added etc
				 								lastOffset	 * elementLen, 		// the offset in the array for this object 
				 								v);
		 		
		 objects.put(lastOffset, obj);	
		 lastOffset = lastOffset + v;
		 		
		 return obj;
	}
	 
	 /*
	  * If this is not a memory buffer, this method initializes the GL pipeline and fills the buffer
	  */
	 public void initGLBuffer(){
		// only buffers that are not located on the CPU are uploaded
		if( location != GLBufferLocation.CPU){
			
			// deletes buffer - model has been altered		
			if (bufferHandle != 0){
				GLES20.glDeleteBuffers(1, new int[] {bufferHandle}, 0);
			}
			
			// creates buffer
			int[] b = new int[1];
			GLES20.glGenBuffers(1, b, 0);
			// glGenBuffers yields 0 on failure. Nothing is uploaded then, but needUpdate is still
			// cleared below.
			if (b[0] != 0){
				bufferHandle = b[0];
				// fills buffer
				buffer.rewind();
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle);
				// The byte size matches allocate(), which needs buffer allocated and filled before
				// this call.
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, lastOffset * elementStride, buffer, type);
				GL20Renderer.checkGLError("");
				unbind();
			}
			// From here on, clear, fill and allocate do nothing until needUpdate is set again.
			needUpdate = false;
		}
	}
	 
	 public static void unbind(){
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
	/*
	 * Performs a glBindBuffer and sets the vertexAttribPointers with the current buffer position
	 */
	 public void bindGLBufferLocally(){
		
		if( objects.size()>0) {
			// With no VBO bound, the FloatBuffer passed to glVertexAttribPointer is read from
			// client memory.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			
			java.util.Iterator<java.util.Map.Entry<GLBufferAttribute, Attribute>> it =  attributes.entrySet().iterator();
			while( it.hasNext() ){
				java.util.Map.Entry<GLBufferAttribute, Attribute> pair = it.next();
				Attribute a = pair.getValue();
				
				// attach to buffer
				buffer.position( a.offset );
				
				GLES20.glVertexAttribPointer(a.handle, a.count, GLES20.GL_FLOAT, false, elementStride, buffer);
				GL20Renderer.checkGLError("");
				
				
				// enable
				GLES20.glEnableVertexAttribArray(a.handle);
				GL20Renderer.checkGLError("");
			}
		}
	}
	
	/*
	 * Performs a glBindBuffer and sets the vertexAttribPointer offset to the bufferObject's offset
	 */
	public void bind(){	
		if( objects.size()>0){
			// bind
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle);
			
			// update buffer data
			if (type == GLES20.GL_STREAM_DRAW) {
				// Stream buffers are re-uploaded in full on every bind. The rewind makes the
				// upload start at the first float.
				buffer.rewind();
				GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, lastOffset * elementStride, buffer);
				GL20Renderer.checkGLError("");
			}
			
			
			// enable
			java.util.Iterator<java.util.Map.Entry<GLBufferAttribute, Attribute>> it =  attributes.entrySet().iterator();
			while( it.hasNext() ){
				java.util.Map.Entry<GLBufferAttribute, Attribute> pair = it.next();
				Attribute a = pair.getValue();
				GLES20.glEnableVertexAttribArray(a.handle);
				GL20Renderer.checkGLError("");
			}
			
			// update vertex attrib pointers
			it =  attributes.entrySet().iterator();
			while( it.hasNext() ){
				java.util.Map.Entry<GLBufferAttribute, Attribute> pair =  it.next();
				Attribute a = pair.getValue();
				// With a VBO bound, the last argument is a byte offset. An attribute at float 3
				// starts at byte 12.
				GLES20.glVertexAttribPointer(a.handle, a.count, GLES20.GL_FLOAT, false, elementStride, a.offset * a.size);
				GL20Renderer.checkGLError("");
			}
		}
	}
	
	/*
	 * Sets the buffer to GLES20.glBindBuffer as well as calls GLES20.glDisableVertexAttribArray on each attribute.
	 * 
	 */
	 public void unbindVertsAttrs(){
		if( objects.size()>0) {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle);
			
			java.util.Iterator<java.util.Map.Entry<GLBufferAttribute, Attribute>> it =  attributes.entrySet().iterator();
			while( it.hasNext() ){
				java.util.Map.Entry<GLBufferAttribute, Attribute> pair = it.next();
				Attribute a = pair.getValue();
				
				// disable
				GLES20.glDisableVertexAttribArray(a.handle);
				GL20Renderer.checkGLError("");
			}
		}
	}
	
	public void allocate(){
		if( needUpdate ){
			// Byte count is vertices times stride, for example 100 * 20 = 2000. Native byte order
			// is what GL reads.
			buffer = ByteBuffer.allocateDirect(lastOffset * elementStride)  // (number of vertices * bytes per vertex)
			.order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		}
	}
	
	/**
	 * num * floatsize is the byte count, so floatsize must be bytes per entry.
	 */
	public void allocate(int num, int floatsize) {
		buffer = ByteBuffer.allocateDirect(num * floatsize)
		.order(ByteOrder.nativeOrder())
		.asFloatBuffer();
	}
	
	public class Attribute{
		int size; // byte size | element size
		int count; // number of elements
		int offset= 0; // position
		int handle= 0; // handle to the shader attribute
		
		Attribute(int handle, int offset, int count){
			this.handle = handle;
			this.count = count;
			this.offset = offset; // The element offset in the buffer. Used with the stride value in vertexAttribPointer()
			this.size = FLOAT_SIZE;
			elementStride = elementStride + this.size*count; // the total size of this buffer element
			elementLen = elementLen + count;
		}
	}
	
	/**
	 * Clears the layout only. Registered objects keep offsets computed with the old elementLen.
	 */
	public void resetParts(){
			elementStride = 0;
			elementLen = 0;
			attributes.clear();
	}
}
