package box;

import engine.GameCanvas;

import javax.microedition.midlet.MIDlet;

import platform.Screen;

/**
 * The MIDlet: the first start builds the canvas and the menu and starts the frame loop; a pause
 * holds the loop and a later start lets it go on.
 */
public final class SmsBox extends MIDlet {
    // The MIDlet that the canvas and the forms are shown on
    public static MIDlet mainScreen;

    private GameCanvas canvas;

    protected void startApp() {
        // Only the first start builds anything. A start after pauseApp just lets the held loop go
        // on.
        if (canvas != null) {
            canvas.stopped = false;
            return;
        }

        mainScreen = this;
        canvas = new GameCanvas();
        AppState.instance = new AppState(canvas);
        // The handler is set before the canvas is shown, since showNotify calls it.
        canvas.game = AppState.instance;
        // The menu is built before the canvas is shown and the loop started, so the first frame
        // already has a screen.
        AppState.instance.setState((byte) 2);
        Screen.show(this);
        canvas.startThread();
    }

    protected void pauseApp() {
        // The loop holds while this is true, and the next startApp clears it.
        canvas.stopped = true;
    }

    protected void destroyApp(boolean unconditional) {
        // Nothing is held that needs releasing; the draft is saved when a message is sent.
    }
}
