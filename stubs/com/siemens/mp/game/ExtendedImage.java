/*
 * Stand-in for the Siemens phone API's com.siemens.mp.game.ExtendedImage, which only Siemens
 * phones carry. It holds the image and copies it onto the canvas that MicroEmulator shows.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import java.lang.reflect.Method;

import org.microemu.MIDletBridge;

public class ExtendedImage {
    // GameCanvas.getGraphics, which is protected; found on the first blit
    private static Method getGraphics;

    private final Image image;

    public ExtendedImage(Image image) {
        this.image = image;
    }

    /**
     * Draws the image at x, y on the shown GameCanvas and flushes that area to the screen.
     */
    public void blitToScreen(int x, int y) {
        Displayable shown = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        // When the shown screen is no GameCanvas this stub draws nothing, whereas the Siemens call
        // draws to the screen.
        if (shown instanceof GameCanvas) {
            GameCanvas canvas = (GameCanvas) shown;
            try {
                if (getGraphics == null) {
                    getGraphics = GameCanvas.class.getDeclaredMethod("getGraphics");
                    getGraphics.setAccessible(true);
                }
                ((Graphics) getGraphics.invoke(canvas)).drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
            // The four-argument flush: the app's canvas overrides only the one without arguments.
            canvas.flushGraphics(x, y, image.getWidth(), image.getHeight());
        }
    }
}
