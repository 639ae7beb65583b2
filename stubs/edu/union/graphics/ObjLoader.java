// Stand-in for the OBJ loader of the outside OBJ model library (edu.union.graphics): reads the
// Wavefront OBJ lines v, vn, vt and triangular f (v, v/vt, v//vn, v/vt/vn, 1-based indices) into
// one mesh made by the factory; other lines are skipped.
package edu.union.graphics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ObjLoader {
    private Mesh.Factory factory;

    public void setFactory(Mesh.Factory factory) {
        this.factory = factory;
    }

    public Model load(InputStream in) throws IOException {
        Mesh mesh = factory.create();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                String[] t = line.trim().split("\\s+");
                switch (t[0]) {
                    case "v":
                        mesh.addVertex(Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]));
                        break;
                    case "vn":
                        mesh.addNormal(Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]));
                        break;
                    case "vt":
                        mesh.addTextureCoordinate(Float.parseFloat(t[1]), Float.parseFloat(t[2]));
                        break;
                    case "f":
                        if (t.length != 4) {
                            throw new IOException("not a triangle: " + line);
                        }
                        // ix[0] vertices, ix[1] texture coordinates, ix[2] normals, per corner
                        int[][] ix = new int[3][3];
                        for (int corner = 0; corner < 3; corner++) {
                            String[] parts = t[corner + 1].split("/");
                            for (int kind = 0; kind < 3; kind++) {
                                ix[kind][corner] = kind < parts.length && !parts[kind].isEmpty()
                                        ? Integer.parseInt(parts[kind]) - 1 : -1;
                            }
                        }
                        mesh.addFace(ix[0], ix[1], ix[2]);
                        break;
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new IOException("bad OBJ line", e);
        }
        Model model = new Model();
        model.addFrame(new Model.Frame(mesh));
        return model;
    }
}
