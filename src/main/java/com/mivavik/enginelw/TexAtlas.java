/*
 * GL texture with a table of named sub-rectangles in texture coordinates. setAtlasArea writes one
 * rectangle to the u_atlas uniform of the renderer's current program, and resetAtlasArea writes
 * the whole texture (0,0 to 1,1) instead.
 */
package com.mivavik.enginelw;

import com.mivavik.enginelw.opengl.GL20Renderer;
import com.mivavik.enginelw.opengl.GLTexture;
import com.mivavik.enginelw.opengl.TexSource;

import java.util.LinkedHashMap;

public class TexAtlas extends GLTexture {
    /**
     * Kept in insertion order; each value is {uLeft, vTop, uRight, vBottom}, and adding a name
     * that already exists replaces its rectangle.
     */
    public LinkedHashMap<String,float[]> elements=new LinkedHashMap<>();
	public TexAtlas(String fileName, TexSource stor, boolean mipmap) {
		super(fileName, stor, true, mipmap);
	}

    public TexAtlas(String fileName, TexSource stor, boolean mipmap, int textype) {
        super(fileName, stor, false, mipmap, textype,false);
    }


    public TexAtlas addElement(String name, float uLeft, float vTop, float uRight, float vBottom){
        elements.put(name,new float[]{uLeft, vTop, uRight, vBottom});
        return this;
    }
    
    /**
     * Goes through defShaderProgram, so call it after renderer.useProgram has selected the program
     * being drawn.
     */
    public void setAtlasArea(String elementname, GL20Renderer renderer){
		renderer.defShaderProgram.setUniform("u_atlas", 0, elements.get(elementname));
	}
	public void setAtlasArea(float[] elems, GL20Renderer renderer){
		renderer.defShaderProgram.setUniform("u_atlas", 0, elems);
	}
	public static void resetAtlasArea(GL20Renderer renderer ){
		renderer.defShaderProgram.setUniform("u_atlas", 0, new float[]{
				0, 0,
				1, 1
		});
	}
}
