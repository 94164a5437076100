/*
 * Checks that a note and the text in Setup item 4 survive Exit. It starts the MIDlet with file
 * record stores under a fresh temporary home, saves both, exits, and then starts the MIDlet again
 * to read them back.
 */
package callaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitKeepsNotesAndSettingsForTheNextStart() throws Exception {
		// file record stores, under a home of this test's own
		System.setProperty("user.home", Files.createTempDirectory("notepad").toString());
		Phone.start("file");
		Phone.key();
		Phone.newNote("kept text", "Kept");
		Phone.pick("Setup...");
		Phone.change(4, "alice");
		Phone.pick("OK");
		Phone.pick("Exit");
		// Exit must leave the emulator with some MIDlet other than bvNotePad current.
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof bvNotePad);

		// the next start is a new program, with no settings read yet
		Field settings = Preferences.class.getDeclaredField("instance");
		settings.setAccessible(true);
		// Clearing the static instance makes the second start read the settings from the store
		// instead of reusing the first run's object.
		settings.set(null, null);
		Phone.start("file");
		Phone.key();
		List list = (List) Phone.current();
		assertEquals(1, list.size());
		assertEquals("kept text", NotesTest.view(0));
		Phone.pick("Setup...");
		assertEquals("alice", ((TextField) ((Form) Phone.current()).get(4)).getString());
	}
}
