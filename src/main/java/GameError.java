// basic wrapper - nothing special
public class GameError extends Error {
	/**
	 * As an Error it passes through catch (Exception) handlers.
	 */
	public GameError() {
		super();
	}
	public GameError(String s) {
		super(s);
	}
}
