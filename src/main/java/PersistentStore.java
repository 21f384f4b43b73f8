/*
 * Keeps string settings in an in-memory Hashtable mirrored to a named record store. The
 * constructor loads every record, getValue and putValue work only on the table, and save rewrites
 * the store from it. Nothing reaches storage until save is called, and load and save each open and
 * close the store themselves.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PersistentStore {
    private String storeName;
    private Hashtable values;

    public PersistentStore(String string) throws RecordStoreException {
        this.storeName = string;
        this.values = new Hashtable();
        this.load();
    }

    public final String getValue(String string) {
        return (String)this.values.get(string);
    }

    public final void putValue(String string, String string2) {
        // A null value is stored as the empty string, because a Hashtable rejects null values. A
        // repeated key replaces the earlier value.
        if (string2 == null) {
            string2 = "";
        }
        this.values.put(string, string2);
    }

    // Each record holds one entry as "key|value".
    private void load() throws RecordStoreException {
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;
        try {
            recordStore = RecordStore.openRecordStore(this.storeName, true);
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                byte[] byArray = recordEnumeration.nextRecord();
                // Bytes are decoded with the platform default encoding, which matches getBytes in
                // save.
                String string = new String(byArray);
                // Only the first '|' splits the record, so a value may contain '|' but a key may
                // not. A record with no '|' gives -1, and substring then throws, ending the load.
                int n = string.indexOf('|');
                this.putValue(string.substring(0, n), string.substring(n + 1));
            }
            return;
        }
        finally {
            // The finally block releases the enumeration and closes the store even when a record
            // fails to parse.
            if (recordEnumeration != null) {
                recordEnumeration.destroy();
            }
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        }
    }

    // Replaces all stored records with the current entries.
    public final void save() throws RecordStoreException {
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;
        try {
            recordStore = RecordStore.openRecordStore(this.storeName, true);
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            // The enumeration is not kept updated, so it walks a fixed set of ids, and deleting
            // records during the walk is allowed.
            while (recordEnumeration.hasNextElement()) {
                recordStore.deleteRecord(recordEnumeration.nextRecordId());
            }
            // Hashtable order is unspecified, so record order and ids differ between saves. load
            // does not depend on that order.
            Enumeration enumeration = this.values.keys();
            while (enumeration.hasMoreElements()) {
                String string = (String)enumeration.nextElement();
                String string2 = this.getValue(string);
                byte[] byArray = new StringBuffer().append(string).append("|").append(string2).toString().getBytes();
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            return;
        }
        finally {
            if (recordEnumeration != null) {
                recordEnumeration.destroy();
            }
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        }
    }
}
