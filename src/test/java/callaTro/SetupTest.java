/*
 * Changes Setup's date format and sort order. After OK, the list must show the oldest note first,
 * with month/day/year dates built from today's unpadded calendar fields.
 */
package callaTro;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class SetupTest {

	@Test
	public void dateFormatAndLastDownSortingTakeEffectOnOk() throws Exception {
		Phone.start("memory");
		Phone.key();
		Phone.newNote("a", "A");
		Phone.newNote("b", "B");
		Phone.newNote("c", "C");
		Phone.pick("Setup...");
		Phone.change(1, 1); // MM/DD/YY
		Phone.change(2, 1); // Last - down
		Phone.pick("OK");

		Calendar now = Calendar.getInstance();
		// Calendar months count from zero, hence the +1. The list shows the full four-digit year.
		String date = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.YEAR);
		List list = (List) Phone.current();
		assertEquals(3, list.size());
		assertEquals("1#" + date + "\nA", list.getString(0));
		assertEquals("2#" + date + "\nB", list.getString(1));
		assertEquals("3#" + date + "\nC", list.getString(2));
		assertEquals("a", NotesTest.view(0));
		assertEquals("c", NotesTest.view(2));
	}
}
