import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScrollingTextScreen extends Entity {
    static final int LINE_HEIGHT = 32;
    static final int LINE_PADDING = 32;
    static final int VISIBLE_LINES = 3;

    String[] lines;
    Image[] images;
    int lineIndex;
    int charIndex;
    int imageBase;
    boolean active;
    int timer;
    int mode;

    ScrollingTextScreen(int i, int mode) {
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
        lines = SceneUtils.wrapText(Localization.getMessage(134 + i), Constants.labelFont, App.layoutWidth);
        active = true;
        timer = -1;

        if (!App.missions.active) {
            App.gameCanvas.setScreen(new UnitCommandScreen());
        }

        Level.current.pendingFlag = true;
        images = new Image[VISIBLE_LINES];

        for (int i1 = 0; i1 < lines.length && i1 < VISIBLE_LINES; i1++) {
            images[i1] = SceneUtils.createTextImage(lines[i1], Constants.labelFont, 16308413);
        }
    }

    boolean isAlive(int i1) {
        if (timer == -1) {
            timer = 0;
            return active;
        }

        if (i1 > 100) {
            i1 = 100;
        }

        timer += i1;

        int newTiles = timer / 60;
        if (newTiles == 0) {
            return active;
        }

        timer %= 60;

        for (int i2 = 0; i2 < newTiles; i2++) {
            if (lines[lineIndex].length() > charIndex) {
                charIndex++;
            } else if (lineIndex + 1 < lines.length) {
                lineIndex++;
                charIndex = 0;

                if (lineIndex - imageBase == VISIBLE_LINES) {
                    imageBase++;

                    for (int i3 = 0; i3 < VISIBLE_LINES - 1; i3++) {
                        images[i3] = images[i3 + 1];
                    }

                    images[VISIBLE_LINES - 1] = SceneUtils.createTextImage(
                            lines[imageBase + VISIBLE_LINES - 1],
                            Constants.labelFont,
                            16308413);
                }
            } else if (lineIndex + 1 == lines.length && !App.missions.active) {
                App.audioPlayer.setBlink(2, true);
            }
        }

        return active;
    }

    void render(Graphics gfx) {
        if (!App.missions.active) {
            int clipX = gfx.getClipX();
            int clipY = gfx.getClipY();
            int clipW = gfx.getClipWidth();
            int clipH = gfx.getClipHeight();
            gfx.setClip(App.panelX, App.panelY, App.layoutWidth, App.layoutHeight);
            int baseY = App.panelY + 15;
            int startX = App.panelX + 15;

            for (int i2 = 0; i2 < VISIBLE_LINES && i2 <= lineIndex; i2++) {
                Image img = images[i2];
                int visibleW = img.getWidth();
                if (imageBase + i2 == lineIndex) {
                    visibleW = Constants.labelFont.substringWidth(
                            lines[imageBase + i2],
                            0,
                            charIndex);
                }

                // lines are drawn rotated, so each new line advances along x
                if (App.soundOn) {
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

                startX += Constants.labelFont.getHeight() + Constants.labelFont.getHeight() / 4;
            }

            gfx.setClip(clipX, clipY, clipW, clipH);
        }
    }

    void keyPressed(int keyCode) {
    }

    void close() {
        active = false;
        App.missions.gameOver = false;
        App.gameCanvas.setScreen((SceneScreen)null);
    }
}
