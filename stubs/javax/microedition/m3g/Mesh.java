// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// A mesh node that holds its vertex buffer and appearance (no index buffers: nothing is drawn).
package javax.microedition.m3g;

import java.util.Vector;

public class Mesh extends Node {

    final VertexBuffer vertexBuffer;
    Appearance appearance;

    Mesh(VertexBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public VertexBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    void collectReferences(Vector out) {
        addIfSet(out, vertexBuffer);
        addIfSet(out, appearance);
        super.collectReferences(out);
    }
}
