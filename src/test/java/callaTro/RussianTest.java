/*
 * Sets the ru-RU locale before starting. It checks that the info screen, list title, placeholder
 * row, command labels, saved alert and delete messages come out in Russian, and that a blank title
 * falls back to the Russian default title.
 */
package callaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class RussianTest {

	@Test
	public void labelsCommandsAndMessagesAreRussian() throws Exception {
		System.setProperty("microedition.locale", "ru-RU");
		Phone.start("memory");
		assertTrue(StartTest.drawn((SplashScreen) Phone.current()).matches("(?s).*\nЗаметки:0\nПамять:\\d+\n"));
		Phone.key();
		List list = (List) Phone.current();
		assertEquals("Заметки", list.getTitle());
		assertEquals("нет заметок", list.getString(0));

		Phone.pick("Создать");
		Phone.type("текст");
		Phone.pick("Записать");
		Phone.type("");
		Phone.pick("OK");
		assertEquals("Заметка сохранена!", ((Alert) Phone.current()).getString());
		Phone.pick("OK");
		assertTrue(((List) Phone.current()).getString(0).endsWith("\nЗаметка"));
		Phone.pick("Удалить все");
		assertEquals("Удалить все?", Phone.message());
		// The confirm screen's Yes command keeps its English label.
		Phone.pick("Yes");
		assertEquals("Все удалено!", Phone.message());
	}
}
