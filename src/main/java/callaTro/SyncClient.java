/*
 * Turns local record stores into comma-separated text and sends it to a server over HTTP as a form
 * field. Each record becomes hex digits compressed by a run-length scheme. It can also rebuild the
 * stores from the server's reply. With a store name set, only that store is sent or replaced; with
 * none, every store on the device is. upload builds its request from backupAll or backupStore.
 * download posts only the credentials and passes the reply to restoreAll or restoreStore. Both
 * keep the raw reply in response.
 */
package callaTro;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Uploads record stores to and restores them from a synchronization server over HTTP.
 */

public class SyncClient {
	private Display display;
	private Displayable returnScreen;

	private String url;
	private String login;
	private String password;
	private String databaseName;

	private String storeName;
	private String wapGateway;
	private String response;

	/**
	 * Only uppercase letters are used, and decodeRle depends on that: it treats every character
	 * above 'F' as a run count.
	 */
	private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F' };

	public SyncClient(Display display, Displayable returnScreen, String url, String login, String password,
			String databaseName, String wapGateway, String storeName) {

		this.display = display;
		this.returnScreen = returnScreen;

		this.url = url;
		this.login = login;
		this.password = password;
		this.databaseName = databaseName;

		this.wapGateway = wapGateway;
		this.storeName = storeName;
		
		this.response = null;
	}

	/**
	 * Maps one hex digit of either case to 0-15, for example 'C' to 12, and throws
	 * IllegalArgumentException for anything else.
	 */
	private static int hexValue(char c) {
		if ('0' <= c && c <= '9')
			return c - '0';
		if ('a' <= c && c <= 'f')
			return c - 'a' + 10;
		if ('A' <= c && c <= 'F')
			return c - 'A' + 10;
		throw new IllegalArgumentException("Invalid hex char: " + c);
	}

	private static byte[] fromHex(String s) {
		int len = s.length();
		if ((len & 1) != 0) {
			throw new IllegalArgumentException("fromHexString requires an even number of hex chars");
		}
		byte out[] = new byte[len / 2];
		for (int i = 0, j = 0; i < len; i += 2, j++) {
			// Each pair of digits makes one byte, high digit first: "3F" gives (3 << 4) | 15 = 63.
			out[j] = (byte) ((hexValue(s.charAt(i)) << 4) | hexValue(s.charAt(i + 1)));
		}
		return out;
	}

	private static String toHex(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xf0 before the unsigned shift keeps negative bytes in range. Byte -1
			// gives 0xF0 >>> 4 = 15, which is 'F', while the unmasked int -1 shifted would index
			// far past the table.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Percent-encodes a form value, so that '&', '=', '+' or '%' in it reach the server as they are.
	 */
	private static String formValue(String s) {
		// Encodes the bytes of the platform default encoding. Each byte other than a letter,
		// digit, '.', '-' or '_' becomes a %XX triple, so "a&b" becomes "a%26b".
		byte[] b = s.getBytes();
		StringBuffer sb = new StringBuffer(b.length * 3);
		for (int i = 0; i < b.length; i++) {
			// The 0xff mask turns bytes above 127 into chars 128-255 instead of negative values,
			// so they go to the percent branch.
			char c = (char) (b[i] & 0xff);
			if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9') || c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append('%').append(toHex(new byte[] { b[i] }));
			}
		}
		return sb.toString();
	}

	private boolean restoreStore(String data, String storename) {
		// The reply starts with a status up to the first comma. If there is no comma, or the
		// status starts with ERROR, the reply is rejected before anything is deleted. For example
		// "OK,s,2,K0A,3F,END" passes on "s,2,K0A,3F,END".
		int k = data.indexOf(",");

		if (k != -1) {
			String status = data.substring(0, k);
			if (status.startsWith("ERROR")) {
				return false;
			} else {
				data = data.substring(k + 1);
			}
		} else {
			return false;
		}

		try {
			// A reply cut off on the way lacks its closing END: the store is kept as it is.
			if (!data.endsWith(",END")) {
				return false;
			}
			try {
				// The old store is dropped before rebuilding, so afterwards it holds only the
				// restored records.
				RecordStore.deleteRecordStore(storename);
			} catch (RecordStoreNotFoundException e) {
				// not on the device yet: nothing to replace
			}
			// The store name in the reply is skipped, and records go into the store named by the
			// caller.
			data = data.substring(data.indexOf(",") + 1); // store name

			k = data.indexOf(","); // num records

			if (k != -1) {
				// A count that is not a number throws NumberFormatException, which is not caught
				// here and reaches the caller of download.
				int rec = Integer.parseInt(data.substring(0, k));
				String rest = data.substring(k + 1);
				RecordStore rs = RecordStore.openRecordStore(storename, true);

				for (int i = 0; i < rec; i++) {
					k = rest.indexOf(",");

					if (k != -1) {
						// Each field is expanded by decodeRle, then turned from hex back into
						// bytes: "K0A" gives "00000A", which gives bytes 0, 0, 10. An empty field
						// gives an empty record.
						byte[] data1 = fromHex(decodeRle(rest.substring(0, k)));
						rs.addRecord(data1, 0, data1.length);
						rest = rest.substring(k + 1);
					} else {
						// If there are fewer fields than the count, the store is closed and
						// failure is reported, and the records already added stay in it.
						rs.closeRecordStore();
						return false;
					}
				}

				rs.closeRecordStore();
				return true;
			} else {
				return false;
			}
		} catch (RecordStoreException rse) {
			return false;
		}
	}

	/**
	 * Uses the same status and END checks as restoreStore, but the body is a store count followed,
	 * per store, by its name, its record count and its records, as in "OK,1,s,2,K0A,3F,END". Once
	 * the checks pass, every record store on the device is deleted, so stores absent from the
	 * reply are gone afterwards.
	 */
	private boolean restoreAll(String data) {
		int k = data.indexOf(",");

		if (k != -1) {
			String status = data.substring(0, k);
			if (status.startsWith("ERROR")) {
				return false;
			} else {
				data = data.substring(k + 1);
			}
		} else {
			return false;
		}

		try {
			// A reply cut off on the way lacks its closing END: the stores are kept as they are.
			if (!data.endsWith(",END")) {
				return false;
			}
			String[] stores = RecordStore.listRecordStores();
			if (stores != null) {
				for (int i = 0; i < stores.length; i++) {
					RecordStore.deleteRecordStore(stores[i]);
				}
			}

			k = data.indexOf(",");

			if (k != -1) {
				int no_store = Integer.parseInt(data.substring(0, k));
				String rest = data.substring(k + 1);

				for (int t = 0; t < no_store; t++) {
					k = rest.indexOf(",");

					if (k != -1) {
						String store = rest.substring(0, k);
						String rest_store = rest.substring(k + 1);

						RecordStore rs = RecordStore.openRecordStore(store, true);
						
						k = rest_store.indexOf(",");

						if (k != -1) {
							int rec = Integer.parseInt(rest_store.substring(0, k));
							// From here rest continues after this store's count, and after the
							// record loop it starts at the next store's name.
							rest = rest_store.substring(k + 1);

							for (int i = 0; i < rec; i++) {
								k = rest.indexOf(",");

								if (k != -1) {
									byte[] data1 = fromHex(decodeRle(rest.substring(0, k)));

									rs.addRecord(data1, 0, data1.length);
									rest = rest.substring(k + 1);
								} else {
									rs.closeRecordStore();
									return false;
								}
							}
							
							rs.closeRecordStore();
						} else {
							rs.closeRecordStore();
							return false;
						}
					} else {
						return false;
					}
				}
			} else {
				return false;
			}

		} catch (RecordStoreException rse) {
			return false;
		}
		return true;
	}

	/**
	 * Expands run-length encoded data: a character above 'F' gives the
	 * repeat count of the following character.
	 */
	private String decodeRle(String data) {
		StringBuffer buffer = new StringBuffer();
		int state = 0;
		int size = 0;

		for (int i = 0; i < data.length(); i++) {
			switch (state) {
				case 0:
					// Hex digits go no higher than 'F', so any higher character is a count: 'K' -
					// 'F' = 5 copies of the next character, so "K0A" expands to "00000A".
					if (data.charAt(i) > 'F') {
						size = data.charAt(i) - 'F';
						state = 1;
					} else {
						buffer.append(data.charAt(i));
					}
					break;

				case 1:
					for (int j = 0; j < size; j++) {
						buffer.append(data.charAt(i));
					}

					state = 0;
					break;
			}
		}
		return buffer.toString();
	}

	/**
	 * Reverses decodeRle. A run of two or more equal characters becomes the count character 'F' +
	 * n followed by that character, and single characters stay as they are, so "00000A" gives
	 * "K0A".
	 */
	private String encodeRle(String data) {
		StringBuffer buffer = new StringBuffer();
		if (data.length() == 0) {
			return ""; // an empty record
		}
		char last = data.charAt(0);
		int counter;
		int i = 1;

		for (counter = 1; i < data.length(); i++) {
			// Runs are capped at 52 so the count character is at most 'F' + 52, which is 'z'. A
			// longer run carries on as a new run.
			if (data.charAt(i) == last && counter < 52) {
				counter++;
			} else {
				if (counter == 1) {
					buffer.append(last);
				} else {
					buffer.append((char) ('F' + counter));
					buffer.append(last);
				}
				last = data.charAt(i);
				counter = 1;
			}
		}
		if (counter == 1) {
			buffer.append(last);
		} else {
			buffer.append((char) ('F' + counter));
			buffer.append(last);
		}

		return buffer.toString();
	}

	private String backupStore(String buffer, String storename) {
		// Output for one store is its name, its record count, then each record as run-length
		// encoded hex. Every field is followed by a comma and the text ends with END, for example
		// "s,2,K0A,3F,END".
		buffer = buffer.concat(storename).concat(",");

		try {
			RecordStore rs = RecordStore.openRecordStore(storename, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);

			buffer = buffer.concat(Integer.toString(re.numRecords())).concat(",");

			while (re.hasNextElement()) {
				String store_data = encodeRle(toHex(rs.getRecord(re.nextRecordId())));
				buffer = buffer.concat(store_data).concat(",");
			}
			
			re.destroy();
			rs.closeRecordStore();
			
			buffer = buffer.concat("END");
		} catch (RecordStoreException rse) {
			// On failure the empty string replaces the whole buffer, including the login fields
			// passed in.
			return "";
		}

		return buffer;
	}

	private String backupAll(String buffer) {
		try {
			String[] stores = RecordStore.listRecordStores();
			// With no stores the data field ends up as "0,END".
			if (stores == null) {
				stores = new String[0]; // no record stores on the device
			}
			buffer = buffer.concat(Integer.toString(stores.length)).concat(",");

			for (int store = 0; store < stores.length; store++) {
				buffer = buffer.concat(stores[store]).concat(",");
				RecordStore rs = RecordStore.openRecordStore(stores[store], false);
				RecordEnumeration re = rs.enumerateRecords(null, null, false);

				buffer = buffer.concat(Integer.toString(re.numRecords())).concat(",");

				while (re.hasNextElement()) {
					String store_data = encodeRle(toHex(rs.getRecord(re.nextRecordId())));
					buffer = buffer.concat(store_data).concat(",");
				}
				
				re.destroy();
				rs.closeRecordStore();
			}
			buffer = buffer.concat("END");
		} catch (RecordStoreException rse) {
			return "";
		}
		return buffer;
	}

	public boolean upload() throws IOException {
		HttpConnection hc = null;
		DataInputStream din = null;
		DataOutputStream dos = null;
		ByteArrayOutputStream bos;
		String request = null;

		this.response = null;
		int status = 0;

		try {
			hc = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE, true);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			hc.setRequestProperty("Content-Language", "en-US");
			hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			hc.setRequestProperty("Accept", "application/octet-stream");
			
			// Only the three credential values are percent-encoded. The data field is appended
			// exactly as the backup methods build it.
			request = "login=" + formValue(login) + "&pwd=" + formValue(password) + "&name=" + formValue(databaseName) + "&data="; 
			
			if (this.storeName == null) {
				request = backupAll(request); 
			} else {
				request = backupStore(request, this.storeName); 
			}

			// Content-Length counts the bytes of the default encoding, which are the same bytes
			// written next, not the string's char count.
			hc.setRequestProperty("Content-Length", Integer.toString(request.getBytes().length));
			
			dos = hc.openDataOutputStream();
			dos.write(request.getBytes());

			din = hc.openDataInputStream();

			int count = -1;
			bos = new ByteArrayOutputStream();

			if ((count = (int) hc.getLength()) <= 0) {
				// Unknown length: read byte by byte until end of stream
				while ((count = din.read()) != -1) {
					bos.write(count);
				}
			} else {
				// With a known length, reading stops once that many bytes have arrived or the
				// stream ends. A 2500-byte reply comes in reads of at most 1024, 1024 and 452
				// bytes.
				byte[] data = new byte[1024];
				int remaining = count;
				while (remaining > 0 && (count = din.read(data, 0, Math.min(data.length, remaining))) != -1) {
					bos.write(data, 0, count);
					remaining -= count;
				}
			}

			byte[] response = bos.toByteArray();
			this.response = new String(response);

			bos.close();
		} finally {
			if (hc != null) {
				// Only statuses 500, 501, 502, 504 and 505 are logged. Success is judged from the
				// body alone.
				status = hc.getResponseCode();

				if (status == 501 || status == 505 || status == 500 || status == 504 || status == 502) {
					System.out.print("WARNING: Server error status [" + status + "] ");
					System.out.println("returned for url [" + this.url + "]");
				}
			}
			if (din != null) {
				din.close();
			}
			if (dos != null) {
				dos.close();
			}
			if (hc != null) {
				hc.close();
			}
		}

		// Success needs a body that starts with OK.
		return (this.response != null && this.response.startsWith("OK"));
	}
	
	public boolean download() throws IOException {
		HttpConnection hc = null;
		DataInputStream din = null;
		DataOutputStream dos = null;
		ByteArrayOutputStream bos;
		String request = null;

		this.response = null;
		int status = 0;
		boolean res = false;

		try {
			hc = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE, true);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			hc.setRequestProperty("Content-Language", "en-US");
			hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			hc.setRequestProperty("Accept", "application/octet-stream");
			
			// This request carries only the three credential fields, with no data field.
			request = "login=" + formValue(this.login) + "&pwd=" + formValue(this.password) + "&name=" + formValue(this.databaseName); 
			
			hc.setRequestProperty("Content-Length", Integer.toString(request.getBytes().length));
			
			dos = hc.openDataOutputStream();
			dos.write(request.getBytes());

			din = hc.openDataInputStream();

			int count = -1;
			bos = new ByteArrayOutputStream();

			if ((count = (int) hc.getLength()) <= 0) {
				// Unknown length: read byte by byte until end of stream
				while ((count = din.read()) != -1) {
					bos.write(count);
				}
			} else {
				byte[] data = new byte[1024];
				int remaining = count;
				while (remaining > 0 && (count = din.read(data, 0, Math.min(data.length, remaining))) != -1) {
					bos.write(data, 0, count);
					remaining -= count;
				}
			}

			byte[] response = bos.toByteArray();
			this.response = new String(response);
			bos.close();
						
			if(this.storeName == null) {
				res = restoreAll(this.response);
			} else {
				res = restoreStore(this.response, this.storeName);
			}
			
		} finally {
			if (hc != null) {
				status = hc.getResponseCode();
				
				if (status == 501 || status == 505 || status == 500 || status == 504 || status == 502) {
					System.out.print("WARNING: Server error status [" + status + "] ");
					System.out.println("returned for url [" + this.url + "]");
				}
			}
			if (din != null) {
				din.close();
			}
			if (dos != null) {
				dos.close();
			}
			if (hc != null) {
				hc.close();
			}
		}

		// Both a successful restore and an OK status are needed. A status that is neither OK nor
		// ERROR can still rebuild stores yet returns false.
		return (res && this.response != null && this.response.startsWith("OK"));
	}
}
