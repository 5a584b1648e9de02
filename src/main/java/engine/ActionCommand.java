package engine;

import javax.microedition.lcdui.Command;

/**
 * A command that carries the number of the action BaseForm hands to handleAction.
 */
public final class ActionCommand extends Command {
    /**
     * Passed unchanged to handleAction. The label, type and priority only affect how the command
     * is shown.
     */
    public final int action;

    public ActionCommand(String label, int commandType, int priority, int action) {
        super(label, commandType, priority);
        this.action = action;
    }
}
