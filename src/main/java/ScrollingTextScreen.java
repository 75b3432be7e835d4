/*
 * Shows a localized message as typewriter text in the panel, three lines at a time. The
 * constructor wraps the message, sets mission flags and prerenders the first three lines as
 * images. isAlive is fed the elapsed time and reveals one character per 60 ms. When the reveal
 * moves past the third line in view, it scrolls the image window by one and renders the newly
 * visible line. render draws those images rotated inside the panel, cutting the current line to
 * its revealed width, and close ends the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScrollingTextScreen extends Entity {
    static final int LINE_HEIGHT = 32;
    static final int LINE_PADDING = 32;
    static final int VISIBLE_LINES = 3;

    /**
     * Wrapped lines of the message; images holds the three lines in view, with images[0] showing
     * lines[imageBase].
     */
    String[] lines;
    Image[] images;
    /**
     * lines before lineIndex are shown whole, and charIndex characters of lines[lineIndex] are
     * shown.
     */
    int lineIndex;
    int charIndex;
    int imageBase;
    boolean active;
    /**
     * Leftover milliseconds below one 60 ms step; -1 until the first isAlive call.
     */
    int timer;
    int mode;

    ScrollingTextScreen(int textIndex, int mode) {
        selected = true;
        state = 3;
        this.mode = mode;
        flags = 4;
        if (mode == 3) {
            App.missions.gameOver = true;
        } else {
            App.missions.gameOver = false;
        }

        App.missions.textStarted = true;
        // Message 134 + textIndex is wrapped by SceneUtils.wrapText for App.layoutWidth in the
        // label font.
        lines = SceneUtils.wrapText(Localization.getMessage(134 + textIndex), Constants.labelFont, App.layoutWidth);
        active = true;
        timer = -1;

        if (!App.missions.active) {
            App.gameCanvas.setScreen(new UnitCommandScreen());
        }

        Level.current.pendingFlag = true;
        images = new Image[VISIBLE_LINES];

        // Only up to three lines are rendered now, and later ones are rendered as scrolling
        // reaches them. For a one-line message images[1] and images[2] stay null, and render never
        // reaches them because it stops at lineIndex.
        for (int i = 0; i < lines.length && i < VISIBLE_LINES; i++) {
            images[i] = SceneUtils.createTextImage(lines[i], Constants.labelFont, 16308413);
        }
    }

    /**
     * Returns active, which only close clears; each call advances the reveal by one step per 60 ms
     * of elapsed time.
     */
    boolean isAlive(int elapsed) {
        // The first call only starts the clock, so time before the screen's first frame is not
        // counted.
        if (timer == -1) {
            timer = 0;
            return active;
        }

        // Each call counts at most 100 ms. With timer 50 and elapsed 400, timer becomes 150, which
        // gives 2 steps and leaves 30.
        if (elapsed > 100) {
            elapsed = 100;
        }

        timer += elapsed;

        int steps = timer / 60;
        if (steps == 0) {
            return active;
        }

        timer %= 60;

        for (int i = 0; i < steps; i++) {
            // charIndex runs up to the full length, so a line of L characters takes L steps, plus
            // one more to move on.
            if (lines[lineIndex].length() > charIndex) {
                charIndex++;
            } else if (lineIndex + 1 < lines.length) {
                lineIndex++;
                charIndex = 0;

                if (lineIndex - imageBase == VISIBLE_LINES) {
                    imageBase++;

                    for (int j = 0; j < VISIBLE_LINES - 1; j++) {
                        images[j] = images[j + 1];
                    }

                    images[VISIBLE_LINES - 1] = SceneUtils.createTextImage(
                            lines[imageBase + VISIBLE_LINES - 1],
                            Constants.labelFont,
                            16308413);
                }
            } else if (lineIndex + 1 == lines.length && !App.missions.active) {
                App.overlay.setBlink(2, true);
            }
        }

        return active;
    }

    /**
     * Draws nothing while App.missions.active is set.
     */
    void render(Graphics gfx) {
        if (!App.missions.active) {
            int clipX = gfx.getClipX();
            int clipY = gfx.getClipY();
            int clipW = gfx.getClipWidth();
            int clipH = gfx.getClipHeight();
            // Drawing is clipped to the panel, and the caller's clip is restored at the end.
            gfx.setClip(App.panelX, App.panelY, App.layoutWidth, App.layoutHeight);
            int baseY = App.panelY + 15;
            int startX = App.panelX + 15;

            // Before the first scroll only lines up to lineIndex are drawn; after it all three
            // slots hold lines at or before lineIndex.
            for (int i = 0; i < VISIBLE_LINES && i <= lineIndex; i++) {
                Image img = images[i];
                int visibleW = img.getWidth();
                // The line being revealed is cut to the pixel width of its first charIndex
                // characters.
                if (imageBase + i == lineIndex) {
                    visibleW = Constants.labelFont.substringWidth(
                            lines[imageBase + i],
                            0,
                            charIndex);
                }

                // lines are drawn rotated, so each new line advances along x
                if (App.soundOn) {
                    // App.soundOn chooses which end of the image supplies the revealed width, and
                    // whether the line is anchored at the panel bottom or at screenHeight -
                    // (panelY + layoutHeight).
                    gfx.drawRegion(
                            img,
                            0,
                            0,
                            visibleW,
                            img.getHeight(),
                            6,
                            startX,
                            App.panelY + App.layoutHeight,
                            Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    gfx.drawRegion(
                            img,
                            img.getWidth() - visibleW,
                            0,
                            visibleW,
                            img.getHeight(),
                            6,
                            startX,
                            App.screenHeight - (App.panelY + App.layoutHeight),
                            Graphics.TOP | Graphics.LEFT);
                }

                // Advances by the font height plus a quarter of it, so a 16-pixel font gives 20
                // pixels per line.
                startX += Constants.labelFont.getHeight() + Constants.labelFont.getHeight() / 4;
            }

            gfx.setClip(clipX, clipY, clipW, clipH);
        }
    }

    void keyPressed(int keyCode) {
    }

    /**
     * After close, isAlive returns false, gameOver is cleared and the canvas screen is set to
     * null.
     */
    void close() {
        active = false;
        App.missions.gameOver = false;
        App.gameCanvas.setScreen(null);
    }
}
