/**
 * Pausable clock over source. While running, getFrame is lastTime - accumulated; while stopped,
 * accumulated is the frozen value.
 */
class TimeTracker implements Steppable {

	Steppable source;
	int lastTime = 0;
	int accumulated = 0;
	boolean running = false;

	TimeTracker(Steppable source) {
		this.source = source;
	}

	public void advance() {
		int frame = source.getFrame();
		// A gap over 100 frames counts as only 100: with lastTime 1000 and frame 1350, 250 is
		// added to the offset. A stopped tracker keeps its frozen value.
		if (running && lastTime + 100 < frame)
			accumulated += frame - lastTime - 100;
		lastTime = frame;
	}

	void start() {
		if (!running) {
			lastTime = source.getFrame();
			// Stopped at 500 with source at 2000, the offset becomes 1500, so getFrame stays 500.
			accumulated = lastTime - accumulated;
			running = true;
		}
	}

	void stop() {
		if (running) {
			lastTime = source.getFrame();
			accumulated = lastTime - accumulated;
			running = false;
		}
	}

	public void setFrame(int frame) {
		if (running) {
			lastTime = source.getFrame();
			accumulated = lastTime - frame;
		} else
			accumulated = frame;
	}

	public int getFrame() {
		return running ? (lastTime - accumulated) : accumulated;
	}
}
