class Settings {

	int onTime;
	int offTime;
	boolean shown;
	boolean blinking;
	boolean oneShot;
	int startTime;
	int imageIndex;
	int x;
	int y;

	/**
	 * oneShot is not compared, so a change to it alone reports no difference.
	 */
	boolean differs(Settings other) {
		return onTime != other.onTime || offTime != other.offTime
				|| shown != other.shown
				|| blinking != other.blinking || startTime != other.startTime
				|| imageIndex != other.imageIndex || x != other.x
				|| y != other.y;
	}
}
