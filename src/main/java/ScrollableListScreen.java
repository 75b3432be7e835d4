/*
 * Draws a scrolling two-column table: the entry number on the left and getStat(0) of that entry
 * from App.optionsData.entries on the right. The constructor fixes the row area's start, its
 * height and a scroll limit. handleInput changes scrollOffset through scrollBy, which clamps it.
 * render draws the title and the column headers, then the rows shifted up by scrollOffset, and
 * finally restores the clip it found.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class ScrollableListScreen extends SceneScreen {
    Command selectCommand;
    int firstRowY;
    int scrollOffset;
    int maxScroll;
    int viewHeight;
    SceneScreen returnScreen;
    String title;

    void resetScene() {
        super.resetScene();
        SceneUtils.clearTextCaches();
        App.gameCanvas.addCommand(this.selectCommand);
    }

    void onHide() {
        App.gameCanvas.removeCommand(this.selectCommand);
        super.onHide();
    }

    ScrollableListScreen(SceneScreen returnScreen) {
        super();
        this.selectCommand = new Command(Localization.getMessage(19), Command.OK, 1);
        this.title = Localization.getMessage(35);
        this.returnScreen = returnScreen;
        // The limit is always ten row steps, whatever the entry count; with a 16-pixel font a step
        // is 16 + 4 = 20, so maxScroll is 200.
        this.maxScroll = 10 * (Constants.plainFont.getHeight() + Constants.plainFont.getHeight() / 4);
        this.firstRowY = App.listTop;
        if(this.title != null && this.title.length() > 0) {
            this.firstRowY += Constants.titleFont.getHeight() + Constants.titleFont.getHeight() / 4;
        }

        this.firstRowY += Constants.smallFont.getHeight() + Constants.smallFont.getHeight() / 4;
        // The space left below the headers: layoutHeight 200, firstRowY 80 and panelY 10 give 200
        // - 70 = 130.
        this.viewHeight = App.layoutHeight - (this.firstRowY - App.panelY);
        this.scrollOffset = 0;
    }

    void handleInput() {
        // Each call scrolls by 10 pixels. Leaving uses keyHit on ACTION_FIRE or SOFT_KEY_1.
        if(App.gameCanvas.keyDown[GameScreen.ACTION_DOWN]) {
            // keyDown reports a key that is held, so scrolling continues on every call while it
            // stays down; holding both keys cancels out.
            this.scrollBy(10);
        }

        if(App.gameCanvas.keyDown[GameScreen.ACTION_RIGHT]) {
            this.scrollBy(-10);
        }

        if(App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
            App.gameCanvas.setScreen(this.returnScreen);
        }
    }

    /**
     * Offsets are floored at 0. The upper clamp applies only when the view is shorter than
     * maxScroll: with maxScroll 200 and viewHeight 130, an offset of 80 would show down to 210, so
     * it becomes 70.
     */
    void scrollBy(int delta) {
        this.scrollOffset += delta;
        if(this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

        if(this.viewHeight < this.maxScroll && this.scrollOffset + this.viewHeight > this.maxScroll) {
            this.scrollOffset = this.maxScroll - this.viewHeight;
        }
    }

    void render(Graphics graphics) {
        super.render(graphics);
        int y = App.listTop;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The caller's clip is saved first so it can be restored after drawing.
        graphics.setClip(App.panelX, App.panelY, App.layoutWidth, App.layoutHeight);
        graphics.setFont(Constants.titleFont);
        if(this.title != null && this.title.length() > 0) {
            SceneUtils.drawText(graphics, this.title, App.marginX, y, App.topLeftAnchor, 16777215);
            y += Constants.titleFont.getHeight() + Constants.titleFont.getHeight() / 4;
        }

        // Column centres come from layoutHeight: for 200 the left is 200 / 4 + 38 = 88 and the
        // right is 150 + 38 = 188. Anchor 17 is Graphics.TOP | Graphics.HCENTER.
        int rightColumn = App.layoutHeight;
        int leftColumn = rightColumn / 4;
        rightColumn = rightColumn * 3 / 4;
        leftColumn += 38;
        rightColumn = rightColumn + 38;
        graphics.setFont(Constants.smallFont);
        SceneUtils.drawText(graphics, Localization.getMessage(21), leftColumn, y, 17, 13598270);
        SceneUtils.drawText(graphics, Localization.getMessage(22), rightColumn, y, 17, 13598270);
        graphics.setClip(this.firstRowY, 0, this.viewHeight, App.screenHeight);
        y = this.firstRowY;
        graphics.setFont(Constants.plainFont);
        // In part 2 the first two entries are not listed
        int level = Level.partNumber == 2 ? 2 : 0;
        // Rows run from the start level up to defaultLevel, exclusive, each a font height plus a
        // quarter below the last and drawn scrollOffset pixels higher.
        while(level < App.optionsData.defaultLevel) {
            SceneUtils.drawText(graphics, Integer.toString(level + 1), leftColumn, y - this.scrollOffset, 17, 16308413);
            SceneUtils.drawText(graphics, Integer.toString(App.optionsData.entries[level].getStat(0)), rightColumn, y - this.scrollOffset, 17, 16308413);
            y += Constants.plainFont.getHeight() + Constants.plainFont.getHeight() / 4;
            ++level;
        }

        // Restoring the saved clip keeps the row clipping from affecting whatever draws after this
        // screen.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
