/*
 * Fills the thumb when visible, placing it below posY by scrollPos scaled from trackLength onto
 * the free height, itemHeight minus thumbLength.
 */
package box;

import javax.microedition.lcdui.Graphics;

import platform.Screen;
import platform.ScrollBar;

final class ScrollThumb extends ScrollBar {
    public ScrollThumb(Screen screen) {
        super(screen);
    }

    public final void paint(Graphics g) {
        if (visible) {
            g.setColor(0x25609A);

            g.fillRect(posX, posY + scrollPos * (itemHeight - thumbLength)
                    / trackLength, itemWidth, thumbLength);
        }
    }
}
