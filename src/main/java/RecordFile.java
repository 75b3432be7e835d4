import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Treats one record store as a single-record file.
 */
class RecordFile {
    RecordStore store;
    InputStream input;
    ByteArrayOutputStream output;

    /**
     * Closes the store first and then the streams, ignoring any failures.
     */
    void close() {
        try {
            this.store.closeRecordStore();
        }
        catch(RecordStoreException e) {
        }

        try {
            if(this.input != null) {
                this.input.close();
            }

            if(this.output != null) {
                this.output.close();
            }
        }
        catch(IOException e) {
        }
    }

    byte[] readRecord() {
        try {
            // Returns the first record from an enumeration with no comparator, whose order RMS
            // leaves unspecified. Returns null on an empty store or an error. None of the
            // enumerations here is kept updated, so none leaves a listener on the store.
            RecordEnumeration records = this.store.enumerateRecords(null, null, false);
            if(records.numRecords() == 0) {
                return null;
            }

            return records.nextRecord();
        }
        catch(RecordStoreException e) {
            return null;
        }
    }

    InputStream openInputStream() {
        try {
            RecordEnumeration records = this.store.enumerateRecords(null, null, false);
            if(records.numRecords() == 0) {
                return null;
            }

            return new ByteArrayInputStream(records.nextRecord());
        }
        catch(RecordStoreException e) {
            return null;
        }
    }

    /**
     * Bytes stay in memory; nothing reaches the store until writeRecord is called.
     */
    OutputStream openOutputStream() {
        this.output = new ByteArrayOutputStream();
        return this.output;
    }

    // Replaces every record in the store with the buffered output; a store error is thrown on as
    // an IOException.
    void writeRecord() throws IOException {
        try {
            RecordEnumeration records = this.store.enumerateRecords(null, null, false);
            int count = records.numRecords();
            // The count is taken before deleting, and each id comes from the enumeration built
            // before any delete.
            for(int i = 0; i < count; i++) {
                this.store.deleteRecord(records.nextRecordId());
            }

            // Requires openOutputStream first. output is null afterwards, so a second call without
            // reopening throws NullPointerException.
            byte[] data = this.output.toByteArray();
            try {
                this.output.close();
                this.output = null;
            }
            catch(IOException e) {
            }

            // All old records are already deleted at this point, so if addRecord fails the store
            // is left empty and the caller is told.
            this.store.addRecord(data, 0, data.length);
        }
        catch(RecordStoreException e) {
            throw new IOException(e.getMessage());
        }
    }

    RecordFile(RecordStore store) {
        super();
        this.input = null;
        this.output = null;
        this.store = store;
    }
}
