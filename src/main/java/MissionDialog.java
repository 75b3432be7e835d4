import javax.microedition.lcdui.Command;

class MissionDialog extends ScrollText {

    int missionIndex;
    final Command helpCommand = new Command(Lang.get(114), Command.OK, 1);
    final Command startCommand = new Command(Lang.get(115), Command.BACK, 2);

    void enter() {
        super.enter();
        App.gameCanvas.addCommand(this.helpCommand);
        App.gameCanvas.addCommand(this.startCommand);
    }

    void exit() {
        App.gameCanvas.removeCommand(this.helpCommand);
        App.gameCanvas.removeCommand(this.startCommand);
        super.exit();
    }

    /**
     * Creates a new scene to show to the user and allowing them to opt in or
     * out of the selected mission for play.
     */
    MissionDialog(Scene scene, int index) {
        // The text is the prompt followed by the mission name, so index must be a valid missions
        // entry.
        super(null, Lang.get(113) + GameController.missions[index].name, false, scene);
        this.missionIndex = index;
    }

    void update() {
        if (App.gameCanvas.keyPressed[GameController.KEY_UP] || App.gameCanvas.keyPressed[GameController.KEY_OK]) {
            App.menuItems.select(this.missionIndex);
        }
        // This runs on every update, so the dialog returns to its parent on the first frame
        // whether or not a key was pressed.
        App.gameCanvas.setScreen(this.parent);
    }
}
