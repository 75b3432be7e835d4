/*
 * Tracks five mission slots, each holding a list of record store names and a ready flag, both
 * indexed by slot. A slot's list lives in a record store named "missionN.files" and holds an int
 * count followed by that many UTF names. checkResources decides the initial flags, saveMission
 * writes a list from a ScoreUploader and marks the slot ready, and deleteMission removes the list
 * and every store it names. An index outside 0 to 4 throws ArrayIndexOutOfBoundsException from the
 * array access.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

class MissionStore {
    static final int MISSION_COUNT = 5;
    String[][] missionFiles;
    boolean[] missionReady;
    /**
     * One value per slot, filled in the static block below.
     */
    static int[] missionLimits;

    /**
     * A slot becomes ready when its list store already has records or when a resource of the same
     * name opens under /res/; the resource stream is opened only to test that it exists, then
     * closed.
     */
    void checkResources() {
        for(int i = 0; i < this.missionFiles.length; ++i) {
            String name = "mission" + i + ".files";
            if(!RecordStoreHelper.hasRecords(name)) {
                try {
                    InputStream stream = this.getClass().getResourceAsStream("/res/" + name);
                    if(stream == null) {
                        // A missing resource leaves the slot not ready, and continue skips the
                        // assignment at the end of the loop.
                        this.missionReady[i] = false;
                        continue;
                    }
                    if(stream != null) {
                        stream.close();
                    }
                }
                catch(IOException e) {
                }
            }

            // Also reached when opening or closing the resource threw an IOException, since the
            // catch swallows it.
            this.missionReady[i] = true;
        }
    }

    /**
     * Writes an int count followed by each name as UTF. Returns false if the mission is already
     * ready, the store does not open or the write throws.
     */
    boolean saveMission(int index, ScoreUploader uploader) {
        if(!this.missionReady[index]) {
            String name = "mission" + index + ".files";
            RecordFile file = RecordStoreHelper.open(name, true);
            if(file != null) {
                try {
                    DataOutputStream output = new DataOutputStream(file.openOutputStream());
                    // The count goes first so that deleteMission can size its array from readInt
                    // before reading the names.
                    output.writeInt(uploader.nameCount);
                    String[] names = new String[uploader.nameCount];
                    // The slot's names array is set before writing finishes, so after an
                    // IOException it stays set while the slot remains not ready.
                    this.missionFiles[index] = names;
                    for(int i = 0; i < uploader.nameCount; i++) {
                        names[i] = uploader.pendingNames[i];
                        output.writeUTF(uploader.pendingNames[i]);
                    }

                    // writeRecord deletes any existing records and stores the buffered bytes as
                    // the store's only record.
                    file.writeRecord();
                    file.close();
                    output.close();
                }
                catch(IOException e) {
                    file.close();
                    return false;
                }
            }
            else {
                return false;
            }

            this.missionReady[index] = true;
            return true;
        }

        return false;
    }

    /**
     * Deletes the list store, then every store it names, then clears the slot. Returns false when
     * the mission is not ready. Names not loaded in this run are read back from the list store; a
     * mission in the jar has none.
     */
    boolean deleteMission(int index) {
        if(this.missionReady[index]) {
            String name = "mission" + index + ".files";
            String[] names = this.missionFiles[index];
            RecordFile file = names == null ? RecordStoreHelper.open(name, false) : null;
            if(file != null) {
                try {
                    DataInputStream input = new DataInputStream(file.openInputStream());
                    names = new String[input.readInt()];
                    for(int i = 0; i < names.length; i++) {
                        names[i] = input.readUTF();
                    }
                }
                catch(IOException e) {
                    // A failed read drops every name, so only the list store itself is deleted
                    // below.
                    names = null;
                }
                file.close();
            }
            // Once the slot is ready, the slot is cleared and true is returned whatever these
            // deletes do.
            RecordStoreHelper.delete(name);
            for(int i = 0; names != null && i < names.length; i++) {
                RecordStoreHelper.delete(names[i]);
            }

            this.missionFiles[index] = null;
            this.missionReady[index] = false;
            return true;
        }

        return false;
    }

    MissionStore() {
        super();
        this.missionFiles = new String[MISSION_COUNT][];
        this.missionReady = new boolean[MISSION_COUNT];
        // A new boolean array already holds false in every entry; this loop sets the same value
        // again.
        for(int i = 0; i < MISSION_COUNT; ++i) {
            this.missionReady[i] = false;
        }
    }

    static {
        // Five entries, one per slot, each 250000.
        MissionStore.missionLimits = new int[]{250000, 250000, 250000, 250000, 250000};
    }
}
