// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// Holds the background colour (ARGB), image, image modes and crop rectangle.
package javax.microedition.m3g;

import java.util.Vector;

public class Background extends Object3D {

    public static final int BORDER = 32;
    public static final int REPEAT = 33;

    int color = 0x00000000;
    Image2D image;
    int imageModeX = BORDER;
    int imageModeY = BORDER;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;

    Background() {
    }

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    /** Setting an image resets the crop rectangle to the whole image. */
    public void setImage(Image2D image) {
        // The image's format is not checked in this stub, unlike JSR-184, which rejects formats
        // other than RGB and RGBA.
        this.image = image;
        if (image != null) {
            cropX = 0;
            cropY = 0;
            cropWidth = image.width;
            cropHeight = image.height;
        }
    }

    public Image2D getImage() {
        return image;
    }

    /**
     * Any mode is stored in this stub, unlike JSR-184, which throws for modes other than BORDER
     * and REPEAT.
     */
    public void setImageMode(int modeX, int modeY) {
        imageModeX = modeX;
        imageModeY = modeY;
    }

    public int getImageModeX() {
        return imageModeX;
    }

    public int getImageModeY() {
        return imageModeY;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("negative crop size");
        }
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public int getCropX() {
        return cropX;
    }

    public int getCropY() {
        return cropY;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    void collectReferences(Vector out) {
        addIfSet(out, image);
        super.collectReferences(out);
    }
}
