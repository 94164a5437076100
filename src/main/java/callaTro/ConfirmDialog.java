package callaTro;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Диалог Да/Нет
 */
public class ConfirmDialog extends BaseScreen
    implements CommandListener
{
    /**
     * Form shown for the dialog; it holds the prompt and both commands.
     */
    protected Form form;

    protected Command yesCommand;
    protected Command noCommand;


    /**
     * Construct Confirm Dialog box
     *
     * @param display  parent display
     * @param text     text in the dialog
     */
    public ConfirmDialog(Display display, String text)
    {
        this(display, text, null, null, null);
    }

    /**
     * Construct Confirm Dialog box; supply title and button labels
     *
     * @param display   parent display
     * @param text      text in the dialog
     * @param header    dialog title
     * @param yesLabel  Keys caption "Yes"
     * @param noLabel   Keys caption "No"
     */
    public ConfirmDialog(Display display, String text, String header, String yesLabel, String noLabel)
    {
        // Null labels fall back to "Yes"/"No" and null text to an empty string; a null header
        // leaves the form untitled.
        super(display);

        if (yesLabel == null)
        {
            yesLabel = "Yes";
        }

        if (noLabel == null)
        {
            noLabel = "No";
        }

        if (text == null)
        {
            text = "";
        }

        // Yes and No use the OK and CANCEL types so the device can place them on its usual keys.
        yesCommand = new Command(yesLabel, Command.OK, 1);
        noCommand = new Command(noLabel, Command.CANCEL, 1);
        form = new Form(header);
        form.setCommandListener(this);
        form.addCommand(yesCommand);
        form.addCommand(noCommand);
        form.append(text);
    }

    /**
     * Обработка действий
     *
     * @param   c   Действие
     * @param   d   Отображаемый объект
     */
    public void commandAction(Command c, Displayable d)
    {
        // Yes reports 0 and No reports 1; any other command is ignored.
        if (c == yesCommand)
        {
            finish(0);
        }
        else
        if (c == noCommand)
        {
            finish(1);
        }
    }

    /**
     * Returns the same form instance built in the constructor on every call.
     */
    protected Displayable getDisplayable()
    {
        return form;
    }
}
