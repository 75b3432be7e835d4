/*
 * Wraps one MMAPI Player made from a resource loaded through App's class. With load true it
 * creates the player, prefetches it and sets the loop count to -1 (endless) or 1. Failures are
 * swallowed, so the player may stay null, and every method checks for that first.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class SoundClip {

	Player player;

	SoundClip(String resource, String contentType, boolean load, boolean loop) {
		if (load) {
			try {
				InputStream resourceAsStream = App.class
						.getResourceAsStream(resource);
				if (resourceAsStream != null)
					player = Manager
							.createPlayer(resourceAsStream, contentType);
			} catch (Exception e) {
			}
			if (player != null)
				try {
					player.prefetch();
					player.setLoopCount(loop ? -1 : 1);
				} catch (MediaException e) {
				}
		}
	}

	void close() {
		if (player != null)
			player.close();
	}

	/**
	 * play and stop are gated by toggles[2]; close is not.
	 */
	void play() {
		if (player != null && App.optionsData.toggles[2])
			try {
				player.start();
			} catch (MediaException e) {
			}
	}

	void stop() {
		if (player != null && App.optionsData.toggles[2])
			try {
				player.stop();
			} catch (MediaException e) {
			}
	}
}
