/**
 * A blank scene that calls App.setGameState(3) each time it is reset.
 */
class SplashScreen extends SceneScreen {
    SplashScreen() {
        super();
    }

    void resetScene() {
        super.resetScene();
        App.setGameState(3);
    }
}
