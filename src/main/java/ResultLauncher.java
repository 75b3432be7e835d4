import javax.microedition.lcdui.Graphics;

class ResultLauncher extends TextPanel {
    ScoreUploader uploader;

    void resetScene() {
        super.resetScene();
        // A new uploader is made on every show and dropped in onHide, so render depends on onHide
        // not running first.
        this.uploader = new ScoreUploader();
        this.uploader.downloadMissionAsync(App.selectedIndex);
    }

    void onHide() {
        this.uploader = null;
        super.onHide();
    }

    void render(Graphics graphics) {
        super.render(graphics);
        // Polls the upload result on every frame. 0 opens StartScreen2 with the result, a positive
        // result opens MenuItem, and a negative result keeps this panel showing.
        if(this.uploader.result == 0) {
            App.gameCanvas.setScreen(new StartScreen2(this.nextScreen, this.uploader));
        }
        else if(this.uploader.result > 0) {
            App.gameCanvas.setScreen(new MenuItem(this.nextScreen));
        }
    }

    ResultLauncher(SceneScreen previous) {
        super(null, Localization.getMessage(107), false, previous);
    }

    void handleInput() {
    }
}
