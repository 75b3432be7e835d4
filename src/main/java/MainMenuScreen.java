/**
 * The menu shows pausedItems while a paused game is held (paused) and mainItems otherwise.
 * onSelect() indexes must follow each list's order.
 */
class MainMenuScreen extends OptionMenu
{
	final String[] mainItems= {Localization.getMessage(21), Localization.getMessage(48), Localization.getMessage(87), Localization.getMessage(35), Localization.getMessage(88)};
	final String[] pausedItems= {Localization.getMessage(89), Localization.getMessage(87), Localization.getMessage(48), Localization.getMessage(35), Localization.getMessage(104)};

	MainMenuScreen(SceneScreen parent)
	{
		super(Localization.getMessage(App.missions.paused ? 103 : 104), Localization.getMessage(33), App.missions.paused ? null : Localization.getMessage(88), null, parent);
		options= App.missions.paused ? pausedItems : mainItems;
	}

	void handleInput()
	{
		// With a game held, soft key 2 does nothing. Otherwise it exits the application.
		if(App.missions.paused) {  if(App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2]) return; }
		else {  if(App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2]) { quitGame(); return; } }
		super.handleInput();
	}

	/**
	 * Resuming restores the world and music parked by setGameState(6). paused is cleared before
	 * state 7. Control then goes to the player timer and the sound is synced to its time.
	 */
	void navigate()
	{
		if(App.missions.paused)
		{
			App.currentWorld=App.pendingWorld;
			App.pendingWorld=null;
			Level.current=Level.previous;
			Level.previous=null;
			App.missions.paused=false;
			App.setGameState(7);
			App.gameCanvas.setScreen(nextScreen);
			App.activeAnim=App.sceneClock;
			App.overlay.setStartTime(App.activeAnim.getFrame());
		}
		else {  super.navigate(); }
	}

	void onSelect()
	{
		if(!App.missions.paused)
		{
			switch(selected)
			{
				case 0:
					App.gameCanvas.setScreen(new MissionMenuItem(this));
					break;
				case 1:
					App.gameCanvas.setScreen(new OptionsScreen(this));
					break;
				case 2:
					App.gameCanvas.setScreen(new MainMenuScreen2(this));
					break;
				case 3:
					App.gameCanvas.setScreen(new ScrollableListScreen(this));
					break;
				case 4:
					navigate();
					break;
			}
		}
		else
		{
			switch(selected)
			{
				case 0:
					navigate();
					break;
				case 1:
					App.gameCanvas.setScreen(new MainMenuScreen2(this));
					break;
				case 2:
					App.gameCanvas.setScreen(new OptionsScreen(this));
					break;
				case 3:
					App.gameCanvas.setScreen(new ScrollableListScreen(this));
					break;
				case 4:
					// Clearing paused before setGameState(3) makes the new menu drop the paused
					// game and show mainItems.
					App.missions.paused=false;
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
