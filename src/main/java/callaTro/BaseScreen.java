/*
 * show records the screen that was current and switches to this one. finish switches back and
 * passes an integer result to the listener. Subclasses supply the Displayable that both methods
 * compare with the current one.
 */
package callaTro;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public abstract class BaseScreen {

	protected Display display;
	protected Displayable previous;

	protected ResultListener listener;

	/**
	 * Constructor for BaseScreen.
	 */
	protected BaseScreen(Display display) {
		this.display = display;
	}

	/**
	 * Returns to the previous screen and reports the result to the listener,
	 * if this screen is currently shown.
	 */
	public void finish(int resultId) {
		Displayable current = display.getCurrent();
		// Nothing happens unless this screen is current, so a repeated or late finish cannot leave
		// another screen or report twice.
		if (current != getDisplayable()) {
			return;
		}

		if (previous != null) {
			this.display.setCurrent(previous);
		} else {
			this.display.setCurrent(new Form(""));
		}

		if (listener != null) {
			listener.onResult(this, resultId);
		}
	}

	public void show() {
		Displayable currentDisplayable = display.getCurrent();
		Displayable nextDisplayable = getDisplayable();
		
		// Doing nothing when this screen is already shown keeps previous from pointing at this
		// screen itself.
		if(currentDisplayable != nextDisplayable) {
			previous = currentDisplayable;
			display.setCurrent(nextDisplayable);
		}
	}

	protected abstract Displayable getDisplayable();

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}
}
