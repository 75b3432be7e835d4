/*
 * Downloads a mission leaderboard over HTTP and parses the binary reply into the parallel names
 * and values arrays, one row per entry. fetchAsync resets result to -1 and starts a FetchTask. Its
 * run calls the blocking fetchLeaderboard and writes 0 for success or 1 for failure into result,
 * so callers poll that field. fetchLeaderboard is a state machine over the reply: a 16-bit entry
 * count, then for each entry a 32-bit score, a 16-bit name length and the name bytes, and a 16-bit
 * extra length and extra bytes that are read and dropped. Rows are filled from 0 in order, and the
 * state, index and block fields carry progress from one loop pass to the next.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class LeaderboardFetcher {
    static final int BUFFER_SIZE = 1024;
    static final int STATE_HEADER = 0;
    static final int STATE_SCORE = 1;
    static final int STATE_NAME_LEN = 2;
    static final int STATE_NAME = 3;
    static final int STATE_EXTRA_LEN = 4;
    static final int STATE_EXTRA = 5;
    static final int STATE_END = 6;

    /**
     * Current parser state, one of the STATE_ constants; fetchLeaderboard sets it to STATE_HEADER
     * before each parse.
     */
    int state;
    /**
     * Default row names come from localized messages 9 to 18. A parsed entry overwrites its row,
     * and rows the reply does not reach keep what they held.
     */
    String[] names = new String[]{
            Localization.getMessage(9),
            Localization.getMessage(10),
            Localization.getMessage(11),
            Localization.getMessage(12),
            Localization.getMessage(13),
            Localization.getMessage(14),
            Localization.getMessage(15),
            Localization.getMessage(16),
            Localization.getMessage(17),
            Localization.getMessage(18)
    };
    int[] values = new int[10];
    /**
     * blockSize is the length of the name or extra block being read and blockPos how many of its
     * bytes have arrived; both survive between loop passes so a partial read can resume.
     */
    int blockSize;
    int blockPos;
    int intValue;
    short shortValue;
    int index;
    short count;
    /**
     * Static, so it is shared by every instance; each decoded name is turned into a String before
     * it is stored.
     */
    static StringBuffer buffer = new StringBuffer();
    /**
     * -1 while a background fetch runs, then 0 on success or 1 on failure, as written by
     * FetchTask.
     */
    int result;

    /**
     * Fills values with a descending default ranking, 10 for row 0 down to 1 for row 9.
     */
    LeaderboardFetcher() {
        for (int i = 0; i < values.length; ++i) {
            values[i] = values.length - i;
        }
    }

    /**
     * Returns true at once without waiting. result is reset to -1 before the thread starts, so a
     * poll never sees the previous outcome as the new one.
     */
    boolean fetchAsync(String playerName, int missionIndex, int rangeIndex) {
        result = -1;
        new Thread(new FetchTask(playerName, missionIndex, rangeIndex)).start();
        return true;
    }

    boolean fetchLeaderboard(String playerName, int missionIndex, int rangeIndex) {
        HttpConnection connection = null;
        InputStream responseStream = null;

        try {
            try {
                // A non-HTTP URL fails this cast and becomes the IllegalArgumentException below;
                // that is not an IOException, so it leaves the method instead of producing false.
                connection = (HttpConnection)Connector.open(ScoreUploader.url);
                // The table is chosen by 1-based mission number, e.g. missionIndex 0 asks for
                // swat.leaderboard.mission1, and rangeIndex is sent as the Number header.
                connection.setRequestProperty("Table", "swat.leaderboard.mission" + (missionIndex + 1));
                connection.setRequestProperty("Request-Type", "266");
                connection.setRequestProperty("Number", "" + rangeIndex);
                connection.setRequestProperty("Player-Name", playerName);
                connection.setRequestProperty("Data-Size", "0");

                // Any status other than 200 becomes an IOException, which the outer catch turns
                // into false after the finally block has closed the connection.
                int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    throw new IOException("HTTP response code: " + responseCode);
                }

                responseStream = connection.openInputStream();
                // DataInputStream keeps no buffer of its own, so the raw reads from responseStream
                // in the NAME and EXTRA states stay in step with readShort and readInt.
                DataInputStream dataStream = new DataInputStream(responseStream);
                index = 0;
                state = STATE_HEADER;
                byte[] data = null;

                for (;;) {
                    switch (state) {
                        case STATE_HEADER:
                        case STATE_NAME_LEN:
                        case STATE_EXTRA_LEN:
                            // The count and both length fields are big-endian signed 16-bit values
                            // read the same way, and the inner switch decides what the value means
                            // in the current state. A stream that ends here throws EOFException,
                            // and the fetch returns false.
                            shortValue = dataStream.readShort();
                            blockPos += 2;
                            switch (state) {
                                case STATE_HEADER:
                                    count = shortValue;
                                    state = STATE_SCORE;
                                    blockPos = 0;
                                    break;
                                case STATE_NAME_LEN:
                                    // A zero-length name keeps the row's previous name and goes
                                    // straight to the extra-length field.
                                    if (shortValue != 0) {
                                        state = STATE_NAME;
                                        blockSize = shortValue;
                                        data = new byte[shortValue];
                                    } else {
                                        state = STATE_EXTRA_LEN;
                                    }
                                    blockPos = 0;
                                    break;
                                case STATE_EXTRA_LEN:
                                    // With no extra block the entry is complete and parsing jumps
                                    // to STATE_END.
                                    if (shortValue != 0) {
                                        state = STATE_EXTRA;
                                        blockSize = shortValue;
                                        blockPos = 0;
                                        data = new byte[shortValue];
                                    } else {
                                        state = STATE_END;
                                    }
                                    break;
                                default:
                                    System.out.println("*** Unexpected state ***");
                            }
                            break;
                        case STATE_SCORE:
                            // Each entry starts with a big-endian 32-bit score stored in values at
                            // the current row.
                            intValue = dataStream.readInt();
                            blockPos += 4;
                            values[index] = intValue;
                            state = STATE_NAME_LEN;
                            blockPos = 0;
                            break;
                        case STATE_NAME: {
                            // read may return fewer bytes than asked, so the state stays
                            // STATE_NAME and the next pass continues at blockPos until blockSize
                            // bytes are in. For a 10-byte name arriving as 6 and then 4 bytes,
                            // blockPos goes 0, 6, 10.
                            int bytesRead = responseStream.read(data, blockPos, blockSize - blockPos);
                            if (bytesRead > 0) {
                                blockPos += bytesRead;
                                if (blockPos == blockSize) {
                                    ByteArrayInputStream nameBytes = new ByteArrayInputStream(data);
                                    DataInputStream nameStream = new DataInputStream(nameBytes);
                                    // Only the complete name block is decoded, through
                                    // SceneUtils.readUtf8Line into the shared buffer.
                                    SceneUtils.readUtf8Line(nameStream, buffer);
                                    names[index] = buffer.toString();
                                    state = STATE_EXTRA_LEN;
                                    blockPos = 0;
                                }
                            } else if (bytesRead < 0) {
                                // A negative count means the stream ended inside the name, so the
                                // fetch fails; the finally block still closes the stream and
                                // connection.
                                return false;
                            }
                            break;
                        }
                        case STATE_EXTRA: {
                            // skip the trailing block of the entry
                            int bytesRead = responseStream.read(data, blockPos, blockSize - blockPos);
                            if (bytesRead > 0) {
                                blockPos += bytesRead;
                                if (blockPos == blockSize) {
                                    state = STATE_END;
                                }
                            } else if (bytesRead < 0) {
                                return false;
                            }
                            break;
                        }
                        // Finishes an entry, and the fetch succeeds once index reaches count. With
                        // count 3, rows 0, 1 and 2 are filled and the third STATE_END returns
                        // true.
                        case STATE_END:
                            ++index;
                            if (index == count) {
                                return true;
                            }

                            state = STATE_SCORE;
                            blockPos = 0;
                            break;
                        default:
                            System.out.println("*** Unexpected state ***");
                    }
                }
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("Not an HTTP URL");
            } finally {
                // Whatever the outcome, the stream and the connection are closed.
                if (responseStream != null) {
                    responseStream.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
        } catch (IOException e) {
            // IOExceptions from connecting, reading or closing all end here as false.
            return false;
        }
    }

    /**
     * Carries the fetch arguments to a worker thread; run performs the blocking fetch and writes 0
     * or 1 into the outer result field.
     */
    class FetchTask implements Runnable {
        String player;
        int mission;
        int rank;

        FetchTask(String playerName, int missionIndex, int rangeIndex) {
            player = playerName;
            mission = missionIndex;
            this.rank = rangeIndex;
        }

        public void run() {
            boolean success = fetchLeaderboard(player, mission, rank);
            result = success ? 0 : 1;
        }
    }
}
