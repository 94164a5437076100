/*
 * A full-screen canvas that becomes current as soon as it is constructed. It draws a title, a
 * fixed text line, a note count and a free-memory string beside an icon. A key press, a pointer
 * press, or five seconds after it becomes visible, replaces it with the given next screen and
 * cancels its Timer.
 */
package callaTro;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {
	
	private Display display;
	private Displayable nextScreen;
	private Timer timer = new Timer();
	private String title;
	private String noteCount;
	private String freeMemory;

	public SplashScreen(String title, String noteCount, String freeMemory, Display display, Displayable displayable) {
		this.title = title;
		this.noteCount = noteCount;
		this.freeMemory = freeMemory;
		this.display = display;
		this.nextScreen = displayable;
		
		display.setCurrent(this);
	}
	
	/**
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected void keyPressed(int keyCode) {
		dismiss();
	}
	
	/**
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected void paint(Graphics g) {
		int colors = display.numColors();
		String path;
		
		// More than two colors picks the 8 or 4 icon depending on color support. Two or fewer
		// picks the 1 icon.
		if (colors > 2) {
			path = display.isColor() ? "/icons/notepad-8.png" : "/icons/notepad-4.png";
		} else {
			path = "/icons/notepad-1.png";
		}
		
		// Any exception in here, such as a missing icon resource, is swallowed, leaving whatever
		// was drawn before it.
		try {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			Image notepadIcon = Image.createImage(path);
			// With a top-left anchor at the width minus the image width, the icon's right edge
			// meets the screen's right edge, 10 pixels from the top.
			g.drawImage(notepadIcon, getWidth() - notepadIcon.getWidth(), 10, Graphics.TOP | Graphics.LEFT);

			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			g.setFont(f);
			
			String copy = "(c) Acme Office 2003";
			String notes = Labels.getLabel(16) + ":" + noteCount;
			String memory = Labels.getLabel(38) + freeMemory;
			
			g.setColor(0, 0, 0);
			
			int top = 10;
			int left = 2;
			// The bold font's height sets the spacing of every line, including the plain-font
			// lines drawn after the font changes.
			int fontHeight = f.getHeight();

			g.drawString(title, left, top, Graphics.TOP | Graphics.LEFT);

			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString(copy, left, top + fontHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString(notes, left, top + fontHeight + fontHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString(memory, left, top + fontHeight + fontHeight + fontHeight, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
		}
	}

	/**
	 * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
	 */
	protected void pointerPressed(int x, int y) {
		dismiss();
	}
	
	/**
	 * @see javax.microedition.lcdui.Displayable#showNotify()
	 */
	protected void showNotify() {
		timer.schedule(new TimerTask() {
			public void run() {
				// The timer only acts while the splash is still current, so it never replaces a
				// screen shown in the meantime.
				if (display.getCurrent() == SplashScreen.this) {
					dismiss();
				}
			}
		} , 5000);
	}

	private void dismiss() {
		timer.cancel();
		display.setCurrent(nextScreen);
	}
}
