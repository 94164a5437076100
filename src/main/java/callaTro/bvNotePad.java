/*
 * A note-taking MIDlet that keeps notes in the RMS store "dbNotes", each record holding a UTF
 * title, a long save time in milliseconds and the UTF note text. reloadList rebuilds the main List
 * from the store and fills recordIds so that list row i maps to recordIds[i], the record id as a
 * String. commandAction routes every screen's commands. The pendingAction string tells the shared
 * OK command and onResult what to do next. Saving runs newNote or editNote, then editTitle, then
 * OK, then saveNote. Deleting runs confirmDelete or confirmDeleteAll, then ConfirmDialog, then
 * onResult and deleteSelected. Backup and restore close the store around a SyncClient run and then
 * reopen it.
 */
package callaTro;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Acts as CommandListener for the list, text boxes and settings form, and as ResultListener for
 * ConfirmDialog and AlertScreen results.
 */
public class bvNotePad extends MIDlet implements CommandListener, ResultListener
{
    // application and version name
    // приложение и версия
    public static String version = "NotePad v1.02";

    // main display
    // главный экран
    Display display;

    // persistent settings
    // настройки
    private Preferences settings;

    // backup/restore class
    // класс резервного копирования и восстановления
    private SyncClient syncer;

    // confirm dialog (for delete)
    // диалог подтверждения (для удаления)
    private ConfirmDialog confirmDialog;

    // message dialog
    // диалог сообщения
    private AlertScreen messageDialog;

    // note count
    // количество заметок
    private int recordCount;

    // current selected item in list
    // текущий элемент списка
    private int selectedIndex = 1;

    /**
     * 0 means saveNote adds a new record; 1 means it overwrites the record at
     * recordIds[selectedIndex]. newNote sets 0, editNote sets 1, and a successful overwrite resets
     * it to 0.
     */
    private int editMode = 0;

    //-------------------------- MIDlet -------------------------//
    public bvNotePad()
    {
        // The store starts closed so that startApp opens it; the same recordIds Vector is reused
        // by every list reload.
        recordStore = null;
        recordIds = new Vector();
        recordReaderRef = null;
    }

    protected void startApp()
        throws MIDletStateChangeException
    {
        // pauseApp closes the store, so every start, a resume too, opens it again.
        if (recordStore == null)
        {
            openStore();
        }

        // Only the first start creates the display, seeds the settings and builds the list and
        // splash screen; a resume after pauseApp only reopens the store.
        if (display == null)
        {
            display = Display.getDisplay(this);

            try
            {
                // prepare settings containers
                // поместим настройки в контейнера
                settings = Preferences.getInstance(this);
                // Empty connection settings are seeded with defaults so the SyncClient always gets a
                // value.
                if (settings.getString("surl","").equals("")) settings.setString("surl","http://www.notes.example/bvoffdb/bvoffdb.php");
                if (settings.getString("slogin","").equals("")) settings.setString("slogin","demo");
                if (settings.getString("spass","").equals("")) settings.setString("spass","");
                if (settings.getString("sdbname","").equals("")) settings.setString("sdbname","myNoteDB");
                if (settings.getString("swap","").equals("")) settings.setString("swap","172.16.2.2");
            }
            catch(Exception e)
            {
                // The instance initializer shows the exception text with an exit command wired to
                // this MIDlet. reloadList and showInfo still run right after it.
                Form f = new Form("Error")
                {
                    {
                        append("An exception occurred:");
                        append(e.toString());
                        addCommand(exitCommand);
                        setCommandListener(bvNotePad.this);
                    }
                };
                display.setCurrent(f);
            }
            // showInfo hands noteList to the SplashScreen, so the list must be built first.
            reloadList();
            showInfo();
        }
    }

    protected void pauseApp()
    {
        closeStore();
    }

    protected void destroyApp(boolean unconditional)
    {
        // Any failure while saving preferences is ignored, so the store is still closed and
        // notifyDestroyed still runs.
        try { settings.save(false); } catch(Exception e) { }
        recordIds.removeAllElements();
        closeStore();
        notifyDestroyed();
    }

    //-------------------------- program -------------------------//
    void showInfo()
    {
        // The store's free bytes and record count are shown on the splash screen as strings,
        // together with the version text.
        int availableMemory = 0;

        // If the store is not open, or could not be opened, memory stays 0 and recordCount keeps
        // its last value.
        try
        {
            availableMemory = recordStore.getSizeAvailable();
            recordCount = recordStore.getNumRecords();
        }

        catch (Exception e) { }

        new SplashScreen(version,
                       Integer.toString(recordCount),
                       Integer.toString(availableMemory), display, noteList);
    }

    // commands
    // команды
    private Command exitCommand = new Command(Labels.getLabel(9), Command.EXIT, 99);
    /**
     * These are field initializers, so every label is looked up once, in the locale at
     * construction. All share priority 1, except exit at 99 and about at 2. okCommand keeps a
     * fixed "OK" label.
     */
    private Command newCommand = new Command(Labels.getLabel(0), Command.SCREEN, 1);
    private Command viewCommand = new Command(Labels.getLabel(1), Command.SCREEN, 1);
    private Command editCommand = new Command(Labels.getLabel(2), Command.SCREEN, 1);
    private Command deleteCommand = new Command(Labels.getLabel(3), Command.SCREEN, 1);
    private Command deleteAllCommand = new Command(Labels.getLabel(4), Command.SCREEN, 1);
    private Command backupCommand = new Command(Labels.getLabel(5), Command.SCREEN, 1);
    private Command restoreCommand = new Command(Labels.getLabel(6), Command.SCREEN, 1);
    private Command setupCommand = new Command(Labels.getLabel(7), Command.SCREEN, 1);
    private Command aboutCommand = new Command(Labels.getLabel(8), Command.HELP, 2);
    private Command backCommand = new Command(Labels.getLabel(10), Command.BACK, 1);
    private Command saveCommand = new Command(Labels.getLabel(11), Command.SCREEN, 1);
    private Command okCommand = new Command("OK",Command.SCREEN, 1);

    // main list
    // главное меню
    List noteList;

    // reminder and error panels
    // панели напоминания и ошибок
    Alert alert;

    // notepad
    // блокнот
    TextBox noteBox;
    // note title box
    // поле названия заметки
    TextBox titleBox;

    // Fields
    // Поля
    TextField surlField;
    TextField loginField;
    TextField passField;
    TextField dbNameField;
    TextField wapField;

    // note name and text
    // имя и текст заметки
    String noteTitle;
    String noteText;

    // pending action
    // текущее действие
    String pendingAction;


    /////////////////////////////////////////
    // Record store code
    /////////////////////////////////////////

    // notes record store
    // хранилище заметок
    protected volatile RecordStore recordStore;
    /**
     * record ids in list order
     * список порядка записей
     */
    protected volatile Vector recordIds;

    // record reader object reference
    // ссылка на записи заметки
    protected volatile RecordDataInput recordReaderRef;

    /**
     * opens recordStore
     * открытие хранилища
     */
    private boolean openStore()
    {
        try
        {
            // Reopening closes the old handle first, so the reader built below is always bound to
            // the current handle.
            if (recordStore != null)
            {
                closeStore();
            }

            recordStore = RecordStore.openRecordStore("dbNotes", true);
            // RecordDataInput wraps this handle, so it is rebuilt on each open and cleared on each
            // close.
            recordReaderRef = new RecordDataInput(recordStore);
            recordCount = recordStore.getNumRecords();
            return true;
        }
        catch (RecordStoreException e)
        {
            // The return value is the only sign of failure; recordStore is then left null if it
            // was closed above or never opened.
            return false;
        }
    }


    /**
     * closes current recordStore
     * закрытие хранилища
     */
    private void closeStore()
    {
        if(recordStore != null)
        {
            try
            {
                // A failed close is ignored; the fields are cleared anyway, so the next openStore
                // starts fresh.
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException e)
            {
            }

            recordReaderRef = null;
            recordStore = null;
        }
    }


    //-------------------------- events -------------------------//
    public void commandAction(Command c, Displayable d)
    {
        // Each check is a separate if, but only one can match, since every command is a distinct
        // object.
        if (c == exitCommand)
        {
            destroyApp(false);
        }

        if (c == backCommand)
        {
            display.setCurrent(noteList);
        }

        if (c == newCommand)
        {
            newNote();
        }

        if (c == viewCommand)
        {
            viewNote();
        }

        if (c == editCommand)
        {
            editNote();
        }

        if (c == deleteCommand)
        {
            confirmDelete();
        }

        if (c == deleteAllCommand)
        {
            confirmDeleteAll();
        }

        if (c == backupCommand)
        {
            // The store is closed while the SyncClient works on "dbNotes" by name, then reopened and
            // the list reloaded because record ids may have changed.
            closeStore();
            syncer = new SyncClient(display, noteList, settings.getString("surl",""), settings.getString("slogin",""), settings.getString("spass",""), settings.getString("sdbname",""), settings.getString("swap",""), "dbNotes");
            // Upload errors are swallowed; the store is reopened and the list reloaded whatever
            // the outcome.
            try { syncer.upload();} catch(Exception e) { }
            openStore();
            reloadList();
            display.setCurrent(noteList);
        }

        if (c == restoreCommand)
        {
            // Same close, sync, reopen and reload sequence as backup, but it downloads into
            // "dbNotes", so old record ids in recordIds are replaced by the reload.
            closeStore();
            syncer = new SyncClient(display, noteList, settings.getString("surl",""), settings.getString("slogin",""), settings.getString("spass",""), settings.getString("sdbname",""), settings.getString("swap",""), "dbNotes");
            try { syncer.download();} catch(Exception e) { }
            openStore();
            reloadList();
            display.setCurrent(noteList);
        }

        if (c == setupCommand)
        {
            showSettings();
        }

        if (c == saveCommand)
        {
            editTitle();
        }

        if (c == okCommand)
        {
            // okCommand is shared by the title box and the settings form, so pendingAction tells
            // them apart. == works here because every value assigned to pendingAction is one of
            // these same string literals, which Java interns.
            if (pendingAction == "getname")
            {
                saveNote();
            }
            if (pendingAction == "setup")
            {
                reloadList();
                display.setCurrent(noteList);
            }
        }

        if (c == aboutCommand)
        {
            showInfo();
        }
    }

    /**
     * reads user input
     * поле ввода имени заметки
     */
    void readTitle()
    {
        // The title is trimmed, and a blank one becomes the "Note" label; for example "   " is
        // saved as "Note" (or its Russian text).
        noteTitle = titleBox.getString();
        noteTitle = noteTitle.trim();
        if (noteTitle.length() == 0)
        {
            noteTitle = Labels.getLabel(33);
        }
    }

    /**
     * formats date from settings
     * форматированная дата по настройкам
     */
    String formatDate(Calendar c)
    {
        String dstr;
        // The setting key is the text of label 23 ("DD/MM/YY") in the current locale. True, the
        // default, puts the day first. Calendar.MONTH is zero-based, hence the +1, and no part is
        // zero-padded.
        if (!settings.getBoolean(Labels.getLabel(23),true))
        {
            dstr=new StringBuffer().append(c.get(Calendar.MONTH)+1).append("/").append(c.get(Calendar.DAY_OF_MONTH)).append("/").append(c.get(Calendar.YEAR)).toString();
        }
        else
        {
            dstr=new StringBuffer().append(c.get(Calendar.DAY_OF_MONTH)).append("/").append(c.get(Calendar.MONTH)+1).append("/").append(c.get(Calendar.YEAR)).toString();
        }
        return dstr;
    }

    /**
     * formats time from settings
     * форматированное время по настройкам
     */
    String formatTime(Calendar c)
    {
        String tstr;
        // The key is label 21 ("24hr"), true by default. In 12-hour mode HOUR 0 is shown as 12,
        // and minutes are not padded: 14:05 gives "2:5 PM", and 00:05 gives "12:5 AM". 24-hour
        // mode gives "14:5".
        if (!settings.getBoolean(Labels.getLabel(21),true))
        {
            tstr=new StringBuffer().append(c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR)).append(":").append(c.get(Calendar.MINUTE)).append(" ").append(c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM").toString();
        }
        else
        {
            tstr=new StringBuffer().append(c.get(Calendar.HOUR_OF_DAY)).append(":").append(c.get(Calendar.MINUTE)).toString();
        }
        return tstr;
    }

    /**
     * full list reload
     * полная перезагрузка списка
     */
    void reloadList()
    {
        // A new List replaces noteList on every call, so callers must set it on the display again
        // afterward; the back and OK handlers do.
        Calendar cdate = Calendar.getInstance();
        noteList = new List(Labels.getLabel(16), List.IMPLICIT);
        recordIds.removeAllElements();

        try
        {
            // This call fails when the store is closed or null, which jumps to the catch and
            // leaves the list without note rows.
            recordStore.getNextRecordID();
            RecordEnumeration recList = recordStore.enumerateRecords(null, null, false);
            String title="";
            String date = "";
            String time = "";
            // In the first branch numRecs numbers the rows downward, so with 3 records the rows
            // read 3#, 2#, 1#.
            int numRecs = recList.numRecords();
            int i = 1;
            // Image.createImage throws if the icon resource is absent, which aborts the whole load
            // into the catch.
            Image image = Image.createImage("/icons/note-1.png");
            //порядок выборки
            if (settings.getBoolean(Labels.getLabel(31),true)) //нарастание
            {
                // Sort setting true (label 31, the default): rows follow the enumeration order,
                // and each id is appended as its row is, so row index and recordIds index stay
                // equal.
                int recordId = 0;
                while (recList.hasNextElement())
                {
                    recordId = recList.nextRecordId();
                    recordIds.addElement(Integer.toString(recordId));
                    recordReaderRef.loadRecord(recordId);
                    title = recordReaderRef.readUTF();
                    cdate.setTime(new Date(recordReaderRef.readLong()));
                    date = formatDate(cdate);
                    time = formatTime(cdate);
                    // Row text is number, "#", date, a newline and the title.
                    noteList.append(numRecs+"#"+date+"\n"+title, image);
                    numRecs--;
                }
            }

            else //убывание
            {
                // The enumeration is walked forward gathering the ids last to first, then they are
                // read in that order so the rows come out in reverse order, numbered from 1.
                int recordId = 0;
                while (recList.hasNextElement())
                {
                    // Inserting each id at index 0 reverses the enumeration order: ids a, b, c are
                    // stored as c, b, a. The loop below then reads recordIds[i - 1] for row i.
                    recordIds.insertElementAt(Integer.toString(recList.nextRecordId()), 0);
                }
                while (i <= recordIds.size())
                {
                    recordId = Integer.parseInt((String) recordIds.elementAt(i - 1));
                    recordReaderRef.loadRecord(recordId);
                    title = recordReaderRef.readUTF();
                    cdate.setTime(new Date(recordReaderRef.readLong()));
                    date = formatDate(cdate);
                    time = formatTime(cdate);
                    noteList.append(i+"#"+date+"\n"+title, image);
                    i++;
                }
            }
            // Releases the enumeration's resources once every id has been taken from it.
            recList.destroy();
        }
        catch(Exception ex)
        {
            // Rows appended before the failure stay in the list.
            System.out.println(ex);
        }

        // commands added to list
        // команды зависят от состояния списка / в конце устанавливаем
        noteList.addCommand(exitCommand);
        noteList.addCommand(newCommand);

        // An empty list gets only a placeholder "no notes" row, which has no entry in recordIds,
        // so view, edit, delete and backup are not offered there; restore is.
        if (noteList.size()>0)
        {
            noteList.addCommand(viewCommand);
            noteList.addCommand(editCommand);
            noteList.addCommand(deleteCommand);
            noteList.addCommand(deleteAllCommand);
            noteList.addCommand(backupCommand);
            noteList.addCommand(restoreCommand);
        }

        else
        {
            noteList.addCommand(restoreCommand);
            noteList.append(Labels.getLabel(13), null);
        }

        noteList.addCommand(setupCommand);
        noteList.addCommand(aboutCommand);
        noteList.setCommandListener(this);
    }

    /**
     * создается новая заметка
     */
    void newNote()
    {
        // A new note is limited to 256 characters; editMode is set to 0 so saving adds a record.
        editMode = 0;
        // Constraint 0 is TextField.ANY; the text is capped at 256 characters.
        noteBox = new TextBox(Labels.getLabel(37), "", 256, 0);
        noteBox.addCommand(saveCommand);
        noteBox.addCommand(backCommand);
        noteBox.setCommandListener(this);
        display.setCurrent(noteBox);
    }

    void confirmDelete()
    {
        // The row index is taken now, because deleteSelected runs later from onResult and reads
        // selectedIndex then.
        selectedIndex = noteList.getSelectedIndex();
        pendingAction = "del";
        confirmDialog = new ConfirmDialog(display, Labels.getLabel(35));
        // ConfirmDialog reports 0 for its yes command and 1 for no to onResult.
        confirmDialog.setListener(this);
        confirmDialog.show();
    }

    void confirmDeleteAll()
    {
        pendingAction = "delall";
        confirmDialog = new ConfirmDialog(display, Labels.getLabel(36));
        confirmDialog.setListener(this);
        confirmDialog.show();
    }

    void deleteSelected()
    {
        // openStore closes and reopens the store, giving a fresh reader before deleting.
        openStore();
        try
        {
            if (pendingAction == "del")
            {
                // Maps the row chosen in confirmDelete to its record id through recordIds.
                int recordId = Integer.parseInt((String) recordIds.elementAt(selectedIndex));
                recordReaderRef.loadRecord(recordId);
                recordStore.deleteRecord(recordId);
            }
            if (pendingAction == "delall")
            {
            int recordId = 0;
                // Walks every record id and deletes each one, emptying the store while keeping the
                // store itself.
                RecordEnumeration recList = recordStore.enumerateRecords(null, null, false);
                while (recList.hasNextElement())
                {
                    recordId = recList.nextRecordId();
                    recordReaderRef.loadRecord(recordId);
                    recordStore.deleteRecord(recordId);
                }
                recList.destroy();
            }
        }
        catch(Exception ex)
        {
            System.out.println(ex);
        }
        // Rebuilds the list so that rows and recordIds no longer refer to deleted ids.
        reloadList();
    }

    void viewNote()
    {
        // Records are read in their stored order: the title and timestamp are skipped, and the
        // third field is the note text shown.
        int recordId = Integer.parseInt((String) recordIds.elementAt(noteList.getSelectedIndex()));
        try
        {
            recordReaderRef.loadRecord(recordId);
            recordReaderRef.readUTF();
            recordReaderRef.readLong();
            String txt = recordReaderRef.readUTF();

            messageDialog = new AlertScreen(display, txt);
            messageDialog.show();
            // With this listener set, closing the message makes onResult return to noteList.
            messageDialog.setListener(this);
        }

        catch(Exception ex)
        {
            System.out.println(ex);
        }
    }

    void editNote()
    {
        int recordId = 0;
        editMode = 1;

        try
        {
            // If loading fails, noteTitle and noteText keep their earlier values and recordId
            // stays 0, and the box below still opens with them.
            recordId = Integer.parseInt((String) recordIds.elementAt(noteList.getSelectedIndex()));
            recordReaderRef.loadRecord(recordId);
            noteTitle = recordReaderRef.readUTF();
            recordReaderRef.readLong();
            noteText = recordReaderRef.readUTF();
        }
        catch(Exception ex)
        {
            System.out.println(ex);
        }
        // The box title is the "Note" label, a colon and the record id, for example "Note:7".
        noteBox = new TextBox(new StringBuffer().append(Labels.getLabel(33)).append(":").append(recordId).toString(), noteText, 256, 0);
        noteBox.addCommand(saveCommand);
        noteBox.addCommand(backCommand);
        noteBox.setCommandListener(this);
        display.setCurrent(noteBox);
    }

    /**
     * edit note name
     * изменить название записи
     */
    void editTitle()
    {
        // New notes start with a blank title; an edit starts from the title loaded by editNote.
        // The box allows 32 characters.
        if (editMode == 0)
        {
            noteTitle = "";
        }
        pendingAction = "getname";
        // For an edit, saveNote overwrites the record at this row, so the list selection at this
        // moment decides the target.
        selectedIndex = noteList.getSelectedIndex();
        titleBox = new TextBox(Labels.getLabel(34), noteTitle, 32, 0);
        titleBox.addCommand(okCommand);
        titleBox.setCommandListener(this);
        display.setCurrent(titleBox);
    }

    void saveNote()
    {
        readTitle();
        try
        {
            // The record is written in the layout the readers expect (UTF title, long millis, UTF
            // text). The timestamp is the save time, so an edit also updates the note's date.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            Date date = new Date();
            noteText = noteBox.getString();
            dos.writeUTF(noteTitle);
            dos.writeLong(date.getTime());
            dos.writeUTF(noteText);
            dos.flush();
            byte[] record = baos.toByteArray();

            if (editMode == 1)
            {
                // Overwrites the existing record in place, so its id and list position are kept.
                int recordId = Integer.parseInt((String) recordIds.elementAt(selectedIndex));
                recordReaderRef.loadRecord(recordId);
                recordStore.setRecord(recordId, record, 0, record.length);
                editMode = 0;
            }
            else
            {
                recordStore.addRecord(record, 0, record.length);
            }
        }

        catch (Exception e)
        {
            // Any failure shows the no-memory message and returns before reloading; editMode is
            // left as it was.
            alert = new Alert("NotePad");
            alert.setString(Labels.getLabel(12));
            display.setCurrent(alert, noteList);
            return;
        }

        // The list is rebuilt before the confirmation, so the Alert returns the display to the new
        // noteList once it is dismissed.
        reloadList();
        alert = new Alert("NotePad", Labels.getLabel(14), null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, noteList);
    }

    void showSettings()
    {
        // A new form each time rereads the current settings into its controls.
        display.setCurrent(new SetupForm());
    }

    class SetupForm extends Form implements ItemStateListener
    {
        ChoiceGroup timeFormatGroup = new ChoiceGroup(Labels.getLabel(29), ChoiceGroup.EXCLUSIVE);
        ChoiceGroup dateFormatGroup = new ChoiceGroup(Labels.getLabel(30), ChoiceGroup.EXCLUSIVE);
        ChoiceGroup sortGroup = new ChoiceGroup(Labels.getLabel(28), ChoiceGroup.EXCLUSIVE);

        SetupForm()
        {
            super(Labels.getLabel(7));
            addCommand(okCommand);
            setItemStateListener(this);
            setCommandListener(bvNotePad.this);
            timeFormatGroup.append(Labels.getLabel(21), null);
            timeFormatGroup.append(Labels.getLabel(22), null);
            // Each group's index 0 matches a stored true, so the defaults (true) select the first
            // choice.
            if (settings.getBoolean(Labels.getLabel(21),true))
            {
                timeFormatGroup.setSelectedIndex(0, true);
            }
            else
            {
                timeFormatGroup.setSelectedIndex(1, true);
            }
            append(timeFormatGroup);
            dateFormatGroup.append(Labels.getLabel(23), null);
            dateFormatGroup.append(Labels.getLabel(24), null);
            if (settings.getBoolean(Labels.getLabel(23),true))
            {
                dateFormatGroup.setSelectedIndex(0, true);
            }
            else
            {
                dateFormatGroup.setSelectedIndex(1, true);
            }
            append(dateFormatGroup);
            sortGroup.append(Labels.getLabel(31), null);
            sortGroup.append(Labels.getLabel(32), null);
            if (settings.getBoolean(Labels.getLabel(31),true))
            {
                sortGroup.setSelectedIndex(0, true);
            }
            else
            {
                sortGroup.setSelectedIndex(1, true);
            }
            append(sortGroup);
            // The fields are stored in the outer class so that itemStateChanged can match the
            // changed item by identity. The second argument is the default used when the key has
            // no value.
            surlField = new TextField(Labels.getLabel(17), settings.getString("surl","http://www.notes.example/bvoffdb/bvoffdb.php"), 64, TextField.URL);
            loginField = new TextField(Labels.getLabel(18), settings.getString("slogin","user"), 15, TextField.ANY);
            passField = new TextField(Labels.getLabel(19), settings.getString("spass",""), 15, TextField.PASSWORD);
            dbNameField = new TextField(Labels.getLabel(20), settings.getString("sdbname","bvNotesDB"), 64, TextField.ANY);
            wapField = new TextField(Labels.getLabel(39), settings.getString("swap","172.16.2.2"), 64, TextField.ANY);
            append(surlField);
            append(loginField);
            append(passField);
            append(dbNameField);
            append(wapField);
            // Setting "setup" makes OK rebuild the list, so changes to format and sort take effect
            // at once.
            pendingAction = "setup";
        }

        /**
         * Each change is written to settings as it happens, with no separate save step; choice
         * index 0 is stored as true.
         */
        public void itemStateChanged(Item item)
        {
            if (item == timeFormatGroup)
            {
                int n = timeFormatGroup.getSelectedIndex();
                settings.setBoolean(Labels.getLabel(21),n == 0);
            }
            if (item == dateFormatGroup)
            {
                int n = dateFormatGroup.getSelectedIndex();
                settings.setBoolean(Labels.getLabel(23),n == 0);
            }
            if (item == sortGroup)
            {
                int n = sortGroup.getSelectedIndex();
                settings.setBoolean(Labels.getLabel(31),n == 0);
            }
            if (item == surlField)
            {
                settings.setString("surl",surlField.getString());
            }
            if (item == loginField)
            {
                settings.setString("slogin",loginField.getString());
            }
            if (item == passField)
            {
                settings.setString("spass",passField.getString());
            }
            if (item == dbNameField)
            {
                settings.setString("sdbname",dbNameField.getString());
            }
            if (item == wapField)
            {
                settings.setString("swap",wapField.getString());
            }
        }
    }

    /**
     * Code 0 is the yes command of ConfirmDialog, and pendingAction picks single or full delete.
     */
    public void onResult(BaseScreen d, int code)
    {
        if(d == confirmDialog)
        {
            if (code == 0)
            {
                if (pendingAction == "del")
                {
                    // deleteSelected already ends with reloadList, and the list is rebuilt once
                    // more here before the message is shown.
                    deleteSelected();
                    reloadList();
                    messageDialog = new AlertScreen(display, Labels.getLabel(25));
                    messageDialog.show();
                    messageDialog.setListener(this);
                }
                if (pendingAction == "delall")
                {
                    deleteSelected();
                    reloadList();
                    messageDialog = new AlertScreen(display, Labels.getLabel(26));
                    messageDialog.show();
                    messageDialog.setListener(this);
                }
            }
            else
            {
                // Any non-zero code (the no command) only reports "Canceled!", and nothing is
                // deleted.
                messageDialog = new AlertScreen(display, Labels.getLabel(27));
                messageDialog.show();
                messageDialog.setListener(this);
            }
        }
        else if(d == messageDialog)
        {
            // Closing any message returns to the main list.
            display.setCurrent(noteList);
        }
    }

}
