package callaTro;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless phone and works it as the emulator
 * does for a user, on the emulator's event thread.
 */
class Phone {

	static void start(String rms) throws Exception {
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "callaTro.bvNotePad" });
		for (int i = 0; i < 100 && !(current() instanceof SplashScreen); i++) {
			Thread.sleep(100);
		}
	}

	static MIDletAccess access() {
		return MIDletBridge.getMIDletAccess();
	}

	static Displayable current() {
		return access() == null || access().getDisplayAccess() == null ? null : access().getDisplayAccess().getCurrent();
	}

	/** Runs the action on the event thread and waits until the screens it set are shown. */
	static void run(Runnable action) throws InterruptedException {
		access().getDisplayAccess().getDisplay().callSerially(action);
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			access().getDisplayAccess().getDisplay().callSerially(done::countDown);
			done.await(10, TimeUnit.SECONDS);
		}
	}

	static void key() throws InterruptedException {
		run(() -> access().getDisplayAccess().keyPressed('5'));
	}

	static void type(String text) throws InterruptedException {
		run(() -> ((TextBox) current()).setString(text));
	}

	static void select(int row) throws InterruptedException {
		run(() -> ((List) current()).setSelectedIndex(row, true));
	}

	/** Changes a choice or text item of the form shown, as the user does. */
	static void change(int item, Object value) throws InterruptedException {
		run(() -> {
			Item changed = ((Form) current()).get(item);
			if (changed instanceof ChoiceGroup) {
				((ChoiceGroup) changed).setSelectedIndex((Integer) value, true);
			} else {
				((TextField) changed).setString((String) value);
			}
			changed.notifyStateChanged();
		});
	}

	/** The text of a message or confirm screen. */
	static String message() {
		return ((StringItem) ((Form) current()).get(0)).getText();
	}

	/** New, text, Save, title, OK, and the alert's OK. */
	static void newNote(String text, String title) throws Exception {
		pick(Labels.getLabel(0));
		type(text);
		pick(Labels.getLabel(11));
		type(title);
		pick("OK");
		pick("OK");
	}

	/** Picks the command with this label from the menu of the screen shown. */
	static void pick(String label) throws Exception {
		Displayable screen = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector) commands.invoke(screen)) {
			if (((Command) command).getLabel().equals(label)) {
				run(() -> access().getDisplayAccess().commandAction((Command) command, screen));
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}
}
