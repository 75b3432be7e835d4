/*
 * Shows messages 105 and 106 as a text panel and adds OK and back commands to the game canvas
 * while it is shown, removing them again in onHide. Confirming moves on to a ResultLauncher.
 */
import javax.microedition.lcdui.Command;

class StartScreen extends TextPanel {
    final Command okCommand;
    final Command backCommand;

    void resetScene() {
        super.resetScene();
        App.gameCanvas.addCommand(this.okCommand);
        App.gameCanvas.addCommand(this.backCommand);
    }

    void onHide() {
        App.gameCanvas.removeCommand(this.okCommand);
        App.gameCanvas.removeCommand(this.backCommand);
        super.onHide();
    }

    void handleInput() {
        // Fire or soft key 1 opens ResultLauncher with nextScreen. Soft key 2 calls
        // App.setGameState(3), the same call SplashScreen makes.
        if(App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
            // Each press builds a new ResultLauncher, whose resetScene starts a fresh
            // ScoreUploader download for App.selectedIndex.
            App.gameCanvas.setScreen(new ResultLauncher(this.nextScreen));
        }
        else if(App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2]) {
            App.setGameState(3);
        }
    }

    StartScreen(SceneScreen previous) {
        super(null, Localization.getMessage(105) + Localization.getMessage(106), false, previous);
        // OK has priority 1 and back has priority 2.
        this.okCommand = new Command(Localization.getMessage(36), Command.OK, 1);
        this.backCommand = new Command(Localization.getMessage(37), Command.BACK, 2);
    }
}
