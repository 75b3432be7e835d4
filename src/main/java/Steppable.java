/**
 * Exposes a frame number that callers can read, set and advance.
 */
interface Steppable {

	int getFrame();

	void setFrame(int frame);

	void advance();
}
