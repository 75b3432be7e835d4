import javax.microedition.lcdui.Command;

class StartScreen extends TextPanel {
    final Command okCommand;
    final Command backCommand;

    /**
     * Commands are added after the base reset and removed before the base hide.
     */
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

    void onStop() {
        // Key 16 or 20 opens ResultLauncher with nextScreen. Key 19 calls App.setGameState(3), the
        // same call SplashScreen makes.
        if(App.gameCanvas.keyHit[16] || App.gameCanvas.keyHit[20]) {
            App.gameCanvas.setScreen(new ResultLauncher(this.nextScreen));
        }
        else if(App.gameCanvas.keyHit[19]) {
            App.setGameState(3);
        }
    }

    StartScreen(SceneScreen previous) {
        super(null, Localization.getMessage(105) + Localization.getMessage(106), false, previous);
        this.okCommand = new Command(Localization.getMessage(36), 4, 1);
        this.backCommand = new Command(Localization.getMessage(37), 2, 2);
    }
}
