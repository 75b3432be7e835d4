// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// An array of integer vertex components (held as shorts).
package javax.microedition.m3g;

public class VertexArray extends Object3D {

    final int vertexCount;
    final int componentCount;
    final short[] values;

    VertexArray(int vertexCount, int componentCount) {
        this.vertexCount = vertexCount;
        this.componentCount = componentCount;
        this.values = new short[vertexCount * componentCount];
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getComponentCount() {
        return componentCount;
    }
}
