// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// A sprite node that holds its image and appearance.
package javax.microedition.m3g;

import java.util.Vector;

public class Sprite3D extends Node {

    Image2D image;
    Appearance appearance;

    Sprite3D() {
    }

    public Image2D getImage() {
        return image;
    }

    void collectReferences(Vector out) {
        addIfSet(out, image);
        addIfSet(out, appearance);
        super.collectReferences(out);
    }
}
