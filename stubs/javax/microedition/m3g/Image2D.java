// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// An image that holds only its format and size (no pixels).
package javax.microedition.m3g;

public class Image2D extends Object3D {

    public static final int RGB = 99;
    public static final int RGBA = 100;

    int format;
    int width;
    int height;

    Image2D(int format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }
}
