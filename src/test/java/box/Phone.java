package box;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import platform.Screen;

/**
 * Runs SmsBox in MicroEmulator, headless and in this JVM, presses the phone's keys and reads what
 * the SMS stand-in printed.
 */
final class Phone {
    // Key codes of the Siemens device file
    static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26, LEFT_SOFT = -1,
            RIGHT_SOFT = -4;

    /**
     * Everything printed to System.out goes here once menu redirects it. takePrinted reads it and
     * clears it.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Starts the MIDlet unless it runs, and shows a fresh menu.
     */
    static void menu() throws Exception {
        // The MIDlet is started once and again only after it has ended. While it runs, this just
        // rebuilds the menu.
        if (SmsBox.mainScreen == null || MIDletBridge.getCurrentMIDlet() != SmsBox.mainScreen) {
            // Printed as UTF-8 so the Cyrillic texts compare equal in the assertions.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            // A file-backed record store keeps the draft across restarts. The system class loader
            // lets the tests share the MIDlet's static fields.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--device",
                    "org/microemu/device/default/siemens.xml", "box.SmsBox"});
        } else {
            AppState.instance.setState((byte) 2);
            Screen.show(SmsBox.mainScreen);
        }
        waitFor(() -> AppState.instance.stage == 2 && Screen.canvas.isShown());
        // A short pause lets a few frames paint.
        Thread.sleep(100);
    }

    static Displayable shown() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static StageScreen screen() {
        return (StageScreen) AppState.instance.screen;
    }

    /**
     * Opens the form of a menu entry, the focus starting on Write SMS.
     */
    static SmsComposeForm form(int downs) throws Exception {
        for (int i = 0; i < downs; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> shown() instanceof SmsComposeForm && shown().isShown());
        return (SmsComposeForm) shown();
    }

    /**
     * Presses each key as MicroEmulator does for its buttons, a few frames apart.
     */
    static void press(int... keyCodes) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (int keyCode : keyCodes) {
            for (Object button : DeviceFactory.getDevice().getButtons()) {
                if (((J2SEButton) button).getKeyCode() == keyCode) {
                    // Pressed and released at once, with no character, as a button click does.
                    input.buttonPressed((J2SEButton) button, '\0');
                    input.buttonReleased((J2SEButton) button, '\0');
                }
            }
            // The 80 ms gap lets the frame loop read each key before the next one.
            Thread.sleep(80);
        }
    }

    /**
     * Fires a form button (an item with a default command) as MicroEmulator does.
     */
    static void pressButton(SmsComposeForm form, int index) throws Exception {
        Item item = form.get(index);
        // The default command is read from Item's private field and passed straight to the form's
        // handler.
        Field command = Item.class.getDeclaredField("defaultCommand");
        command.setAccessible(true);
        form.commandAction((Command) command.get(item), item);
    }

    /**
     * Sends the form with the right soft key and waits for the result on the canvas.
     */
    static void send() throws Exception {
        press(RIGHT_SOFT);
        waitFor(() -> AppState.instance.stage == 8 && Screen.canvas.isShown());
    }

    static String takePrinted() throws Exception {
        String text = printed.toString("UTF-8");
        printed.reset();
        return text;
    }

    /**
     * Paints the whole current screen into an image of the canvas's size, under the frame lock.
     */
    static Image snapshot() {
        // Holds the same lock as the frame loop, so no frame paints while the snapshot does.
        synchronized (AppState.instance) {
            Image image = Image.createImage(176, 220);
            Screen screen = AppState.instance.screen;
            // Invalidating first forces a full paint into the image. Invalidating again makes the
            // canvas repaint in full on its next frame.
            screen.invalidate();
            screen.paint(image.getGraphics());
            screen.invalidate();
            return image;
        }
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped, so colours compare as 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and gives up after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
