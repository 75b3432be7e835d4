/*
 * Base for scene objects that pair an M3G Node with an optional TrackPlayer and AnimationData;
 * subclasses must implement isAlive and may override render and onRemove. The constructor runs
 * reset, which clears the references and zeroes status, kind and flags but leaves selected, state
 * and dirty untouched. isActive is false only while status equals KIND_5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Node;

abstract class Entity {

	static final int KIND_0 = 0;
	static final int KIND_1 = 1;
	static final int KIND_2 = 2;
	static final int KIND_3 = 3;
	static final int KIND_4 = 4;
	static final int KIND_5 = 5;
	static final int STATE_0 = 0;
	static final int STATE_1 = 1;
	static final int STATE_2 = 2;
	static final int STATE_3 = 3;
	static final int STATE_4 = 4;
	static final int TYPE_0 = 0;
	static final int TYPE_1 = 1;
	boolean selected = false;
	int state = STATE_0;
	Node node;
	TrackPlayer anim;
	AnimationData extra;
	int status;
	int kind;
	boolean dirty;
	int flags;

	Entity() {
		reset();
	}

	void onRemove() {
	}

	void reset() {
		node = null;
		anim = null;
		extra = null;
		status = 0;
		kind = 0;
		flags = 0;
	}

	abstract boolean isAlive(int elapsed);

	void render(Graphics g) {
	}

	final boolean isActive() {
		return status != KIND_5;
	}

	/**
	 * Dereferences node, so it may only be called once a subclass has assigned one; after reset
	 * node is null.
	 */
	int getId() {
		return node.getUserID();
	}

	void getPosition(int frame, float[] position) {
		node.getTranslation(position);
	}
}
