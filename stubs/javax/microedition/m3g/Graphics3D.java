// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// Draws no 3D: render fills the viewport of the bound lcdui Graphics with the World's background colour.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    private static Graphics3D instance;

    private Graphics target;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** Binds an lcdui Graphics; the viewport becomes its clip rectangle. */
    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException();
        }
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        if (!(target instanceof Graphics)) {
            throw new IllegalArgumentException("target is not a Graphics");
        }
        this.target = (Graphics) target;
        viewportX = this.target.getClipX();
        viewportY = this.target.getClipY();
        viewportWidth = this.target.getClipWidth();
        viewportHeight = this.target.getClipHeight();
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("empty viewport");
        }
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Fills the viewport with the background colour, or black when the world has no background. */
    public void render(World world) {
        if (world == null) {
            throw new NullPointerException();
        }
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        if (world.getActiveCamera() == null) {
            throw new IllegalStateException("world has no active camera");
        }
        Background background = world.getBackground();
        int rgb = background != null ? background.getColor() & 0xFFFFFF : 0;
        int oldColor = target.getColor();
        target.setColor(rgb);
        target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
        target.setColor(oldColor);
    }
}
