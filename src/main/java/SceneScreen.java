import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

// Base screen that renders the current 3D world and the audio overlay,
// keeping the background crop in step each frame.
class SceneScreen {

    boolean needsClear;
    int lastCropX;
    int lastCropY;

    // Drops the one-frame key presses, stops both icon blinks and marks the screen
    // to be cleared on the next render.
    void resetScene() {
        // drop key presses made before this screen
        App.gameCanvas.clearKeyHits();
        // stop the blink of both soft-key icons
        App.overlay.setBlink(0, false);
        App.overlay.setBlink(1, false);
        // need to clean the scene on first rendering
        needsClear = true;
    }

    void onHide() {
    }

    void render(Graphics g) {
        // see if this screen needs to clear the canvas
        if (needsClear) {
            g.setColor(App.COLOR_BLACK);
            // Fills only the current clip, once after each resetScene.
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            needsClear = false;
        }
        if (App.currentWorld != null) {
            // animate the current world
            App.currentWorld.animate(App.activeAnim.getFrame());
            // make sure the background image is cropped properly
            Background background = App.currentWorld.getBackground();
            if (background != null) {
                int backgroundCropX = background.getCropX();
                int backgroundCropY = background.getCropY();
                // When the crop changes, it is turned a quarter, (x, y) to (y, -x), and the new
                // values are remembered so the next frame does not turn it again: (5, 12) becomes
                // (12, -5).
                if ((backgroundCropX != this.lastCropX) || (backgroundCropY != this.lastCropY)) {
                    background.setCrop(backgroundCropY, -backgroundCropX, background.getCropWidth(), background.getCropHeight());
                    this.lastCropX = backgroundCropY;
                    this.lastCropY = -backgroundCropX;
                }
            }
            // render the 3D scene
            Graphics3D graphics3D = Graphics3D.getInstance();
            graphics3D.bindTarget(g);
            try {
                graphics3D.setViewport(App.gameCanvas.originX, App.gameCanvas.originY, App.gameCanvas.viewportWidth, App.gameCanvas.viewportHeight);
                graphics3D.render(App.currentWorld);
            } finally {
                // Released in finally so a failed render never leaves the Graphics bound.
                graphics3D.releaseTarget();
            }
        }
        // render audio status in the scene
        if (App.currentState != 1) {
            App.overlay.render(g, App.activeAnim.getFrame());
        }
    }
    
    void handleInput() {
    }

    SceneScreen() {
        // The current crop counts as already seen, so only a later change is turned; MenuScreen
        // starts from (0, 0) and turns any nonzero crop.
        if (App.currentWorld != null && !(this instanceof MenuScreen)) {
            Background background = App.currentWorld.getBackground();
            if (background != null) {
                this.lastCropX = background.getCropX();
                this.lastCropY = background.getCropY();
            }
        }
    }
}
