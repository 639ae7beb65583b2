// Stand-in for the model type of the outside OBJ model library (edu.union.graphics): a model is a
// list of frames, each holding one mesh (an OBJ file gives one frame).
package edu.union.graphics;

import java.util.ArrayList;
import java.util.List;

public class Model {
    private final List<Frame> frames = new ArrayList<>();

    public static class Frame {
        private final Mesh mesh;

        public Frame(Mesh mesh) {
            this.mesh = mesh;
        }

        public Mesh getMesh() {
            return mesh;
        }
    }

    public void addFrame(Frame frame) {
        frames.add(frame);
    }

    public Frame getFrame(int index) {
        return frames.get(index);
    }
}
