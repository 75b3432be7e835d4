/*
 * Shows a text panel that offers to start the current mission. Its two commands are added to the
 * canvas when the scene resets and removed when it hides, so they exist only while it is shown.
 */
import javax.microedition.lcdui.Command;

class GameMenuScreen extends TextPanel
{
	final Command playCommand=new Command(Localization.getMessage(36), Command.OK, 1);
	final Command backCommand=new Command(Localization.getMessage(37), Command.BACK, 2);

	GameMenuScreen()
	{
		super(null, Localization.getMessage(38), false, null);
	}

	void resetScene()
	{
		super.resetScene();
		App.gameCanvas.addCommand(playCommand);
		App.gameCanvas.addCommand(backCommand);
	}

	void onHide()
	{
		App.gameCanvas.removeCommand(playCommand);
		App.gameCanvas.removeCommand(backCommand);
		super.onHide();
	}

	/**
	 * Fire and soft key 1 start the current mission. Soft key 2 returns to the menu.
	 */
	void handleInput()
	{
		if(App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
			App.missions.startMission(App.missions.currentMission);
			// Returning here skips the soft key 2 check in the same frame.
			return;
		}
		if(App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2])
		{
			App.setGameState(3);
		}
	}

}
