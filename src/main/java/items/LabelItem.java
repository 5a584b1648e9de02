/*
 * A one-line text widget: layout sets its height to one glyph row, paint draws label at posX,
 * posY, and it ignores keys and always returns false from advance.
 */
package items;

import javax.microedition.lcdui.Graphics;

import platform.Screen;
import platform.Widget;

public class LabelItem extends Widget {
    public String label;

    public LabelItem(Screen screen, String text) {
        super(screen);
        drawsBackground = true;
        label = text;
    }

    public void layout() {
        itemHeight = text.glyphHeight;
    }

    public void paint(Graphics g) {
        text.drawString(g, posX, posY, label);
    }

    public boolean advance() {
        return false;
    }

    public final boolean handleKey(int keyMask) {
        return false;
    }
}
