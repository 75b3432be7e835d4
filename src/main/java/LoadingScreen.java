/**
 * Switches straight to menu state 3 as soon as its scene is reset.
 */
class LoadingScreen extends SceneScreen
{
	void resetScene()
	{
		super.resetScene();
		App.setGameState(3);
	}
}
