/*
 * Reads records of a RecordStore through the DataInput interface. Each record is copied into one
 * reusable byte buffer, and a DataInputStream reads from that buffer. loadRecord must run before
 * any read. Each call replaces the buffer contents and rewinds the stream to its start, and the
 * read methods pass straight through to that stream.
 */
package callaTro;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordDataInput implements DataInput {
	private RecordStore store;
	private byte[] buffer;
	/**
	 * Byte count of the last record loaded, or -1 before any load.
	 */
	private int recordSize;
	private int recordId;
	private DataInputStream stream;

	public RecordDataInput(RecordStore store) {
		this(store, 100);
	}

	public RecordDataInput(RecordStore store, int initialSize) {
		this.store = store;
		// The default of 100 bytes is only a starting size; loadRecord replaces the buffer when a
		// record is larger.
		this.buffer = new byte[initialSize];
		this.stream = new DataInputStream(new ByteArrayInputStream(buffer));
		this.recordSize = -1;
	}
	
	public byte[] loadRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, IOException {
		this.recordSize = store.getRecordSize(recordId);
		
		// A larger record gets a new buffer with 40 spare bytes, so a 150-byte record on a
		// 100-byte buffer yields a 190-byte buffer. It also needs a new stream, because the old
		// stream still wraps the old array.
		if (recordSize > buffer.length) {
			buffer = new byte[recordSize + 20 * 2];
			stream = new DataInputStream(new ByteArrayInputStream(buffer));
		}
			
		// getRecord copies into the existing array, so the stream sees the new bytes without being
		// recreated.
		store.getRecord(recordId, buffer, 0);
		this.recordId = recordId;
		// ByteArrayInputStream.reset returns to its mark, which is position 0 because mark is
		// never called, so reading restarts at the record's first byte.
		stream.reset();
		
		return buffer;
	}

	/**
	 * @see java.io.DataInput#readFully(byte[])
	 */
	public void readFully(byte[] b) throws IOException {
		stream.readFully(b);
	}

	/**
	 * @see java.io.DataInput#readFully(byte[], int, int)
	 */
	public void readFully(byte[] b, int off, int len) throws IOException {
		stream.readFully(b, off, len);
	}

	/**
	 * @see java.io.DataInput#skipBytes(int)
	 */
	public int skipBytes(int n) throws IOException {
		return stream.skipBytes(n);
	}

	/**
	 * @see java.io.DataInput#readBoolean()
	 */
	public boolean readBoolean() throws IOException {
		return stream.readBoolean();
	}

	/**
	 * @see java.io.DataInput#readByte()
	 */
	public byte readByte() throws IOException {
		return stream.readByte();
	}

	/**
	 * @see java.io.DataInput#readUnsignedByte()
	 */
	public int readUnsignedByte() throws IOException {
		return stream.readUnsignedByte();
	}

	/**
	 * @see java.io.DataInput#readShort()
	 */
	public short readShort() throws IOException {
		return stream.readShort();
	}

	/**
	 * @see java.io.DataInput#readUnsignedShort()
	 */
	public int readUnsignedShort() throws IOException {
		return stream.readUnsignedShort();
	}

	/**
	 * @see java.io.DataInput#readChar()
	 */
	public char readChar() throws IOException {
		return stream.readChar();
	}

	/**
	 * @see java.io.DataInput#readInt()
	 */
	public int readInt() throws IOException {
		return stream.readInt();
	}

	/**
	 * @see java.io.DataInput#readLong()
	 */
	public long readLong() throws IOException {
		return stream.readLong();
	}

	/**
	 * @see java.io.DataInput#readUTF()
	 */
	public String readUTF() throws IOException {
		return stream.readUTF();
	}

	/**
	 * @see java.io.DataInput#readFloat()
	 */
	public float readFloat() throws IOException {
		return stream.readFloat();
	}

	/**
	 * @see java.io.DataInput#readDouble()
	 */
	public double readDouble() throws IOException {
		return stream.readDouble();
	}

	/**
	 * @see java.io.DataInput#readLine()
	 */
	public String readLine() throws IOException {
		return stream.readLine();
	}
}
