// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// A texture that holds its image.
package javax.microedition.m3g;

import java.util.Vector;

public class Texture2D extends Transformable {

    Image2D image;

    Texture2D() {
    }

    public Image2D getImage() {
        return image;
    }

    void collectReferences(Vector out) {
        addIfSet(out, image);
        super.collectReferences(out);
    }
}
