/*
 * Drives a shared table of SoundEntry records for MMAPI playback. init records which of the five
 * content types the device reports and resets each entry to no player, CLOSED and startTime -1.
 * prepare creates and prefetches a player when needed, and play and stop act only while toggles[2]
 * is set and the entry's type is supported. updateStates snapshots each entry's state and media
 * time; restoreAll and startAll act on that snapshot, so updateStates must run first for them to
 * do anything.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager {

	public static final int TYPE_WAV = 0;
	public static final int TYPE_BASIC = 1;
	public static final int TYPE_MPEG = 2;
	public static final int TYPE_MIDI = 3;
	public static final int TYPE_TONE_SEQ = 4;
	public static final int TYPE_COUNT = 5;
	public static final String[] CONTENT_TYPES = { "audio/x-wav",
			"audio/basic", "audio/mpeg", "audio/midi", "audio/x-tone-seq" };
	public static boolean[] supportedTypes = new boolean[TYPE_COUNT];
	protected static SoundEntry[] sounds;
	protected static int soundCount = 0;

	public static void init(SoundEntry[] sounds, int count) {
		try {
			String[] supportedTypesArray = Manager
					.getSupportedContentTypes(null);
			for (int i = 0; i < supportedTypesArray.length; ++i) {
				// Each reported type is compared with the five constants; types that match none
				// are ignored.
				for (int j = 0; j < TYPE_COUNT; ++j)
					if (supportedTypesArray[i].equals(CONTENT_TYPES[j])) {
						supportedTypes[j] = true;
						break;
					}
				supportedTypesArray[i] = null;
			}
			supportedTypesArray = null;
			SoundManager.sounds = sounds;
			soundCount = count;
			for (int i = 0; i < count; ++i) {
				sounds[i].player = null;
				// -1 means no saved position; restoreAll and startAll skip CLOSED entries until
				// updateStates runs.
				sounds[i].state = Player.CLOSED;
				sounds[i].startTime = -1;
			}
		} catch (Throwable e) {
			return;
		}
	}

	public static void prepare(int soundIndex) {
		if (!App.optionsData.toggles[2]
				|| !supportedTypes[sounds[soundIndex].soundId])
			return;
		try {
			if (sounds[soundIndex].player == null) {
				InputStream resourceAsStream = App.class
						.getResourceAsStream(sounds[soundIndex].soundName);
				sounds[soundIndex].player = Manager
						.createPlayer(
								resourceAsStream,
								CONTENT_TYPES[sounds[soundIndex].soundId]);
			}
			// A started player is not prefetched again; any failure leaves the entry as it was.
			if (sounds[soundIndex].player.getState() != Player.STARTED)
				sounds[soundIndex].player.prefetch();
		} catch (Throwable e) {
		}
	}

	public static void play(int soundIndex) {
		if (!App.optionsData.toggles[2]
				|| !supportedTypes[sounds[soundIndex].soundId])
			return;
		try {
			if (sounds[soundIndex].player != null) {
				final int playerState = sounds[soundIndex].player.getState();
				// A closed player cannot be started, and an already started one is left running.
				if (playerState != Player.CLOSED
						&& playerState != Player.STARTED)
					sounds[soundIndex].player.start();
			}
		} catch (Throwable e) {
		}
	}

	public static void stop(int soundIndex) {
		if (!App.optionsData.toggles[2]
				|| !supportedTypes[sounds[soundIndex].soundId])
			return;
		try {
			if (sounds[soundIndex].player != null
					&& sounds[soundIndex].player.getState() == Player.STARTED)
				sounds[soundIndex].player.stop();
		} catch (Throwable e) {
		}
	}

	public static void updateStates() {
		for (int i = 0; i < soundCount; ++i) {
			sounds[i].startTime = -1;
			if (sounds[i].player != null) {
				sounds[i].state = sounds[i].player.getState();
				if (sounds[i].state == Player.STARTED) {
					sounds[i].startTime = sounds[i].player.getMediaTime();
				}
			} else
				sounds[i].state = Player.CLOSED;
		}
	}

	public static void restoreAll() {
		for (int i = 0; i < soundCount; ++i)
			switch (sounds[i].state) {
			// Only PREFETCHED and STARTED entries are prepared again; any other state matches no
			// case.
			case Player.UNREALIZED:
				break;
			case Player.PREFETCHED:
			case Player.STARTED:
				prepare(i);
				// startTime stays -1 unless the player was STARTED when updateStates ran, so only
				// those players seek back.
				if (sounds[i].player == null || sounds[i].startTime == -1)
					break;
				try {
					sounds[i].player.setMediaTime(sounds[i].startTime);
				} catch (Throwable e) {
					break;
				}
			}
	}

	public static void startAll() {
		for (int i = 0; i < soundCount; ++i)
			switch (sounds[i].state) {
			case Player.UNREALIZED:
			case Player.REALIZED:
			case Player.PREFETCHED:
				break;
			// Only entries recorded as STARTED are restarted, and play still applies the toggle
			// and type checks.
			case Player.STARTED:
				if (sounds[i].player != null)
					play(i);
			}
	}

	public static void deallocate(int soundIndex) {
		try {
			if (sounds[soundIndex].player != null) {
				final int playerState = sounds[soundIndex].player.getState();
				// Only PREFETCHED or STARTED players hold resources to release, so only those are
				// deallocated.
				if (playerState != Player.CLOSED
						&& playerState != Player.UNREALIZED
						&& playerState != Player.REALIZED)
					sounds[soundIndex].player.deallocate();
			}
		} catch (Throwable e) {
		}
	}

	public static void deallocateAll() {
		for (int i = 0; i < soundCount; ++i)
			deallocate(i);
	}

	public static void close(int soundIndex) {
		if (sounds[soundIndex].player != null) {
			sounds[soundIndex].player.close();
			// Clearing the reference lets prepare create a fresh player later.
			sounds[soundIndex].player = null;
		}
	}

	public static void closeAll() {
		for (int i = 0; i < soundCount; ++i)
			SoundManager.close(i);
	}
}
