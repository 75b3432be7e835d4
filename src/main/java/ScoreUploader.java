/*
 * Downloads a mission's data files from the server and stores each one as a named record.
 * downloadMissionAsync starts a SubmitTask, whose run calls the blocking downloadMission and
 * writes its return value into result. downloadMission posts a request for the swat.mission table
 * and reads a sequence of records. Each record is a one-byte name length, the name, a 4-byte size,
 * and that many data bytes copied into a record file of that name, until a zero name length ends
 * the list. The names of the files created are kept in pendingNames, so a failure deletes them
 * again.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class ScoreUploader {
    static final int STATUS_OK = 0;
    static final int STATUS_PENDING = 1;
    static final int STATUS_FAILED = 2;
    static final int STATUS_DONE = 3;
    static final int TYPE_SCORE = 0;
    static final int TYPE_NAME = 1;
    static final int CHUNK_SIZE = 65536;
    /**
     * Server address, which LeaderboardFetcher also reads as ScoreUploader.url for its own
     * requests.
     */
    static String url;

    /**
     * Parser state for downloadMission: 0 reads a name length, 1 reads name bytes, 2 reads a data
     * size, 3 copies data.
     */
    int state;
    /**
     * Names of the records created by the current download, kept so a failed download can delete
     * them; nameCount is how many slots are filled.
     */
    String[] pendingNames = new String[100];
    int nameCount = 0;
    int nameLength;
    int nameOffset;
    String currentName;
    /**
     * Bytes of the current record's data still to copy.
     */
    int blobSize;
    static StringBuffer buffer = new StringBuffer();
    /**
     * -1 while a download runs, then 0 or 1 from downloadMission, written by SubmitTask.
     */
    int result;

    /**
     * Returns result as read right after the thread starts, which is -1 unless the task has
     * already finished; callers poll result for the outcome.
     */
    int downloadMissionAsync(int missionIndex) {
        result = -1;
        new Thread(new SubmitTask(missionIndex)).start();
        return result;
    }

    int downloadMission(int missionIndex) {
        // Clears the list of created records so rollback only touches records made by this call.
        nameCount = 0;
        HttpConnection connection = null;
        InputStream responseStream = null;
        // -1 while running, 0 on success, 1 on failure
        int outcome = -1;

        try {
            RecordFile record = null;
            OutputStream outputStream = null;

            // break finished leaves the read loop on the end marker, so the finally block runs
            // with outcome 0 and keeps the records.
            finished: {
                try {
                    // A non-HTTP URL fails the cast and surfaces as IllegalArgumentException,
                    // which the outer IOException catch does not handle.
                    connection = (HttpConnection)Connector.open(url);
                    // A POST with no body: the mission number travels in the Number header and
                    // Data-Size is 0.
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Table", "swat.mission");
                    connection.setRequestProperty("Request-Type", "0");
                    connection.setRequestProperty("Number", "" + missionIndex);
                    connection.setRequestProperty("Player-Name", "-");
                    connection.setRequestProperty("Data-Size", "0");
                    int status = connection.getResponseCode();
                    if (status != 200) {
                        throw new IOException("HTTP response code: " + status);
                    }

                    responseStream = connection.openInputStream();
                    DataInputStream headerStream = new DataInputStream(responseStream);
                    state = 0;
                    byte[] nameBytes = null;

                    do {
                        switch (state) {
                            case 0:
                                // Each record begins with a signed one-byte name length. A zero
                                // byte marks the end of the list and is the only path that sets
                                // outcome 0.
                                int nameLen = headerStream.readByte();
                                if (nameLen == 0) {
                                    outcome = 0;
                                    break finished;
                                }
                                nameLength = nameLen;
                                nameOffset = 0;
                                state = 1;
                                currentName = "";
                                nameBytes = new byte[nameLen];
                                break;
                            case 1:
                                // nameLength counts the bytes still to come, nameOffset those read so far;
                                // each part read is decoded and appended.
                                int bytesRead = responseStream.read(nameBytes, nameOffset, nameLength);
                                // Only the bytes just read, starting at nameOffset, are decoded,
                                // so a name arriving in two reads is decoded as two parts and
                                // joined.
                                ByteArrayInputStream byteStream = new ByteArrayInputStream(nameBytes, nameOffset, bytesRead);
                                DataInputStream nameStream = new DataInputStream(byteStream);
                                // The static buffer is emptied before each decode so earlier text
                                // does not carry into this part.
                                buffer.setLength(0);
                                SceneUtils.readUtf8Line(nameStream, buffer);
                                currentName = currentName + buffer.toString();
                                nameLength -= bytesRead;
                                nameOffset += bytesRead;
                                if (nameLength == 0) {
                                    // With the name complete, a record file of that name is opened
                                    // for writing and its name remembered for rollback before the
                                    // size is read.
                                    record = RecordStoreHelper.open(currentName, true);
                                    outputStream = record.openOutputStream();
                                    pendingNames[nameCount++] = currentName;
                                    nameLength = 4;
                                    nameOffset = 0;
                                    state = 2;
                                } else if (bytesRead < 0) {
                                    // A negative read means the stream ended inside a name.
                                    // Outcome 1 ends the do-while, whose condition needs outcome
                                    // <= 0.
                                    outcome = 1;
                                }
                                break;
                            case 2:
                                // The size is a 4-byte field passed through
                                // SceneUtils.swapIntBytes before use; a size of 0 goes straight
                                // back to reading the next name.
                                blobSize = headerStream.readInt();
                                blobSize = SceneUtils.swapIntBytes(blobSize);
                                if (blobSize == 0) {
                                    state = 0;
                                } else {
                                    state = 3;
                                }
                                break;
                            case 3:
                                // Reads at most CHUNK_SIZE bytes per pass. For 100000 bytes the
                                // first pass asks for 65536 and, if all arrive, the next asks for
                                // 34464.
                                int readSize = blobSize < CHUNK_SIZE ? blobSize : CHUNK_SIZE;
                                byte[] chunk = new byte[readSize];
                                int chunkBytesRead = responseStream.read(chunk);
                                // Only the bytes actually read are written and subtracted; when
                                // blobSize reaches 0 the record is written and closed and the next
                                // name is read.
                                if (chunkBytesRead > 0) {
                                    outputStream.write(chunk, 0, chunkBytesRead);
                                    blobSize -= chunkBytesRead;
                                    if (blobSize == 0) {
                                        record.writeRecord();
                                        record.close();
                                        state = 0;
                                    }
                                } else if (chunkBytesRead < 0) {
                                    // The stream ended before the record's data was complete, so
                                    // outcome 1 stops the loop and triggers rollback.
                                    outcome = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        if (outcome == 0) {
                            break finished;
                        }
                    } while (outcome <= 0);
                } catch (ClassCastException cce) {
                    throw new IllegalArgumentException("Not an HTTP URL");
                } finally {
                    // The transfer failed or broke off: drop the records stored so far, the one
                    // still open closed first
                    if (outcome != 0) {
                        if (record != null) {
                            record.close();
                        }
                        for (int i = 0; i < nameCount; i++) {
                            RecordStoreHelper.delete(pendingNames[i]);
                        }
                        nameCount = 0;
                    }
                    if (responseStream != null) {
                        responseStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException, including one raised by a close in the finally block, gives outcome
            // 1.
            outcome = 1;
        }

        return outcome;
    }

    /**
     * Always 0; the state of a download is only visible through result.
     */
    int getStatus() {
        return 0;
    }

    /**
     * Returns an empty string whatever the index.
     */
    String getMessage(int index) {
        return "";
    }

    /**
     * Runs downloadMission for one mission on a worker thread and stores its return value in the
     * outer result field.
     */
    class SubmitTask implements Runnable {
        int index;

        SubmitTask(int missionIndex) {
            index = missionIndex;
        }

        public void run() {
            result = downloadMission(index);
        }
    }
}
