import javax.microedition.lcdui.Command;

class IntroScreen extends Scene
{
	final Command skipCommand=new Command(Strings.get(1), Command.OK, 1);

	void enter()
	{
		super.enter();
		App.gameCanvas.addCommand(skipCommand);
	}

	void exit()
	{
		App.gameCanvas.removeCommand(skipCommand);
		super.exit();
	}

	/**
	 * Skipping stops the intro music before the menu state starts its own loop.
	 */
	void update()
	{
		if(App.gameCanvas.keyPressed[16] || App.gameCanvas.keyPressed[20])
		{
			Music.stop();
			App.setGameState(3);
		}
	}

}
