class Settings {

	int mode;
	int difficulty;
	boolean soundOn;
	boolean vibration;
	boolean fullscreen;
	int level;
	int lives;
	int speed;
	int volume;

	/**
	 * fullscreen is not compared, so a change to it alone reports no difference.
	 */
	boolean differs(Settings other) {
		return mode != other.mode || difficulty != other.difficulty
				|| soundOn != other.soundOn
				|| vibration != other.vibration || level != other.level
				|| lives != other.lives || speed != other.speed
				|| volume != other.volume;
	}
}
