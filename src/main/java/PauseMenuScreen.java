import javax.microedition.lcdui.Command;

/**
 * Pause menu with commands to restart the current mission or go back.
 */
 class PauseMenuScreen extends TextPanel {

	final Command okCommand = new Command(Localization.getMessage(36), Command.OK, 1);
	final Command backCommand = new Command(Localization.getMessage(37), Command.BACK, 2);

	/**
	 * Prepares the panel for use.
	 */
	PauseMenuScreen() {
        super(null, Localization.getMessage(38), false, null);
	}

	/**
	 * Prepares the panel and adds its commands.
	 */
	void resetScene() {
        super.resetScene();
        App.gameCanvas.addCommand(okCommand);
        App.gameCanvas.addCommand(backCommand);
	}

	/**
	 * Removes the panel's commands before it is hidden.
	 */
	void onHide() {
        // The commands are removed before the superclass hides the panel.
        App.gameCanvas.removeCommand(okCommand);
        App.gameCanvas.removeCommand(backCommand);
        super.onHide();
	}

	/**
	 * Handles the keys pressed while the panel is shown.
	 */
	void handleInput() {
        // Fire and soft key 1 restart the current mission. Soft key 2 goes back to state 3. Other
        // keys do nothing.
        if (App.gameCanvas.keyHit[GameScreen.ACTION_FIRE]
                || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
            App.missions.startMission(App.missions.currentMission);
        } else if (App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2]) {
            App.setGameState(3);
        }
	}

}
