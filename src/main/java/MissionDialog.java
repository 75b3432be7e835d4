import javax.microedition.lcdui.Command;

class MissionDialog extends TextPanel {

    int missionIndex;
    final Command helpCommand = new Command(Localization.getMessage(114), Command.OK, 1);
    final Command startCommand = new Command(Localization.getMessage(115), Command.BACK, 2);

    void resetScene() {
        super.resetScene();
        App.gameCanvas.addCommand(this.helpCommand);
        App.gameCanvas.addCommand(this.startCommand);
    }

    void onHide() {
        App.gameCanvas.removeCommand(this.helpCommand);
        App.gameCanvas.removeCommand(this.startCommand);
        super.onHide();
    }

    /**
     * Creates a new scene to show to the user and allowing them to opt in or
     * out of the selected mission for play.
     */
    MissionDialog(SceneScreen scene, int index) {
        // The text is the prompt followed by the mission name, so index must be a valid missions
        // entry.
        super(null, Localization.getMessage(113) + Level2.missions[index].title, false, scene);
        this.missionIndex = index;
    }

    void onStop() {
        if (App.gameCanvas.keyHit[16] || App.gameCanvas.keyHit[20]) {
            App.hudRenderer.deleteMission(this.missionIndex);
        }
        // The dialog returns to its parent once the mission is confirmed or declined.
        if (App.gameCanvas.keyHit[16] || App.gameCanvas.keyHit[20] || App.gameCanvas.keyHit[19] || App.gameCanvas.keyHit[21]) {
            App.gameCanvas.setScreen(this.nextScreen);
        }
    }
}
