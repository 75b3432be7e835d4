/*
 * Shows a prompt asking the user to confirm deleting one mission, and deletes it if they confirm.
 * resetScene adds the OK and BACK commands to the game canvas and onHide removes them. handleInput
 * deletes the mission at missionIndex on fire or soft key 1, then any of those keys, soft key 2 or
 * the special key returns to nextScreen.
 */
import javax.microedition.lcdui.Command;

class MissionDialog extends TextPanel {

    int missionIndex;
    final Command deleteCommand = new Command(Localization.getMessage(114), Command.OK, 1);
    final Command cancelCommand = new Command(Localization.getMessage(115), Command.BACK, 2);

    void resetScene() {
        super.resetScene();
        // These commands are added on every reset, and onHide is what takes them off the canvas
        // again.
        App.gameCanvas.addCommand(this.deleteCommand);
        App.gameCanvas.addCommand(this.cancelCommand);
    }

    void onHide() {
        App.gameCanvas.removeCommand(this.deleteCommand);
        App.gameCanvas.removeCommand(this.cancelCommand);
        super.onHide();
    }

    /**
     * Creates a new scene that asks the user to confirm deleting the selected
     * mission.
     */
    MissionDialog(SceneScreen parent, int index) {
        // The prompt is message 113 followed by the mission title, so index must be a valid slot
        // in Level2.missions.
        super(null, Localization.getMessage(113) + Level2.missions[index].title, false, parent);
        this.missionIndex = index;
    }

    void handleInput() {
        if (App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
            // The deletion runs before the screen switch below in the same call, so one confirming
            // key press both deletes and closes the dialog.
            App.missionStore.deleteMission(this.missionIndex);
        }
        // The dialog returns to its parent once the deletion is confirmed or declined.
        if (App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2] || App.gameCanvas.keyHit[GameScreen.KEY_SPECIAL]) {
            App.gameCanvas.setScreen(this.nextScreen);
        }
    }
}
