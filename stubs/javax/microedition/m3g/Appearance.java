// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// An appearance that holds its material and its texture on unit 0.
package javax.microedition.m3g;

import java.util.Vector;

public class Appearance extends Object3D {

    Material material;
    Texture2D texture;

    Appearance() {
    }

    public Material getMaterial() {
        return material;
    }

    /** Only texture unit 0 is held. */
    public Texture2D getTexture(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException();
        }
        return index == 0 ? texture : null;
    }

    void collectReferences(Vector out) {
        addIfSet(out, material);
        addIfSet(out, texture);
        super.collectReferences(out);
    }
}
