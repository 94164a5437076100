/*
 * Keeps string settings in one in-memory table, filled from record 1 of the Prefs record store
 * when the single shared instance is built and written back by save. A lookup that misses the
 * table falls back to the MIDlet's application properties and caches what it finds. Setters only
 * change the table and mark it dirty. save(false) writes only once a setter has marked it dirty.
 * The record holds an int count, then that many key and value strings written with writeUTF.
 */
package callaTro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Preferences {

	private Hashtable values;
	private static Preferences instance;
	private boolean dirty;
	private MIDlet midlet;

	/**
	 * The MIDlet passed on the first call is kept, and later calls get the same instance whatever
	 * they pass.
	 */
	public synchronized static Preferences getInstance(MIDlet midlet) throws IOException, RecordStoreException {
		if (instance == null) {
			instance = new Preferences(midlet);
		}

		return instance;
	}

	private Preferences(MIDlet midlet) throws IOException, RecordStoreException {
		this.midlet = midlet;
		this.values = new Hashtable();
		load();
	}

	private synchronized String getValue(String name) {
		String value = (String) values.get(name);
		// A property found in the application descriptor or manifest is copied into the table, so
		// any later save also writes it to the store.
		if (value == null && midlet != null) {
			value = midlet.getAppProperty(name);
			if (value != null) {
				values.put(name, value);
			}
		}
		return value;
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		String value = getValue(name);
		if (value != null) {
			// Only exactly "true" or "1" count as true. Any other stored text, such as "TRUE" or
			// "yes", gives false rather than the default.
			return value.equals("true") || value.equals("1");
		} else {
			return defaultValue;
		}
	}

	public String getString(String name, String defaultValue) {
		String value = getValue(name);
		if (value == null) {
			return defaultValue;
		} else {
			return value;
		}
	}

	private synchronized void load() throws IOException, RecordStoreException {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		dirty = false;
		values.clear();

		try {
			rs = RecordStore.openRecordStore("Prefs", true);

			// A new store gets one empty record so that record id 1 exists for save. save opens
			// the store without creating it and only calls setRecord.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(null, 0, 0);
			} else {
				byte[] data = rs.getRecord(1);

				if (data != null) {
					int count;

					bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					count = dis.readInt();

					while (count-- > 0) {
						String key = dis.readUTF();
						String value = dis.readUTF();
						this.values.put(key, value);
					}

				}
			}
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public synchronized void save(boolean force) throws IOException, RecordStoreException {
		if (dirty || force) {
			RecordStore rs = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			try {
				dos.writeInt(values.size());
				Enumeration keys = this.values.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					String value = this.values.get(key).toString();
					dos.writeUTF(key);
					dos.writeUTF(value);
				}
				byte[] data = baos.toByteArray();

				rs = RecordStore.openRecordStore("Prefs", false);
				rs.setRecord(1, data, 0, data.length);
			} finally {
				try {
					dos.close();
				} catch (Exception e) {
				}
				if (rs != null) {
					try {
						rs.closeRecordStore();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public void setBoolean(String name, boolean value) {
		setString(name, value ? "true": "false");
	}

	public synchronized boolean setString(String name, String string) {
		if (name == null && string == null) {
			return false;
		} else {
			values.put(name, string);
			dirty = true;

			return true;
		}
	}
}
