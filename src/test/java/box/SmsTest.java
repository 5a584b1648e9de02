/*
 * Tests sending from the compose form. Before each test it opens Write SMS and clears the captured
 * output, so each sent message shows as one printed line "SMS to <recipient>: <text>". Phone.send
 * waits for stage 8, where the result text is the translation picked by sendFailed. The tests
 * cover transliteration, an empty or refused recipient, the last recipient saved in the record
 * store SmsBoxRMS across a restart, an unreadable draft, Back, a single send at a time, and two
 * sends in a row on one SmsSender.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import platform.Screen;
import sms.SmsSender;

public class SmsTest {
    private SmsComposeForm form;

    @Before
    public void openForm() throws Exception {
        Phone.menu();
        form = Phone.form(0);
        Phone.takePrinted();
    }

    /**
     * Item 0 of stage 8 is the WrappedText that holds the result.
     */
    private String resultText() {
        return ((items.WrappedText) Phone.screen().getItem(0)).content;
    }

    @Test
    public void sendPrintsTheMessageAndShowsItWasSent() throws Exception {
        form.recipientField.setString("+79161234567");
        form.textField.setString("Привет");
        Phone.send();
        assertEquals("SMS to +79161234567: Привет\n", Phone.takePrinted());
        assertFalse(AppState.instance.sendFailed);
        // This is the /strings.txt translation of "Message sent".
        assertEquals("Сообщение отправлено", resultText());

        // A key returns to the menu.
        Phone.press(Phone.FIRE);
        assertEquals(2, AppState.instance.stage);
    }

    @Test
    public void translitSendsLatinLetters() throws Exception {
        form.recipientField.setString("+79161234567");
        form.textField.setString("Привет");
        // Selecting index 0 of translitChoice passes the text through transliterate: П gives P,
        // and р, и, в, е, т give r, i, v, e, t.
        form.translitChoice.setSelectedIndex(0, true);
        Phone.send();
        assertEquals("SMS to +79161234567: Privet\n", Phone.takePrinted());
    }

    @Test
    public void emptyRecipientSendsNothing() throws Exception {
        form.recipientField.setString("");
        form.textField.setString("Привет");
        // Pressed directly, since Phone.send would time out waiting for a stage 8 that never
        // comes.
        Phone.press(Phone.RIGHT_SOFT);
        Thread.sleep(300);
        assertEquals("", Phone.takePrinted());
        assertEquals(form, Phone.shown());
    }

    @Test
    public void refusedAddressShowsItWasNotSent() throws Exception {
        // For the recipient "#", nothing is printed and sendFailed is set.
        form.recipientField.setString("#");
        Phone.send();
        assertEquals("", Phone.takePrinted());
        assertTrue(AppState.instance.sendFailed);
        assertEquals("Сообщение не отправлено", resultText());
    }

    @Test
    public void lastRecipientIsKeptAfterARestart() throws Exception {
        form.recipientField.setString("+79160000001");
        Phone.send();
        // Fire on the result screen returns to the menu, and the new form starts with the last
        // recipient.
        Phone.press(Phone.FIRE);
        assertEquals("+79160000001", Phone.form(0).recipientField.getString());

        // Back (the first entry of the left soft key's menu), exit, then start the MIDlet anew.
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        Phone.waitFor(() -> Screen.canvas.isShown());
        // Fire on Exit shows the outro, and the second fire ends the MIDlet; Phone.menu then
        // starts it again, and the recipient is read back from the record store.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != SmsBox.mainScreen);
        Phone.menu();
        assertEquals("+79160000001", Phone.form(0).recipientField.getString());
    }

    @Test
    public void anUnreadableDraftIsReplaced() throws Exception {
        // The store is replaced by one holding a single one-byte record, which cannot be read as a
        // draft; the next send saves a new one.
        RecordStore.deleteRecordStore("SmsBoxRMS");
        RecordStore store = RecordStore.openRecordStore("SmsBoxRMS", true);
        store.addRecord(new byte[1], 0, 1);
        store.closeRecordStore();
        Phone.menu();
        Phone.form(0).recipientField.setString("+79160000002");
        Phone.send();
        Phone.press(Phone.FIRE);
        assertEquals("+79160000002", Phone.form(0).recipientField.getString());
    }

    @Test
    public void backReturnsToTheMenu() throws Exception {
        // Fire picks the first entry of the left soft key's menu, and the canvas returns at stage
        // 2.
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        Phone.waitFor(() -> Screen.canvas.isShown());
        assertEquals(2, AppState.instance.stage);
    }

    @Test
    public void oneSendAtATime() throws Exception {
        form.recipientField.setString("+79161234567");
        // The stand-in prints under the stream's lock, so the first send cannot end meanwhile.
        synchronized (System.out) {
            // While the first send cannot finish, a second action 0 and an action 1 leave the form
            // shown, and in the end only one line, with empty text, is printed.
            form.handleAction(0);
            form.handleAction(0);
            form.handleAction(1);
            assertEquals(form, Phone.shown());
        }
        Phone.waitFor(() -> AppState.instance.stage == 8);
        Thread.sleep(200);
        assertEquals("SMS to +79161234567: \n", Phone.takePrinted());
    }

    @Test
    public void twoQuickSendsSendBothMessages() throws Exception {
        // A new sender on the same form, apart from the one the form uses.
        SmsSender sender = new SmsSender(form);
        // With the sender's lock held, a thread that ran on the sender itself would wait until
        // both sends are made, as it did when they shared the sender's fields.
        synchronized (sender) {
            sender.send("+79160000001", "a");
            sender.send("+79160000002", "b");
        }
        // Each line, such as "SMS to +79160000001: a\n", is 23 bytes, so 46 means both have been
        // printed.
        Phone.waitFor(() -> Phone.printed.size() >= 46);
        Thread.sleep(200);
        String printed = Phone.takePrinted();
        // Checked with contains, since the two sends can print in either order.
        assertTrue(printed, printed.contains("SMS to +79160000001: a\n"));
        assertTrue(printed, printed.contains("SMS to +79160000002: b\n"));
    }
}
