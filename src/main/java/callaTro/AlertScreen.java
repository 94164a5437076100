/*
 * Shows a text message on a form with one OK command. Choosing that command calls finish with
 * result 0, which goes back to the earlier screen through BaseScreen and informs the listener.
 */
package callaTro;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AlertScreen extends BaseScreen implements CommandListener {
	protected Command okCommand;
	protected Form form;

	public AlertScreen(Display display, String text) {
		this(display, text, null, null);
	}

	public AlertScreen(Display display, String text, String title, String okLabel) {
		super(display);

		// A null label becomes OK and null text becomes empty, because Command and Form.append
		// need non-null strings. A null title is passed on to Form unchanged.
		if (okLabel == null) {
			okLabel = "OK";
		}

		if (text == null) {
			text = "";
		}

		okCommand = new Command(okLabel, Command.OK, 1);
		form = new Form(title);

		form.setCommandListener(this);
		form.addCommand(okCommand);
		form.append(text);
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable displayable) {
		// Only the OK command closes the screen, and the result id it reports is always 0.
		if (command == okCommand) {
			finish(0);
		}
	}

	/**
	 * @see callaTro.BaseScreen#getDisplayable()
	 */
	protected Displayable getDisplayable() {
		return form;
	}
}
