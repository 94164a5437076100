package callaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.List;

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
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SyncServer.java", "" + port)
				.inheritIO().start();
		url = "http://127.0.0.1:" + port + "/sync";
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
		setup("secret");
		Phone.pick("Backup");
	}

	static void setup(String password) throws Exception {
		Phone.pick("Setup...");
		Phone.change(3, url);
		Phone.change(5, password);
		Phone.pick("OK");
	}

	@Test
	public void restoreBringsBackedUpNotesBack() throws Exception {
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
		setup("wrong");
		Phone.pick("Restore");
		List list = (List) Phone.current();
		assertEquals(1, list.size());
		assertEquals("first text", NotesTest.view(0));
	}
}
