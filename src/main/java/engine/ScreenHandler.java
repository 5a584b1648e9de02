/*
 * Per-frame update and render, plus show and exit hooks, driven by GameCanvas.
 */
package engine;

import javax.microedition.lcdui.Graphics;

public interface ScreenHandler {
    void update();

    void render(Graphics graphics);

    void onShow();

    void onExit();
}
