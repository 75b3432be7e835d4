import javax.microedition.lcdui.Command;

class GameMenuScreen extends ScrollText
{
	final Command playCommand=new Command(Strings.get(36), Command.OK, 1);
	final Command backCommand=new Command(Strings.get(37), Command.BACK, 2);

	GameMenuScreen()
	{
		super(null, Strings.get(38), false, null);
	}

	void enter()
	{
		super.enter();
		App.gameCanvas.addCommand(playCommand);
		App.gameCanvas.addCommand(backCommand);
	}

	void exit()
	{
		App.gameCanvas.removeCommand(playCommand);
		App.gameCanvas.removeCommand(backCommand);
		super.exit();
	}

	/**
	 * Keys 16 and 20 start the current mission. Key 19 returns to the menu.
	 */
	void update()
	{
		if(App.gameCanvas.keyPressed[16] || App.gameCanvas.keyPressed[20]) {
			App.gameState.startMission(App.gameState.currentMission);
			return;
		}
		if(App.gameCanvas.keyPressed[19])
		{
			App.setGameState(3);
		}
	}

}
