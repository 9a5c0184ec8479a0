/*
 * Keeps one byte record per named record store and packs a string array into it. saveStrings
 * writes a count followed by each string in modified UTF-8 and hands the bytes to writeRecord;
 * loadStrings reads them back in the same order from readRecord. Every failure is swallowed, so
 * writes are dropped and reads yield null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
  private String storeName;

  public RecordStorage(String storeName) {
    this.storeName = storeName;
  }

  public final void saveStrings(String[] items) {
    try {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);
      dataStream.writeInt(items.length);
      for (int i = 0; i < items.length; i++) {
        dataStream.writeUTF(items[i]);
      }
      writeRecord(byteStream.toByteArray());
      byteStream.close();
    } catch (Exception e) {
    }
  }

  public final String[] loadStrings() {
    // Any failure, including no stored record or a truncated one, returns null rather than a
    // partial array.
    try {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(
          readRecord());
      DataInputStream dataStream = new DataInputStream(byteStream);
      int size = dataStream.readInt();
      String[] items = new String[size];
      for (int i = 0; i < size; i++) {
        items[i] = dataStream.readUTF();
      }
      byteStream.close();
      return items;
    } catch (Exception e) {
      return null;
    }
  }

  public final void writeRecord(byte[] buffer) {
    try {
      RecordStore recordStore = RecordStore.openRecordStore(storeName,
          true);
      // In a fresh store the first added record gets ID 1, which each later write overwrites, so
      // the store keeps a single record.
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(buffer, 0, buffer.length);
      } else {
        recordStore.setRecord(1, buffer, 0, buffer.length);
      }
      recordStore.closeRecordStore();
    } catch (Exception e) {
    }
  }

  public final byte[] readRecord() {
    byte[] buffer;
    try {
      // Passing false makes opening a missing store throw, which ends in null.
      RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
      if (recordStore != null) {
        buffer = recordStore.getRecord(1);
      } else {
        buffer = null;
      }
      recordStore.closeRecordStore();
    } catch (Exception e) {
      buffer = null;
    }
    return buffer;
  }
}
