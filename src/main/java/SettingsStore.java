/*
 * Holds the player's settings and keeps them in a single record of the personalsettings
 * RecordStore: the highest mission reached, difficulty, four toggles, ten Statistics entries and
 * the player name. saveSettings serializes these with DataOutputStream and loadSettings reads them
 * back in the same fixed order, so the two must change together. The constructor calls reset,
 * which puts defaults in place and creates the Statistics objects that loadSettings fills.
 * updateEntry replaces a slot with a newer result when that result is higher on stat 0.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class SettingsStore {
    static final int DIFFICULTY_EASY = 0;
    static final int DIFFICULTY_NORMAL = 1;
    static final int DIFFICULTY_HARD = 2;
    static final int DIFFICULTY_EXPERT = 3;
    static final int DIFFICULTY_LEGEND = 4;
    static final int DIFFICULTY_MAX = 5;

    /**
     * defaultLevel is set to 4 here and by reset. maxLevel is the highest mission reached and is
     * saved and restored with the settings.
     */
    int defaultLevel = 4;
    int maxLevel = 0;
    int difficulty;
    /**
     * Four toggles saved as booleans; toggles[2] also decides whether saveSettings stops all
     * sounds or starts the menu music.
     */
    boolean[] toggles = new boolean[4];
    /**
     * Ten statistics slots, which reset fills with fresh objects that loadSettings later writes
     * into.
     */
    Statistics[] entries = new Statistics[10];
    String playerName;

    SettingsStore() {
        reset();
    }

    /**
     * Always returns 0; record store and stream errors are swallowed, so a failed save is not
     * reported.
     */
    int saveSettings() {
        try {
            // With toggles[2] off, all sounds are closed before saving.
            if (!toggles[2]) {
                SoundManager.closeAll();
            }

            RecordStore store = RecordStore.openRecordStore("personalsettings", true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            try {
                // maxLevel only grows. With maxLevel 2, an App.pendingMenu of 5 stores 5, while 1
                // stores 2.
                if (App.pendingMenu > maxLevel) {
                    out.writeInt(App.pendingMenu);
                    maxLevel = App.pendingMenu;
                } else {
                    out.writeInt(maxLevel);
                }

                out.writeInt(difficulty);

                for (int i = 0; i < toggles.length; i++) {
                    out.writeBoolean(toggles[i]);
                }

                // Each entry adds six ints. With the two leading ints, four booleans and the
                // name's 2-byte UTF length, a record is 254 bytes plus the name's encoded bytes.
                for (int i = 0; i < entries.length; i++) {
                    Statistics stats = entries[i];
                    out.writeInt(stats.totalDamage);
                    out.writeInt(stats.kills);
                    out.writeInt(stats.losses);
                    out.writeInt(stats.shots);
                    out.writeInt(stats.hits);
                    out.writeInt(stats.accuracy);
                }

                out.writeUTF(playerName);
                out.close();
            } catch (IOException ignored) {
            }

            byte[] data = baos.toByteArray();

            // The store keeps one record: the first save adds it, and later saves overwrite the
            // first record the enumeration returns.
            if (enumeration.numRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                enumeration.reset();
                store.setRecord(enumeration.nextRecordId(), data, 0, data.length);
            }

            store.closeRecordStore();

            // With toggles[2] on, the menu music is started looping (-1 loops indefinitely) unless
            // its player exists and is STARTED, so saving does not restart music already playing.
            if (toggles[2]) {
                boolean running = SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player != null
                        && SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player.getState() == Player.STARTED;
                if (!running) {
                    SoundManager.prepare(SWATlet.SFX_MUSIC_MENU);
                    if (SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player != null) {
                        SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player.setLoopCount(-1);
                    }
                    SoundManager.play(SWATlet.SFX_MUSIC_MENU);
                }
            }
        } catch (RecordStoreException ignored) {
        }

        return 0;
    }

    /**
     * Without a stored record the current values stay unchanged. Always returns 0.
     */
    int loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("personalsettings", true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, true);

            if (enumeration.numRecords() == 0) {
                store.closeRecordStore();
                return 0;
            }

            enumeration.reset();
            byte[] data = enumeration.nextRecord();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bais);

            try {
                maxLevel = in.readInt();
                // Missions 0 to maxLevel inclusive are marked available, so maxLevel 2 unlocks
                // three missions.
                for (int i = 0; i <= maxLevel; i++) {
                    Level2.missions[i].available = true;
                }

                difficulty = in.readInt();

                for (int i = 0; i < toggles.length; i++) {
                    toggles[i] = in.readBoolean();
                }

                // Values go into the existing Statistics objects, so entries must already be
                // filled, as the constructor's reset ensures.
                for (int i = 0; i < entries.length; i++) {
                    Statistics stats = entries[i];
                    stats.totalDamage = in.readInt();
                    stats.kills = in.readInt();
                    stats.losses = in.readInt();
                    stats.shots = in.readInt();
                    stats.hits = in.readInt();
                    stats.accuracy = in.readInt();
                }

                playerName = in.readUTF();
                in.close();
            } catch (IOException ignored) {
            }

            // If the record ends early, the IOException is swallowed: fields read before that
            // point keep their new values and the rest keep their old ones.
            store.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }

        return 0;
    }

    /**
     * Restores difficulty, toggles, statistics and name to defaults; maxLevel and mission
     * availability are left as they are.
     */
    void reset() {
        difficulty = 0;
        defaultLevel = 4;

        for (int i = 0; i < 4; i++) {
            toggles[i] = false;
        }

        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Statistics();
        }

        playerName = "";
    }

    /**
     * The slot is replaced by a new Statistics built from source.stats only when the new stat 0 is
     * strictly greater, so a tie keeps the stored entry.
     */
    void updateEntry(int index, PlayerState source) {
        if (entries[index].getStat(0) < source.stats.getStat(0)) {
            entries[index] = new Statistics(source.stats);
        }
    }
}
