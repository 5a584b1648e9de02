/*
 * Tests the menu's text input item (id 1), which is focused before each test by one DOWN from
 * Write SMS. Number keys enter Cyrillic letters by multi-tap: repeated presses of a key within
 * about a second cycle through its letters, then its digit, then wrap around. '*' deletes the
 * character before the caret, '0' enters a space, and LEFT and RIGHT move the caret. The tests
 * also cover scrolling of long text, sending the typed text, and the case settings.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import items.TextInputItem;

public class QuickTextTest {
    private TextInputItem input;

    @Before
    public void focusInput() throws Exception {
        Phone.menu();
        input = (TextInputItem) Phone.screen().getItem(1);
        Phone.press(Phone.DOWN);
    }

    @Test
    public void typingEditsTheTextAtTheCaret() throws Exception {
        // '3' and '2' are different keys, so each starts a new letter.
        Phone.press('3', '2');
        assertEquals("да", input.value);
        // Waiting over a second makes the first '2' start a new letter, and the second '2' moves
        // it from а to б.
        Thread.sleep(1100);
        Phone.press('2', '2');
        assertEquals("даб", input.value);
        Phone.press('0');
        assertEquals("даб ", input.value);
        // LEFT puts the caret before the space, so '*' removes the б.
        Phone.press(Phone.LEFT, '*');
        assertEquals("да ", input.value);
        Phone.press(Phone.RIGHT, '4');
        assertEquals("да и", input.value);

        // A text wider than the field scrolls: the caret stays inside, near its right end.
        for (int i = 0; i < 30; i++) {
            // Alternating keys make each press a new letter: 30 more characters, wider than the
            // field.
            Phone.press(i % 2 == 0 ? '5' : '6');
        }
        Image image = Phone.snapshot();
        int caret = -1;
        // The caret is taken to be the last column, within 2-pixel margins, that is black from
        // posY + 2 through posY + 11.
        for (int x = input.posX + 2; x < input.posX + input.itemWidth - 2; x++) {
            boolean bar = true;
            for (int y = input.posY + 2; y < input.posY + 12; y++) {
                bar &= Phone.rgb(image, x, y) == 0;
            }
            if (bar) {
                caret = x;
            }
        }
        // The caret must lie within 16 pixels of the field's right end.
        assertTrue("caret at " + caret, caret > input.posX + input.itemWidth - 16);
    }

    @Test
    public void sendTextSendsTheTypedText() throws Exception {
        Phone.press('3', '2');
        SmsComposeForm form = Phone.form(1);
        form.recipientField.setString("+79161234567");
        Phone.takePrinted();
        Phone.send();
        assertEquals("SMS to +79161234567: да\n", Phone.takePrinted());
    }

    @Test
    public void multiTapCyclesLettersThenTheDigit() throws Exception {
        // Four presses of '2' step through а, б, в and г; the fifth gives the digit, and the sixth
        // wraps back to а.
        Phone.press('2', '2', '2', '2');
        assertEquals("г", input.value);
        Phone.press('2');
        assertEquals("2", input.value);
        Phone.press('2');
        assertEquals("а", input.value);

        // Key 5 has three letters before its digit.
        Phone.press('5', '5', '5', '5');
        assertEquals("а5", input.value);

        // After a second the same key starts a new letter.
        Thread.sleep(1100);
        Phone.press('5');
        assertEquals("а5м", input.value);
    }

    @Test
    public void aKeyAfterADeleteStartsANewLetter() throws Exception {
        // After '*' removes the а, the next '2' starts a new а rather than cycling the д before
        // it.
        Phone.press('3', '2', '*', '2');
        assertEquals("да", input.value);
        Phone.press('*', '*', '2');
        assertEquals("а", input.value);
        // Leaving the field puts the caret at the start.
        Phone.press('4', Phone.DOWN, Phone.UP, '4');
        assertEquals("иаи", input.value);
    }

    @Test
    public void caseFollowsTheInputsSettings() throws Exception {
        // autoCapitalize capitalises only the first letter; upperCase capitalises every letter
        // that follows.
        input.autoCapitalize = true;
        Phone.press('2', '3');
        assertEquals("Ад", input.value);
        input.upperCase = true;
        Phone.press('4');
        assertEquals("АдИ", input.value);
    }
}
