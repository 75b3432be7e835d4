// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// Holds the vertex positions with their scale and bias.
package javax.microedition.m3g;

import java.util.Vector;

public class VertexBuffer extends Object3D {

    VertexArray positions;
    final float[] scaleBias = {1.0f, 0.0f, 0.0f, 0.0f};

    VertexBuffer() {
    }

    /** Writes scale, bias x, y, z into scaleBias (if given) and returns the positions. */
    public VertexArray getPositions(float[] scaleBias) {
        if (scaleBias != null && positions != null) {
            if (scaleBias.length < 4) {
                throw new IllegalArgumentException("array too short");
            }
            System.arraycopy(this.scaleBias, 0, scaleBias, 0, 4);
        }
        return positions;
    }

    public int getVertexCount() {
        return positions != null ? positions.getVertexCount() : 0;
    }

    void collectReferences(Vector out) {
        addIfSet(out, positions);
        super.collectReferences(out);
    }
}
