import javax.microedition.lcdui.Graphics;

class ResultLauncher extends TextPanel {
    ScoreUploader result;

    void resetScene() {
        super.resetScene();
        // A new uploader is made on every show and dropped in onHide, so render depends on onHide
        // not running first.
        this.result = new ScoreUploader();
        this.result.submitAsync(App.selectedItem);
    }

    void onHide() {
        this.result = null;
        super.onHide();
    }

    void render(Graphics graphics) {
        super.render(graphics);
        // Polls the upload state on every frame. 0 opens StartScreen2 with the result, a positive
        // state opens MenuItem, and a negative state keeps this panel showing.
        if(this.result.state == 0) {
            App.gameCanvas.setScreen(new StartScreen2(this.nextScreen, this.result));
        }
        else if(this.result.state > 0) {
            App.gameCanvas.setScreen(new MenuItem(this.nextScreen));
        }
    }

    ResultLauncher(SceneScreen previous) {
        super(null, Localization.getMessage(107), false, previous);
    }

    void onStop() {
    }
}
