/**
 * The menu shows loggedInItems while a paused game is held (isReady) and mainItems otherwise.
 * select() indexes must follow each list's order.
 */
class MainMenuScreen extends OptionMenu
{
	final String[] mainItems= {Strings.get(21), Strings.get(48), Strings.get(87), Strings.get(35), Strings.get(88)};
	final String[] loggedInItems= {Strings.get(89), Strings.get(87), Strings.get(48), Strings.get(35), Strings.get(104)};

	MainMenuScreen(Scene parent)
	{
		super(Strings.get(App.gameState.isReady ? 103 : 104), Strings.get(33), App.gameState.isReady ? null : Strings.get(88), null, parent);
		items= (App.gameState.isReady) ? loggedInItems : mainItems;
	}

	void update()
	{
		// With a game held, key 19 does nothing. Otherwise it exits the application.
		if(App.gameState.isReady) {  if(App.gameCanvas.keyPressed[19]) return; }
		else {  if(App.gameCanvas.keyPressed[19]) quitGame(); }
		super.update();
	}

	/**
	 * Resuming restores the world and music parked by setGameState(6). isReady is cleared before
	 * state 7. Control then goes to the player timer and the sound is synced to its time.
	 */
	void navigate()
	{
		if(App.gameState.isReady)
		{
			App.currentWorld=App.pendingWorld;
			App.pendingWorld=null;
			Music.music=Music.savedMusic;
			Music.savedMusic=null;
			App.gameState.isReady=false;
			App.setGameState(7);
			App.gameCanvas.setScene(nextScreen);
			App.activeController=App.playerController;
			App.soundPlayer.sync(App.activeController.getTime());
		}
		else {  super.navigate(); }
	}

	void select()
	{
		if(!App.gameState.isReady)
		{
			switch(selectedIndex)
			{
				case 0:
					App.gameCanvas.setScene(new MissionMenu(this));
					break;
				case 1:
					App.gameCanvas.setScene(new OptionsScreen(this));
					break;
				case 2:
					App.gameCanvas.setScene(new ProfileScreen(this));
					break;
				case 3:
					App.gameCanvas.setScene(new ScoreScreen(this));
					break;
				case 4:
					navigate();
					break;
			}
		}
		else
		{
			switch(selectedIndex)
			{
				case 0:
					navigate();
					break;
				case 1:
					App.gameCanvas.setScene(new ProfileScreen(this));
					break;
				case 2:
					App.gameCanvas.setScene(new OptionsScreen(this));
					break;
				case 3:
					App.gameCanvas.setScene(new ScoreScreen(this));
					break;
				case 4:
					// Clearing isReady before setGameState(3) makes the new menu drop the paused
					// game and show mainItems.
					App.gameState.isReady=false;
					App.setGameState(3);
					break;
			}
		}
	}

	private static void quitGame()
	{
		App.midlet.destroyApp(false);
		App.midlet.notifyDestroyed();
	}

}
