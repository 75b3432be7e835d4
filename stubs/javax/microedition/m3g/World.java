// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// The root group: holds the active camera and the background.
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Group {

    Camera activeCamera;
    Background background;

    World() {
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setActiveCamera(Camera camera) {
        if (camera == null) {
            throw new NullPointerException();
        }
        activeCamera = camera;
    }

    public Background getBackground() {
        return background;
    }

    void setBackground(Background background) {
        this.background = background;
    }

    void collectReferences(Vector out) {
        addIfSet(out, background);
        addIfSet(out, activeCamera);
        super.collectReferences(out);
    }
}
