/*
 * Covers start-up: what the info screen draws, its timed switch to the empty list, and saving
 * after the MIDlet is paused and resumed.
 */
package callaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

	/** What the info screen draws: its strings, and "icon" for the image. */
	static String drawn(SplashScreen screen) {
		// Paints the screen into a Graphics that records each drawn string as a line and each
		// drawn image as "icon".
		StringBuffer drawn = new StringBuffer();
		screen.paint(new Graphics() {
			public void drawString(String text, int x, int y, int anchor) {
				drawn.append(text).append('\n');
			}

			public void drawImage(Image image, int x, int y, int anchor) {
				drawn.append("icon\n");
			}
		});
		return drawn.toString();
	}

	@Test
	public void startShowsInfoThenEmptyList() throws Exception {
		Phone.start("memory");
		String info = drawn((SplashScreen) Phone.current());
		assertTrue(info, info.matches("icon\nNotePad v1.02\n\\(c\\) Acme Office 2003\nNotes:0\nMemory:\\d+\n"));
		// No key is pressed here, so the info screen has to leave on its own within about five and
		// a half seconds.
		Thread.sleep(5500);
		List list = (List) Phone.current();
		assertEquals("Notes", list.getTitle());
		assertEquals(1, list.size());
		assertEquals("no notes", list.getString(0));
	}

	@Test
	public void notesAreSavedAfterPauseAndResume() throws Exception {
		Phone.start("memory");
		Phone.key();
		// the window minimized and restored
		Phone.run(() -> Phone.access().pauseApp());
		// Runs startApp on the event thread. Its checked exception is wrapped because a Runnable
		// cannot throw it.
		Phone.run(() -> {
			try {
				Phone.access().startApp();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Phone.newNote("milk, bread", "Shop");
		List list = (List) Phone.current();
		assertEquals(1, list.size());
		assertTrue(list.getString(0), list.getString(0).matches("1#\\d+/\\d+/\\d+\nShop"));
	}
}
