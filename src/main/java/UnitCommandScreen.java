import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class UnitCommandScreen extends SceneScreen {
    final Command okCommand;
    final Command backCommand;

    void resetScene() {
        // Commands are added after the base reset. onHide removes them before the base hide so
        // they do not stay on the shared canvas.
        super.resetScene();
        App.gameCanvas.addCommand(okCommand);
        App.gameCanvas.addCommand(backCommand);
    }

    void onHide() {
        App.gameCanvas.removeCommand(okCommand);
        App.gameCanvas.removeCommand(backCommand);
        super.onHide();
    }

    /**
     * Handles input for the scrolling text overlay. Keys act only while an overlay sprite exists
     * and App.missions.active is false; otherwise input is ignored.
     */
    void onStop() {
        // Find the first sprite with flag value 4, which is the scrolling text overlay
        ScrollingTextScreen textScreen = null;
        for(int i = 0; i < App.missions.spriteList.entities.size(); i++) {
            Entity entity = (Entity)App.missions.spriteList.entities.elementAt(i);
            if(entity != null) {
                if(entity.flags == 4) {
                    // Assumes every entity with flag 4 is a ScrollingTextScreen. Any other class
                    // given flag 4 would make this cast throw ClassCastException.
                    textScreen = (ScrollingTextScreen)entity;
                    break;
                }
            }
        }

        if(textScreen != null && !App.missions.active) {
            if(App.gameCanvas.keyHit[19] || App.gameCanvas.keyHit[16]) {
                App.audioPlayer.setBlink(0, false);
                // Both branches close the overlay, reset audio and update the level. Only mode 0
                // also sets Level.skipping.
                if(textScreen.mode != 0) {
                    textScreen.close();
                    App.missions.resetAudio();
                    Level.updateCurrent();
                }
                else {
                    textScreen.close();
                    Level.skipping = true;
                    App.missions.resetAudio();
                    Level.updateCurrent();
                }
            }
            else if(App.gameCanvas.keyHit[20]) {
                App.audioPlayer.setBlink(0, false);
                textScreen.close();
                Level.skippingNested = true;
                App.missions.resetAudio();
                Level.updateCurrent();
            }
            else if(App.gameCanvas.keyHit[12]) {
                textScreen.keyPressed(-1);
            }
            else if(App.gameCanvas.keyHit[13]) {
                textScreen.keyPressed(1);
            }
        }
    }

    void render(Graphics graphics) {
        super.render(graphics);
    }

    UnitCommandScreen() {
        super();
        // Type 4 is Command.OK and type 2 is Command.BACK. OK has the higher priority, 1.
        this.okCommand = new Command(Localization.getMessage(1), 4, 1);
        this.backCommand = new Command(Localization.getMessage(0), 2, 2);
    }
}
