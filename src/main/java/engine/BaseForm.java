package engine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form that listens to its own commands and turns each ActionCommand into a call of handleAction.
 */
public abstract class BaseForm extends Form implements CommandListener {

    public BaseForm(String title) {
        // This constructor does not register the form as its own command listener.
        super(title);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Commands that are not ActionCommands are ignored here.
        if (command instanceof ActionCommand) {
            handleAction(((ActionCommand) command).action);
        }
    }

    public abstract void handleAction(int action);
}
