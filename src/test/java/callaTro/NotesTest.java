/*
 * Drives the note list in the headless emulator with in-memory record stores. Each test starts the
 * MIDlet, leaves the info screen with a key, works New, Save, Edit, View, Delete and Delete all by
 * their menu labels, and checks the screens and texts that result.
 */
package callaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class NotesTest {

	@Before
	public void start() throws Exception {
		Phone.start("memory");
		Phone.key();
	}

	static List list() {
		return (List) Phone.current();
	}

	/**
	 * Selects a row, opens View, and reads the first string item of the message form. It then
	 * presses OK so the caller is back on the list; ExitTest, SetupTest and SyncTest use it too.
	 */
	static String view(int row) throws Exception {
		Phone.select(row);
		Phone.pick("View");
		String text = Phone.message();
		Phone.pick("OK");
		return text;
	}

	@Test
	public void newNoteIsSavedAndListed() throws Exception {
		Phone.pick("New");
		Phone.type("call Bob");
		Phone.pick("Save");
		// After Save, a title box opens with empty text. A blank title is saved under the default
		// title Note, which the row pattern below checks.
		assertEquals("", ((TextBox) Phone.current()).getString());
		Phone.type("  ");
		Phone.pick("OK");
		assertEquals("Your note saved!", ((Alert) Phone.current()).getString());
		Phone.pick("OK");
		assertEquals(1, list().size());
		// Row text is the note number, '#', a date with a four-digit year, a newline and the
		// title.
		assertTrue(list().getString(0), list().getString(0).matches("1#\\d+/\\d+/\\d{4}\nNote"));
	}

	@Test
	public void viewShowsTheSelectedNote() throws Exception {
		Phone.newNote("first text", "One");
		Phone.newNote("second text", "Two");
		// the last note is listed first
		assertEquals("second text", view(0));
		assertEquals("Notes", list().getTitle());
		assertEquals("first text", view(1));
	}

	@Test
	public void editOverwritesTheSameNote() throws Exception {
		Phone.newNote("old text", "Old");
		Phone.pick("Edit");
		TextBox box = (TextBox) Phone.current();
		// With no row selected, Edit works on row 0, and the box title carries the note's number,
		// 1 here.
		assertEquals("Note:1", box.getTitle());
		assertEquals("old text", box.getString());
		Phone.type("new text");
		Phone.pick("Save");
		// On Save, the title box opens holding the note's current title.
		assertEquals("Old", ((TextBox) Phone.current()).getString());
		Phone.type("New");
		Phone.pick("OK");
		// The first OK saves the note, and the second closes the saved alert.
		Phone.pick("OK");
		assertEquals(1, list().size());
		assertTrue(list().getString(0).endsWith("\nNew"));
		assertEquals("new text", view(0));
	}

	@Test
	public void newAfterAnEditLeftWithBackAddsANote() throws Exception {
		Phone.newNote("kept", "Kept");
		Phone.pick("Edit");
		Phone.pick("Back");
		Phone.pick("New");
		Phone.type("added");
		Phone.pick("Save");
		assertEquals("", ((TextBox) Phone.current()).getString());
		Phone.type("Added");
		Phone.pick("OK");
		Phone.pick("OK");
		assertEquals(2, list().size());
		assertEquals("added", view(0));
		assertEquals("kept", view(1));
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		Phone.newNote("a", "A");
		Phone.newNote("b", "B");
		Phone.select(0);
		Phone.pick("Delete");
		assertEquals("Sure delete?", Phone.message());
		Phone.pick("No");
		assertEquals("Canceled!", Phone.message());
		Phone.pick("OK");
		assertEquals(2, list().size());

		// Row 1 is the older note a, so b is the one left.
		Phone.select(1);
		Phone.pick("Delete");
		Phone.pick("Yes");
		assertEquals("Deleted!", Phone.message());
		Phone.pick("OK");
		assertEquals(1, list().size());
		assertEquals("b", view(0));
	}

	@Test
	public void deleteAllAsksFirst() throws Exception {
		Phone.newNote("a", "A");
		Phone.newNote("b", "B");
		Phone.pick("Delete all");
		assertEquals("Sure all delete?", Phone.message());
		Phone.pick("No");
		assertEquals("Canceled!", Phone.message());
		Phone.pick("OK");
		assertEquals(2, list().size());

		Phone.pick("Delete all");
		Phone.pick("Yes");
		assertEquals("All deleted!", Phone.message());
		Phone.pick("OK");
		// An empty store still lists one placeholder row.
		assertEquals(1, list().size());
		assertEquals("no notes", list().getString(0));
	}

	@Test
	public void aboutShowsTheNoteCount() throws Exception {
		Phone.newNote("a", "A");
		Phone.newNote("b", "B");
		Phone.pick("About");
		// The info screen lists the note count, and any key returns to the list.
		assertTrue(StartTest.drawn((SplashScreen) Phone.current()).contains("\nNotes:2\n"));
		Phone.key();
		assertEquals("Notes", list().getTitle());
	}
}
