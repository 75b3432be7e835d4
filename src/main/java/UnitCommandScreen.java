/*
 * While shown, adds skip and next commands to the game canvas. On each input call it finds the
 * first entity in App.missions.spriteList whose flags equal 4 and casts it to ScrollingTextScreen.
 * Keys are acted on only when such an entity exists and App.missions.active is false. Fire or soft
 * key 2 closes the text, and in mode 0 it also sets Level.skipping. Soft key 1 closes it and sets
 * Level.skippingNested, while right and down step the text by -1 and +1. Every closing path clears
 * blink 0, resumes timing and calls Level.updateCurrent.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class UnitCommandScreen extends SceneScreen {
    final Command skipCommand;
    final Command nextCommand;

    void resetScene() {
        super.resetScene();
        App.gameCanvas.addCommand(skipCommand);
        App.gameCanvas.addCommand(nextCommand);
    }

    void onHide() {
        App.gameCanvas.removeCommand(skipCommand);
        App.gameCanvas.removeCommand(nextCommand);
        super.onHide();
    }

    void handleInput() {
        // Find the first sprite with flag value 4, which is the scrolling text overlay
        ScrollingTextScreen textScreen = null;
        for(int i = 0; i < App.missions.spriteList.entities.size(); i++) {
            Entity entity = (Entity)App.missions.spriteList.entities.elementAt(i);
            if(entity != null) {
                if(entity.flags == 4) {
                    // The cast throws ClassCastException if an entity with flags 4 is some other
                    // type.
                    textScreen = (ScrollingTextScreen)entity;
                    break;
                }
            }
        }

        if(textScreen != null && !App.missions.active) {
            if(App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2] || App.gameCanvas.keyHit[GameScreen.ACTION_FIRE]) {
                App.overlay.setBlink(0, false);
                // Both branches close the text and resume; they differ only in that mode 0 also
                // sets Level.skipping.
                if(textScreen.mode != 0) {
                    textScreen.close();
                    App.missions.resumeTiming();
                    Level.updateCurrent();
                }
                else {
                    textScreen.close();
                    Level.skipping = true;
                    App.missions.resumeTiming();
                    Level.updateCurrent();
                }
            }
            else if(App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
                App.overlay.setBlink(0, false);
                textScreen.close();
                Level.skippingNested = true;
                App.missions.resumeTiming();
                Level.updateCurrent();
            }
            else if(App.gameCanvas.keyHit[GameScreen.ACTION_RIGHT]) {
                // Right steps back and down steps forward; neither closes the text or touches
                // timing.
                textScreen.keyPressed(-1);
            }
            else if(App.gameCanvas.keyHit[GameScreen.ACTION_DOWN]) {
                textScreen.keyPressed(1);
            }
        }
    }

    /**
     * Adds nothing to the superclass drawing.
     */
    void render(Graphics graphics) {
        super.render(graphics);
    }

    UnitCommandScreen() {
        super();
        // Skip has the higher priority, 1.
        this.skipCommand = new Command(Localization.getMessage(1), Command.OK, 1);
        this.nextCommand = new Command(Localization.getMessage(0), Command.BACK, 2);
    }
}
