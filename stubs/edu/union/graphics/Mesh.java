// Stand-in for the mesh type of the outside OBJ model library (edu.union.graphics) that GLOBJ
// reads: vertices, normals and texture coordinates by index, and triangular faces as index triples.
package edu.union.graphics;

public interface Mesh {

    /** Makes the empty meshes that ObjLoader fills. */
    interface Factory {
        Mesh create();
    }

    void addVertex(float x, float y, float z);

    void addNormal(float x, float y, float z);

    void addTextureCoordinate(float u, float v);

    /** Zero-based indices of the face's three corners; -1 where the file gives none. */
    void addFace(int[] vertices, int[] textures, int[] normals);

    int getFaceCount();

    int[] getFace(int face);

    int[] getFaceNormals(int face);

    int[] getFaceTextures(int face);

    float[] getVertexf(int index);

    float[] getNormalf(int index);

    /** A missing index (-1) gives 0, 0. */
    float[] getTextureCoordinatef(int index);

    /** Multiplies every vertex position by factor. */
    void scale(float factor);
}
