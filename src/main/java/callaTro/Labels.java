/*
 * Turns a numeric label index into a UI string in the device's language. The two-letter or region
 * locale from the "microedition.locale" system property is matched exactly against a small table;
 * its position picks a row of the parallel label table, and an unknown or missing locale falls
 * back to the English row. Callers pass fixed indices, such as 33 for "Note".
 */
package callaTro;

public class Labels
{
	/**
	 * Row order here must match the row order of labels: locale i uses labels[i].
	 */
	private static final String[] locales=
    {
        "en",
        "ru-RU"
    };

	/**
	 * Every row holds 40 strings in the same order, so index n means the same label in each
	 * language; an index past 39 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[][] labels=
    {
        {
            "New","View","Edit","Delete","Delete all","Backup","Restore",
            "Setup...","About","Exit","Back","Save","No memory for notes!","no notes",
            "Your note saved!","Note deleted!","Notes","Server Url:","Login:","Password:",
            "Database name:", "24hr","12hr","DD/MM/YY","MM/DD/YY","Deleted!","All deleted!","Canceled!",
			"Note sorting:","Time format:","Date format:","Last - up","Last - down",
            "Note", "Title:", "Sure delete?", "Sure all delete?", "New note:", "Memory:", "WAP gateway:"
        },

        {
            "Создать","Смотреть","Изменить","Удалить","Удалить все","Сохранить","Восстановить",
            "Настройки...","О программе","Выход","Назад","Записать",
            "Нет свободной памяти!","нет заметок","Заметка сохранена!",
            "Заметка удалена!","Заметки","URL сервера:","Имя:","Пароль:","Название базы",
            "24ч","12ч","ДД/ММ/ГГ","ММ/ДД/ГГ",
            "Удалено!","Все удалено!","Отмена!",
			"Сортировка заметок:","Формат времени:", "Формат даты:",
			"Первая - в начало","Первая - в конец",
            "Заметка", "Название:", "Удалить?", "Удалить все?", "Новая заметка:", "Память:", "WAP шлюз:"

        }
    };


    public static String getLabel(int n)
    {
		String locale = System.getProperty("microedition.locale");
		if (locale == null)
           locale = "";

        int localeNumber = -1;

        // Exact string match only, so "ru" or "ru-UA" does not match "ru-RU" and gets English.
        for (int i = 0; i < locales.length; i++)
        {
            if (locale.equals(locales[ i]))
            {
                localeNumber = i;
                break;
            }
        }

        // -1 means no match, which takes the English row 0.
        if (localeNumber == -1) //если неизвестно
        {
            return labels[ 0][ n];
        }
        else
        {
            return labels[ localeNumber][ n];
        }
    }
}
