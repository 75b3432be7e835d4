import javax.microedition.lcdui.Command;

class HelpScreen extends ScrollText
{
	final Command startCommand=new Command(Strings.get(36), Command.OK, 1);
	final Command exitCommand=new Command(Strings.get(37), Command.BACK, 2);

	HelpScreen(Scene parent)
	{
		super(null, Strings.get(105) + Strings.get(106), false, parent);
	}

	void enter()
	{
		super.enter();
		App.gameCanvas.addCommand(startCommand);
		App.gameCanvas.addCommand(exitCommand);
	}

	void exit()
	{
		App.gameCanvas.removeCommand(startCommand);
		App.gameCanvas.removeCommand(exitCommand);
		super.exit();
	}

	/**
	 * Continuing opens the stats screen under the same parent. Key 19 returns to the menu state.
	 */
	void update()
	{
		if((App.gameCanvas.keyPressed[16]) || App.gameCanvas.keyPressed[20])
		{
			App.gameCanvas.setScene(new StatsScreen(parent));
		}
		else if(App.gameCanvas.keyPressed[19])
		{
			App.setGameState(3);
		}
	}

}
