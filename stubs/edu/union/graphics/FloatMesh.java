// Stand-in for the float mesh of the outside OBJ model library (edu.union.graphics): a Mesh that
// keeps its data in float arrays.
package edu.union.graphics;

import java.util.ArrayList;
import java.util.List;

public class FloatMesh implements Mesh {
    private final List<float[]> vertices = new ArrayList<>();
    private final List<float[]> normals = new ArrayList<>();
    private final List<float[]> texcoords = new ArrayList<>();
    private final List<int[][]> faces = new ArrayList<>();

    public static Mesh.Factory factory() {
        return FloatMesh::new;
    }

    @Override
    public void addVertex(float x, float y, float z) {
        vertices.add(new float[] {x, y, z});
    }

    @Override
    public void addNormal(float x, float y, float z) {
        normals.add(new float[] {x, y, z});
    }

    @Override
    public void addTextureCoordinate(float u, float v) {
        texcoords.add(new float[] {u, v});
    }

    @Override
    public void addFace(int[] vertices, int[] textures, int[] normals) {
        faces.add(new int[][] {vertices, textures, normals});
    }

    @Override
    public int getFaceCount() {
        return faces.size();
    }

    @Override
    public int[] getFace(int face) {
        return faces.get(face)[0];
    }

    @Override
    public int[] getFaceTextures(int face) {
        return faces.get(face)[1];
    }

    @Override
    public int[] getFaceNormals(int face) {
        return faces.get(face)[2];
    }

    @Override
    public float[] getVertexf(int index) {
        return vertices.get(index);
    }

    @Override
    public float[] getNormalf(int index) {
        return index < 0 ? new float[3] : normals.get(index);
    }

    @Override
    public float[] getTextureCoordinatef(int index) {
        return index < 0 ? new float[2] : texcoords.get(index);
    }

    @Override
    public void scale(float factor) {
        for (float[] v : vertices) {
            v[0] *= factor;
            v[1] *= factor;
            v[2] *= factor;
        }
    }
}
