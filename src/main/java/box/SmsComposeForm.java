/*
 * Builds an SMS entry form whose items depend on mode, keeps the last recipient in a record store,
 * and hands recipient and text to SmsSender, which answers through onComplete or onError. show
 * loads the saved recipient before displaying the form, and send saves it before sending. The Send
 * and postcard buttons and the form's commands all end up in handleAction, and either result
 * callback records the outcome in AppState and returns to the main screen.
 */
package box;

import engine.ActionCommand;
import engine.BaseForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import platform.Screen;
import sms.SmsListener;
import sms.SmsSender;

/**
 * Form for entering a recipient and text and sending them through SmsSender; the sending flag
 * allows only one send at a time.
 */
final class SmsComposeForm extends BaseForm implements SmsListener, ItemCommandListener {
    
    /**
     * Created last in the constructor with this form as its listener, so send results come back to
     * onComplete or onError.
     */
    private SmsSender sender;
    
    public TextField recipientField;
    public ChoiceGroup translitChoice;
    public TextField textField;
    private StringItem sendItem;
    private StringItem postcardItem;
    
    /**
     * Fixed at construction; it picks the visible items, and only mode 0 gets the postcard button
     * and makes Back set AppState to 2.
     */
    private byte mode;
    
    private ActionCommand backCommand;
    private ActionCommand sendCommand; 
    private ActionCommand postcardCommand;

    /**
     * Set by send and cleared only by onComplete or onError; while it is true, handleAction
     * ignores every action, Back included.
     */
    private boolean sending;

    public SmsComposeForm(String title, byte mode) {
        super(title);

        this.mode = mode;
        // Recipient field holds a phone number of at most 15 characters.
        recipientField = new TextField(engine.TextUtil.translate("To:"), null, 15,
                TextField.PHONENUMBER);
        append(recipientField);
        // A MULTIPLE choice, so the single entry works as a checkbox. It is created in every mode
        // because send always reads it.
        translitChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
        translitChoice.append(engine.TextUtil.translate("Translit:"), null);
        
        // Modes 0, 3 and 4 show the text field and translit box; mode 1 builds a text field that
        // is never appended, so its text comes only from setText; any other mode leaves textField
        // null.
        switch (mode) {
            case 0:
            case 3:
            case 4:
                textField = new TextField(engine.TextUtil.translate("Text:"), null, 1000,
                        TextField.ANY);
                append(textField);
                append(translitChoice);
                break;
            case 1:
                textField = new TextField("Hidden", null, 1000, TextField.ANY);
                break;
            default:
                break;
        }

        // The last arguments 0, 1 and 3 of these ActionCommands are the same numbers handleAction
        // switches on for send, back and postcard.
        sendCommand = new ActionCommand(engine.TextUtil.translate("Send"), Command.ITEM, 0, 0);
        backCommand = new ActionCommand(engine.TextUtil.translate("Back"), Command.BACK, 0, 1);
        sendItem = new StringItem(null, engine.TextUtil.translate("Send"), Item.BUTTON);
        sendItem.setLayout(Item.LAYOUT_CENTER);
        append(sendItem);
        // With sendCommand as the button's default command and this form as its item listener,
        // pressing the button arrives in commandAction(Command, Item).
        sendItem.setDefaultCommand(sendCommand);
        sendItem.setItemCommandListener(this);
        addCommand(backCommand);
        addCommand(sendCommand);
        
        if (mode == 0) {
            postcardCommand = new ActionCommand(engine.TextUtil
                    .translate("Add postcard"), Command.ITEM, 0, 3);
            postcardItem = new StringItem(null, engine.TextUtil
                    .translate("Add postcard"), Item.BUTTON);
            postcardItem.setLayout(Item.LAYOUT_CENTER);
            append(postcardItem);
            postcardItem.setDefaultCommand(postcardCommand);
            postcardItem.setItemCommandListener(this);
            // Like Send, also a form command, for hosts such as MicroEmulator that cannot focus a
            // button.
            addCommand(postcardCommand);
        }

        setCommandListener(this);
        sender = new SmsSender(this);
    }

    public final void show(MIDlet midlet) {
        loadDraft();
        Display.getDisplay(midlet).setCurrent(this);
        
        // Blocks the calling thread, yielding, until the display reports the form as shown.
        while (!isShown()) {
            Thread.yield();
        }
        
        // Adds one string item and then removes the last item, so the item list ends as it
        // started.
        append("Shit");
        delete(size()-1);
        
    }

    public final void setText(String text) {
        textField.setString(text);
    }

    /**
     * Opens the store, creating it if absent, and fills the recipient from the first record, read
     * as one UTF string; an empty store leaves the field as it is.
     */
    private void loadDraft() {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore("SmsBoxRMS", true))
                    .getNumRecords() > 0) {

                RecordEnumeration records = store
                        .enumerateRecords(null, null, true);

                byte[] data = records.nextRecord();
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream inStream = new DataInputStream(byteStream);
                recipientField.setString(inStream.readUTF());
            }

            store.closeRecordStore();
        } catch (Throwable t) {
            // The store is closed after a failed read too, or saveDraft could not delete it.
            try {
                store.closeRecordStore();
            } catch (Throwable closeError) {
            }
        }
    }

    /**
     * Replaces the whole store with one holding a single UTF record of the recipient. Any failure
     * is swallowed, including deleteRecordStore throwing for a missing store, and then nothing is
     * saved.
     */
    private void saveDraft() {
        try {
            RecordStore.deleteRecordStore("SmsBoxRMS");
            RecordStore store = RecordStore.openRecordStore("SmsBoxRMS", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            new DataOutputStream(byteStream).writeUTF(recipientField.getString());

            byte[] data = byteStream.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Throwable t) {
            
        }
    }

    private void send() {
        // An empty recipient or a send already under way makes this a no-op; the recipient is
        // saved before sending, whatever the outcome.
        if (!sending && !(recipientField.getString().equals(""))) {
            sending = true;
            saveDraft();

            String text = textField.getString();

            // With translit ticked, the Latin transliteration is sent instead of the text.
            if (translitChoice.isSelected(0)) {
                text = engine.TextUtil.transliterate(text).toString();
            }

            sender.send(recipientField.getString(), text);
        }
    }

    public final void handleAction(int action) {
        if (sending) {
            return;
        }
        
        switch (action) {
            case 0:
                send();
                break;
                
            case 1:
                if (mode == 0) {
                    AppState.instance.setState((byte) 2);
                }

                Screen.show(SmsBox.mainScreen);
                break;
                
            case 3:
                AppState.instance.choosePostcard(this);
        }
    }

    public final void commandAction(Command command, Item item) {
        // Passing the form rather than the item routes button presses through the same command
        // handling as the form's own commands.
        super.commandAction(command, this);
    }

    public final void onSent() {
    }

    /**
     * Success and failure differ only in sendFailed; both set AppState to 8 and show the main
     * screen.
     */
    public final void onComplete() {
        sending = false;
        AppState state = AppState.instance;
        state.sendFailed = false;
        state.setState((byte) 8);
        Screen.show(SmsBox.mainScreen);
    }

    public final void onError() {
        sending = false;
        AppState state = AppState.instance;
        state.sendFailed = true;
        state.setState((byte) 8);
        Screen.show(SmsBox.mainScreen);
    }
}
