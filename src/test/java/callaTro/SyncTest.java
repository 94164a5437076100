/*
 * Tests Backup and Restore against the sync server in stubs, run as a separate Java process on a
 * free loopback port. Before each test there are two notes, Setup holds the server address and a
 * password containing '&', and one Backup has been done. The tests then post forms to the server
 * directly, change the notes, restore, and check the list and the record stores.
 */
package callaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Backup and Restore against the sync server stand-in in stubs/, on 127.0.0.1. */
public class SyncTest {

	static Process server;
	static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Port 0 gets a free port from the system. The socket is closed before the server starts
		// so that process can bind that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SyncServer.java", "" + port)
				.inheritIO().start();
		url = "http://127.0.0.1:" + port + "/sync";
		// Waits for the server to accept a connection, trying up to 100 times, 100 ms apart.
		for (int i = 0; i < 100; i++) {
			try (Socket up = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Before
	public void start() throws Exception {
		Phone.start("memory");
		Phone.key();
		Phone.newNote("first text", "First");
		Phone.newNote("second text", "Second");
		// The '&' in the password has to be percent-encoded as %26 in the form, as the direct
		// posts below show.
		setup("se&cret");
		Phone.pick("Backup");
	}

	/** Posts a form to the stand-in as another client does, and gives its answer. */
	static String post(String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(form.getBytes());
		// The server's answer is one line with no line break, so readLine returns all of it.
		return new BufferedReader(new InputStreamReader(http.getInputStream())).readLine();
	}

	static int records(String store) throws Exception {
		RecordStore records = RecordStore.openRecordStore(store, false);
		int count = records.getNumRecords();
		records.closeRecordStore();
		return count;
	}

	static void setup(String password) throws Exception {
		Phone.pick("Setup...");
		// Form item 3 holds the server address and item 5 the password.
		Phone.change(3, url);
		Phone.change(5, password);
		Phone.pick("OK");
	}

	@Test
	public void restoreBringsBackedUpNotesBack() throws Exception {
		// A post without data reads back the backup. It begins "OK,dbNotes,2," for the two notes
		// sent.
		assertTrue(post("login=demo&pwd=se%26cret&name=myNoteDB").startsWith("OK,dbNotes,2,"));
		assertEquals("first text", NotesTest.view(1));
		Phone.pick("Delete all");
		Phone.pick("Yes");
		Phone.pick("OK");
		assertEquals("no notes", ((List) Phone.current()).getString(0));

		Phone.pick("Restore");
		List list = (List) Phone.current();
		assertEquals(2, list.size());
		// the server keeps the records in the order the phone enumerated them
		String titles = "";
		for (int row = 0; row < 2; row++) {
			String title = list.getString(row).split("\n")[1];
			assertEquals(title.toLowerCase() + " text", NotesTest.view(row));
			titles += title;
		}
		assertTrue(titles, titles.equals("FirstSecond") || titles.equals("SecondFirst"));
	}

	@Test
	public void restoreWithAnotherPasswordIsRefused() throws Exception {
		Phone.select(0);
		Phone.pick("Delete");
		Phone.pick("Yes");
		Phone.pick("OK");
		// The server keeps the first password uploaded for a login. Restore with another password
		// is refused, and the one remaining note stays.
		setup("wrong");
		Phone.pick("Restore");
		List list = (List) Phone.current();
		assertEquals(1, list.size());
		assertEquals("first text", NotesTest.view(0));
	}

	@Test
	public void cutOffReplyKeepsTheNotes() throws Exception {
		// kept is the backed-up data without its "OK," prefix.
		String kept = post("login=demo&pwd=se%26cret&name=myNoteDB").substring("OK,".length());
		// a store not on the phone yet is restored whole
		SyncClient copy = new SyncClient(null, null, url, "demo", "se&cret", "myNoteDB", "", "copy");
		// download returns true and fills the new store with both records.
		assertTrue(copy.download());
		assertEquals(2, records("copy"));

		// the reply cut off after the first note
		post("login=demo&pwd=se%26cret&name=myNoteDB&data=" + kept.substring(0, kept.indexOf(',', "dbNotes,2,".length()) + 1));
		// The short reply makes download return false and leaves the copy's two records untouched.
		// Restore on the phone keeps its two notes as well.
		assertFalse(copy.download());
		assertEquals(2, records("copy"));
		Phone.pick("Restore");
		assertEquals(2, ((List) Phone.current()).size());
	}
}
