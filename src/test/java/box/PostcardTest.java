/*
 * Tests the postcard stage. Before each test it opens the Write SMS form, types a text, and
 * presses the form's Add postcard button, which shows stage 5 on the canvas. Fire must put the
 * focused postcard into the form, and a send then uses that text; a soft key must return the text
 * unchanged; moving down must scroll the list and its thumb.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import engine.TextUtil;
import platform.Screen;

public class PostcardTest {
    private SmsComposeForm form;

    @Before
    public void choosePostcard() throws Exception {
        Phone.menu();
        // Zero downs leave the focus on Write SMS.
        form = Phone.form(0);
        form.textField.setString("Мой текст");
        // The Add postcard button
        Phone.pressButton(form, 4);
        Phone.waitFor(() -> AppState.instance.stage == 5 && Screen.canvas.isShown());
        Thread.sleep(100);
    }

    private void waitForForm() throws Exception {
        Phone.waitFor(() -> Phone.shown() == form && form.isShown());
    }

    @Test
    public void firePutsTheChosenPostcardIntoTheText() throws Exception {
        // One down focuses postcard index 1, the second line of /postcards.txt.
        Phone.press(Phone.DOWN, Phone.FIRE);
        waitForForm();
        String second = (String) TextUtil.readLines("/postcards.txt").elementAt(1);
        assertEquals(second, form.textField.getString());

        // Shown again, the form has the saved draft's recipient in To.
        form.recipientField.setString("+79161234567");
        // Clears the captured output so that only this send's line is compared.
        Phone.takePrinted();
        Phone.send();
        assertEquals("SMS to +79161234567: " + second + "\n", Phone.takePrinted());
    }

    @Test
    public void softKeyGoesBackWithTheTextUnchanged() throws Exception {
        Phone.press(Phone.DOWN, Phone.RIGHT_SOFT);
        waitForForm();
        assertEquals("Мой текст", form.textField.getString());
    }

    @Test
    public void movingDownScrollsTheListAndTheThumb() throws Exception {
        Vector postcards = TextUtil.readLines("/postcards.txt");
        StageScreen list = Phone.screen();
        assertTrue(list.overflows);
        assertEquals(0x25609A, Phone.rgb(Phone.snapshot(), 173, 2));

        // size - 1 downs reach the last postcard, which moves the thumb off the top, so x 173 at y
        // 2 turns white.
        for (int i = 1; i < postcards.size(); i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(postcards.size() - 1, list.focusIndex);
        assertTrue(list.scrollOffset < 0);
        assertEquals(0xFFFFFF, Phone.rgb(Phone.snapshot(), 173, 2));
    }
}
