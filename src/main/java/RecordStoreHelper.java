import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class RecordStoreHelper {

	/**
	 * Returns null when the store is missing and create is false, or on any record store error.
	 */
	static RecordFile open(String name, boolean create) {
		RecordFile result = null;
		try {
			RecordStore recordStore = RecordStore.openRecordStore(name, create);
			if (recordStore == null)
				return null;
			result = new RecordFile(recordStore);
		} catch (RecordStoreException e) {
			return null;
		}
		return result;
	}

	static boolean delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException e) {
			return false;
		}
		return true;
	}

	/**
	 * False when the store is missing, is empty or fails to open. An open store is closed again.
	 */
	static boolean hasRecords(String name) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(name, false);
			if (recordStore == null)
				return false;
			// The enumeration is not kept updated, so it leaves no listener on the store.
			int count = recordStore.enumerateRecords(null, null, false).numRecords();
			if (recordStore != null)
				recordStore.closeRecordStore();
			if (count == 0)
				return false;
		} catch (RecordStoreException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}
}
