class LoadingScreen extends Scene
{
	/**
	 * Entering this scene immediately switches to the menu state, which replaces the scene.
	 */
	void enter()
	{
		super.enter();
		App.setGameState(3);
	}
}
