/*
 * Draws a tile icon followed by one line of text. While running is set, advance steps the icon
 * through the sheet's tiles. When layout finds the text wider than its space, advance scrolls it
 * while the item has focus, and paint clips the shifted text. advance returns true whenever the
 * row needs repainting.
 */
package items;

import engine.TileSheet;
import platform.Screen;

import javax.microedition.lcdui.Graphics;

public final class MarqueeItem extends LabelItem {
	public TileSheet sheet;
	public int tileRow;
	public int padding;
	public int tileColumn;

	private byte phase;
	private byte counter;
	private byte tick;
	
	private int offset;
	private int scrollLength;
	
	private boolean scrolling;
	private int iconOffsetY;
	private int textOffsetY;
	private int textStartX;
	public boolean running;
	private int frameCounter;

	public MarqueeItem(Screen screen, String text, TileSheet sheet, int tileRow, int tileColumn, int padding) {
		super(screen, text);
		
		this.sheet = sheet;
		this.tileRow = tileRow;
		this.tileColumn = tileColumn;
		this.counter = 0;
		this.tick = 0;
		
		this.padding = padding;
		running = false;
	}

	public final void layout() {
		itemHeight = Math.max(text.glyphHeight,sheet.frameHeight);

		// Pixels by which the text overflows its space after the icon; e.g. label 120, itemWidth
		// 100, frameWidth 16, padding 2 gives 20+16+4+2 = 42, so scrolling is on.
		scrollLength = (text.stringWidth(label)-itemWidth) + sheet.frameWidth + 4 + padding; 
		
		scrolling = scrollLength > 0;
		

		// Centres the icon and the text within the taller of the two.
		iconOffsetY = (itemHeight - sheet.frameHeight) >> 1;
		textOffsetY = (itemHeight - text.glyphHeight) >> 1;
		textStartX = sheet.frameWidth + 4 + padding;
	}

	public final void paint(Graphics g) {
		if (isFocused()) {
			// The focused item shows the next tile to the right in the same row.
			sheet.draw(g, tileRow, tileColumn + 1, posX + padding, posY + iconOffsetY);
		} else {
			sheet.draw(g, tileRow, tileColumn, posX + padding, posY + iconOffsetY);
		}

		int x = posX + textStartX;
		int y = posY + textOffsetY;

		if (scrolling) {
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();
			g.setClip(x, y, itemWidth - textStartX - 2, text.glyphHeight);
			text.drawString(g, x - offset, y, label);
			g.setClip(cx, cy, cw, ch);
		} else {
			text.drawString(g, x, y, label);
		}
	}
	public final boolean advance() {

		if (running) {
			// Steps one tile every tenth call, wrapping columns into the next row and rows back to
			// 0; on that call the text scroll does not advance.
			frameCounter = (frameCounter + 1) % 10;
			if (frameCounter == 0) {
				tileColumn++;
				if (tileColumn >= this.sheet.columnCount) {
					tileColumn = 0;
					tileRow++;
					if (tileRow >= this.sheet.rowCount){
						tileRow = 0;
					}
				}
				Screen.needsRedraw = true;
				return true;
			}
		}

		if (scrolling) {
			if (isFocused()) {
				// phase 0: wait, phase 1: scroll the text, phase 2: wait, then reset
				switch (phase) {
				case 0:
					// Phase 0 lasts 16 calls and phase 2 counts the same counter back down, so
					// both pauses are equal.
					counter++;
					if (counter == 16) {
						phase = 1;
					}
					return true;
				case 1:
					tick++;
					// The text moves one pixel every second call, and only those calls report a
					// repaint.
					if (tick == 2) {
						offset++;
						int scrollEnd = scrollLength + 4;
						if (offset >= scrollEnd) {
							offset = scrollEnd;
							phase = 2;
						}

						tick = 0;
						return true;
					}
					break;
				case 2:
					counter--;
					if (counter == 0) {
						phase = 0;
						offset = 0;
						return true;
					}
					break;
				}
			} else {
				// Losing focus rewinds the scroll so it restarts from the left.
				tick = 0;
				counter = 0;
				phase = 0;
				offset = 0;
			}
		}
		return false;
	}
}
