/*
 * Checks the menu stage in the emulator by painting snapshots and reading pixels, the focus index
 * and the scroll offset after simulated key presses. Each test starts from a new menu screen built
 * by Phone.menu, so settings changed on one screen, such as wrapAround, do not carry into the next
 * test. The tests cover the focus frame, icons, label ink, the animated picture, arrow and digit
 * navigation with the scroll thumb, the focused label's marquee, the exit through the outro, the
 * key state bits, and TileSheet's clipping.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import engine.TileSheet;
import platform.Screen;
import platform.Widget;

public class MenuTest {
    /**
     * Fetched again before each test, since Phone.menu replaces the screen through setState(2).
     */
    private StageScreen menu;

    @Before
    public void start() throws Exception {
        Phone.menu();
        menu = Phone.screen();
    }

    /**
     * Copies the item's rectangle row by row, with a scan length of itemWidth, so two frames of
     * one item can be compared with Arrays.equals.
     */
    private static int[] pixels(Image image, Widget item) {
        int[] pixels = new int[item.itemWidth * item.itemHeight];
        image.getRGB(pixels, 0, item.itemWidth, item.posX, item.posY, item.itemWidth, item.itemHeight);
        return pixels;
    }

    @Test
    public void startShowsTheMenuWithTheFocusedEntryMarked() throws Exception {
        // Ids 0 and 2 are WRITE and SEND_TEXT, as StageScreen registers them.
        Widget write = menu.getItem(0);
        Widget sendText = menu.getItem(2);
        // The title and the picture are added as not focusable, so the focus starts on Write SMS.
        assertEquals(write, menu.getFocused());

        Image image = Phone.snapshot();
        // The focus frame, the focused icon of Write SMS and the normal icon of Send text
        assertEquals(0x25609A, Phone.rgb(image, write.posX, write.posY));
        assertEquals(0x2A6FB8, Phone.rgb(image, write.posX + 3, write.posY + 2));
        assertEquals(0xC6D9A8, Phone.rgb(image, sendText.posX + 3, sendText.posY + 2));
        // The Cyrillic label is drawn in the bitmap font right of the icon.
        boolean ink = false;
        // Starts 24 pixels in, past the 16-pixel icon frame, and counts any pure black pixel over
        // the item's full height as ink.
        for (int x = write.posX + 24; x < write.posX + 80; x++) {
            for (int y = write.posY; y < write.posY + write.itemHeight; y++) {
                ink |= Phone.rgb(image, x, y) == 0;
            }
        }
        assertTrue(ink);

        // The picture, above Write SMS, shows several frames in turn.
        Hashtable colours = new Hashtable();
        // The Hashtable works as a set of distinct colours. x 34 is 2 pixels inside the picture,
        // whose left edge is (176 - 112) >> 1 = 32, and the 12 samples span about 600 ms.
        for (int i = 0; i < 12; i++) {
            colours.put(new Integer(Phone.rgb(Phone.snapshot(), 34, write.posY - 120)), "");
            Thread.sleep(50);
        }
        assertTrue(colours.size() > 1);
    }

    @Test
    public void navigationMovesTheFocusAndScrollsTheView() throws Exception {
        // The thumb sits at posX 172 with a width of 3, so x 173 is its middle column, and the
        // focus colour at y 2 shows the thumb at the top.
        assertEquals(0x25609A, Phone.rgb(Phone.snapshot(), 173, 2));

        // Two downs reach Send text, and a negative scrollOffset means the content has moved up.
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(2, menu.focusIndex);
        assertTrue(menu.scrollOffset < 0);
        // The thumb has moved down from the top.
        assertEquals(0xFFFFFF, Phone.rgb(Phone.snapshot(), 173, 2));

        // '2' moves the focus like UP, and '8' moves it like DOWN.
        Phone.press('2');
        assertEquals(1, menu.focusIndex);
        Phone.press(Phone.UP);
        assertEquals(0, menu.focusIndex);
        Phone.press('8');
        assertEquals(1, menu.focusIndex);
        Phone.press(Phone.UP);

        // A page step passes over more than one item, and back.
        Phone.press(Phone.RIGHT);
        assertEquals(2, menu.focusIndex);
        Phone.press(Phone.LEFT);
        assertEquals(0, menu.focusIndex);

        // At the ends the view scrolls as far as the content goes, and the focus stays.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        int end = menu.scrollOffset;
        Phone.press(Phone.DOWN, Phone.RIGHT);
        assertEquals(3, menu.focusIndex);
        assertEquals(end, menu.scrollOffset);
        // Five ups are more than enough to return to the first item and an offset of 0.
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
        assertEquals(0, menu.focusIndex);
        assertEquals(0, menu.scrollOffset);

        // With wrapAround set, up from the first item goes to the last.
        menu.wrapAround = true;
        Phone.press(Phone.UP);
        assertEquals(3, menu.focusIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, menu.focusIndex);
    }

    @Test
    public void longLabelScrollsWhileFocused() throws Exception {
        // Unfocused, the Send text label stays still for a second; once focused, its pixels change
        // as the label scrolls.
        Widget sendText = menu.getItem(2);
        int[] still = pixels(Phone.snapshot(), sendText);
        Thread.sleep(1000);
        assertTrue(Arrays.equals(still, pixels(Phone.snapshot(), sendText)));

        Phone.press(Phone.DOWN, Phone.DOWN);
        int[] start = pixels(Phone.snapshot(), sendText);
        Thread.sleep(1000);
        assertFalse(Arrays.equals(start, pixels(Phone.snapshot(), sendText)));
    }

    @Test
    public void exitShowsTheOutroAndAKeyEndsTheMidlet() throws Exception {
        // Three downs reach Exit, and fire calls setState(14). (88, 110) is the centre of the 176
        // by 220 canvas.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(14, AppState.instance.stage);
        Image image = Phone.snapshot();
        assertEquals(0x25609A, Phone.rgb(image, 0, 0));
        assertEquals(0x7FB3E0, Phone.rgb(image, 88, 110));

        // Any key at stage 14 sets canvas.exitRequested, and the emulator then stops reporting
        // this MIDlet as current.
        Phone.press('5');
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != SmsBox.mainScreen);
    }

    @Test
    public void keysSetTheirBitsUntilRead() throws Exception {
        // Pairs of key code and expected mask; for example '5' gives 1 << 15 and '9' gives 1 <<
        // 19. The masks 1, 2 and 4 are the bits that handleKey tests for fire and the soft keys.
        int[] keys = {Phone.FIRE, 1, Phone.LEFT_SOFT, 2, Phone.RIGHT_SOFT, 4, Phone.UP, 16,
                Phone.DOWN, 32, Phone.LEFT, 64, Phone.RIGHT, 128, '*', 256, '#', 512, '0', 1024,
                '5', 32768, '9', 524288};
        // Holding the frame loop keeps it from reading, and so clearing, the key states between a
        // press and the check.
        Screen.canvas.stopped = true;
        try {
            for (int i = 0; i < keys.length; i += 2) {
                Phone.press(keys[i]);
                assertEquals(keys[i + 1], Screen.canvas.getKeyStates());
            }
            // Presses gather until read, and a read clears them.
            Phone.press(Phone.UP, '#');
            assertEquals(16 | 512, Screen.canvas.getKeyStates());
            assertEquals(0, Screen.canvas.getKeyStates());
        } finally {
            // Restored in finally so that later tests get a running loop even after a failed
            // assert.
            Screen.canvas.stopped = false;
        }
    }

    @Test
    public void sheetDrawsOneFrameAndRestoresTheClip() throws Exception {
        // With 16 by 16 frames, 2 columns and 3 rows mean the icon image is at least 32 by 48
        // pixels.
        TileSheet icons = AppState.instance.icons;
        assertEquals(2, icons.columnCount);
        assertEquals(3, icons.rowCount);

        Image image = Image.createImage(60, 60);
        Graphics g = image.getGraphics();
        g.setClip(5, 5, 50, 50);
        // Row 2, column 1 draws the image at (10 - 16, 10 - 32) = (-6, -22) under the clip 10..25,
        // so (26, 10) and (10, 26) keep the new image's white, and the clip returns to 5, 5, 50,
        // 50.
        icons.draw(g, 2, 1, 10, 10);
        assertEquals(0xC0392B, Phone.rgb(image, 10, 10));
        assertEquals(0xC0392B, Phone.rgb(image, 25, 25));
        assertEquals(0xFFFFFF, Phone.rgb(image, 26, 10));
        assertEquals(0xFFFFFF, Phone.rgb(image, 10, 26));
        assertEquals(5, g.getClipX());
        assertEquals(50, g.getClipHeight());
    }
}
