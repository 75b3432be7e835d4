/*
 * Shows a help panel built by joining messages 105 and 106. Its continue and back commands are
 * added to the canvas when the scene resets and removed when it hides.
 */
import javax.microedition.lcdui.Command;

class HelpScreen extends TextPanel
{
	final Command startCommand=new Command(Localization.getMessage(36), Command.OK, 1);
	final Command exitCommand=new Command(Localization.getMessage(37), Command.BACK, 2);

	HelpScreen(SceneScreen parent)
	{
		super(null, Localization.getMessage(105) + Localization.getMessage(106), false, parent);
	}

	void resetScene()
	{
		super.resetScene();
		App.gameCanvas.addCommand(startCommand);
		App.gameCanvas.addCommand(exitCommand);
	}

	void onHide()
	{
		App.gameCanvas.removeCommand(startCommand);
		App.gameCanvas.removeCommand(exitCommand);
		super.onHide();
	}

	/**
	 * Continuing opens ResultLauncher, which downloads the mission, under the same parent. Soft key 2
	 * returns to the menu state.
	 */
	void handleInput()
	{
		if(App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1])
		{
			// The launcher gets this screen's nextScreen, not this screen.
			App.gameCanvas.setScreen(new ResultLauncher(nextScreen));
		}
		else if(App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2])
		{
			App.setGameState(3);
		}
	}

}
