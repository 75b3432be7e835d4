/*
 * Shows the intro with one skip command. Fire or soft key 1 resets Level and enters state 3, and
 * because the previous state is 2 that state builds the menu scene.
 */
import javax.microedition.lcdui.Command;

class IntroScreen extends SceneScreen
{
	final Command skipCommand=new Command(Localization.getMessage(1), Command.OK, 1);

	void resetScene()
	{
		super.resetScene();
		App.gameCanvas.addCommand(skipCommand);
	}

	void onHide()
	{
		App.gameCanvas.removeCommand(skipCommand);
		super.onHide();
	}

	void handleInput()
	{
		if(App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1])
		{
			Level.reset();
			App.setGameState(3);
		}
	}

}
