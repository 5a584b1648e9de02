package box;

import engine.GameCanvas;
import engine.ScreenHandler;
import engine.TextRenderer;
import engine.TileSheet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import platform.Screen;

/**
 * The canvas's handler: it holds the stage and the screen built for it, and hands each frame to
 * that screen. Stages: 2 the menu, 5 the postcards, 8 the result of a send, 14 the outro.
 */
public final class AppState implements ScreenHandler {
    /**
     * Set by SmsBox.startApp before the first setState. StageScreen and the tests reach the font,
     * icons, picture, screen and stage through it.
     */
    public static AppState instance;

    public byte stage;
    public boolean busy;
    public boolean sendFailed;
    public Screen screen;

    private final GameCanvas canvas;
    // The font, the menu icons and the menu picture, loaded once
    TextRenderer text;
    TileSheet icons;
    TileSheet picture;

    public AppState(GameCanvas canvas) {
        this.canvas = canvas;
        text = new TextRenderer("/font.bin");

        // If a load fails, the trace is printed, that field and the ones after it stay null, and
        // the constructor still returns.
        try {
            text.fontImage = Image.createImage("/font.png");
            icons = new TileSheet("/icons.png", 16, 16);
            picture = new TileSheet("/picture.png", 112, 112);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen of a stage. Synchronized on this handler, as the frame loop is, so a
     * callback from the sending thread cannot change the screen in the middle of a frame.
     */
    public synchronized void setState(byte stage) {
        this.stage = stage;
        screen = new StageScreen(canvas, stage, null);
    }

    /**
     * Shows the postcards on the canvas; the chosen one goes into the form's text.
     */
    public synchronized void choosePostcard(SmsComposeForm form) {
        // This does not go through setState, because the postcard screen needs the form so it can
        // hand the chosen text back.
        stage = 5;
        screen = new StageScreen(canvas, stage, form);
        // The canvas is shown again in place of the form.
        Screen.show(SmsBox.mainScreen);
    }

    public void update() {
        screen.handleInput();
    }

    public void render(Graphics graphics) {
        screen.render(graphics);
    }

    public void onShow() {
        screen.onShow();
    }

    public void onExit() {
        SmsBox.mainScreen.notifyDestroyed();
    }
}
