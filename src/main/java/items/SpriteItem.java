/*
 * Shows one frame of a TileSheet chosen by row and column and, while animating, steps through the
 * frames.
 */
package items;

import engine.TileSheet;

import javax.microedition.lcdui.Graphics;

import platform.Screen;
import platform.Widget;

public final class SpriteItem extends Widget {
    public TileSheet sprite;
    public boolean frameChanged;
    public int row;
    public int column;
    public boolean mirrored;
    public boolean animating;
    private int tick;

    public SpriteItem(Screen screen, TileSheet sprite, int row,
            int column, boolean mirrored) {
        super(screen);

        this.sprite = sprite;
        this.row = row;
        this.column = column;
        itemWidth = sprite.frameWidth;
        itemHeight = sprite.frameHeight;
        this.mirrored = mirrored;
    }

    public final void layout() {

    }

    public final void paint(Graphics g) {
        // A mirrored sprite shows the next column while focused.
        if (mirrored && isFocused()) {
            sprite.draw(g, row, column + 1, posX, posY);
            return;
        }

        sprite.draw(g, row, column, posX, posY);
    }

    public final boolean advance() {
        // Steps one frame every fifth call, columns first then rows, wrapping to 0,0; with 3
        // columns and 2 rows the frames go (0,0), (0,1), (0,2), (1,0) and so on. true means the
        // frame changed; frameChanged is set but never cleared here.
        if (animating) {
            if ((tick = (tick + 1) % 5) == 0) {
            	
                frameChanged = true;
                
                if (++column >= sprite.columnCount) {
                    column = 0;

                    if (++row >= sprite.rowCount) {
                        row = 0;
                    }
                }

                return true;
            }
        }

        return false;
    }

    public final boolean handleKey(int keyMask) {
        return false;
    }
}
