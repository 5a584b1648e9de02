package engine;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames, counted in columns left to right and rows top to bottom.
 */
public final class TileSheet {
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int columnCount;
    public int rowCount;

    public TileSheet(String path, int frameWidth, int frameHeight) throws IOException {
        image = Image.createImage(path);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Integer division: a partial frame at the right or bottom edge is not counted. A
        // 40-pixel-wide image with 16-pixel frames has 2 columns.
        columnCount = image.getWidth() / frameWidth;
        rowCount = image.getHeight() / frameHeight;
    }

    /**
     * Draws one frame with its top left corner at x, y; the caller's clip is narrowed to the frame
     * and restored afterwards.
     */
    public final void draw(Graphics g, int row, int column, int x, int y) {
        int clpX = g.getClipX();
        int clpY = g.getClipY();
        int clpW = g.getClipWidth();
        int clpH = g.getClipHeight();

        // clipRect intersects the current clip, so the frame never draws outside the caller's
        // area.
        g.clipRect(x, y, frameWidth, frameHeight);
        // The whole image is shifted so the wanted frame lands at x, y. For row 2, column 1 of
        // 16-pixel frames, the image is drawn at x - 16, y - 32.
        g.drawImage(image, x - column * frameWidth, y - row * frameHeight,
                Graphics.TOP | Graphics.LEFT);
        g.setClip(clpX, clpY, clpW, clpH);
    }
}
