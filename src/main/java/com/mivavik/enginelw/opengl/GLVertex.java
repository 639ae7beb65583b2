/*
 * Stores one vertex's attributes, with fluent setters that each replace the array with a new one.
 * Color starts as opaque white and normal as +Z, while pos and texcoord stay null until set.
 */
package com.mivavik.enginelw.opengl;

public class GLVertex{
    protected float[] pos;
    protected float[] color = {1f, 1f, 1f, 1f};
    protected float[] normal = {0f, 0f, 1f};
    protected float[] texcoord;

    public GLVertex(){
    }

    public GLVertex pos(float x, float y, float z) {
        this.pos = new float[] {x, y, z};
        return this;
    }

    public GLVertex texcoord(float u, float v) {
        this.texcoord = new float[] {u, v};
        return this;
    }

    public GLVertex color(float r, float g, float b, float a) {
        this.color = new float[] {r, g, b, a};
        return this;
    }
    /**
     * Sets alpha too, e.g. 0.5 gives mid grey at half opacity.
     */
    public GLVertex color(float a) {
        this.color = new float[] {a, a, a, a};
        return this;
    }
    public GLVertex normal(float nx, float ny, float nz) {
        this.normal  = new float[] {nx, ny, nz};
        return this;
    }

}
