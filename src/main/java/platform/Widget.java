/*
 * Base for items a Screen lays out: the screen sets position, width and text, then layout sets
 * itemHeight. advance returns true when a repaint is needed, and handleKey when a key is consumed.
 */
package platform;

import engine.TextRenderer;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	public Screen screen;
	public int posX;
	public int posY;
	public int itemWidth;
	public int itemHeight;
	public boolean visible;
	public boolean drawsBackground;
	public TextRenderer text;
	
	public Widget(Screen screen) {
		this.screen = screen;
		this.visible = true;
	}

	public final boolean isFocused() {
		return (this.screen.getFocused() == this);
	}

	public abstract void layout();

	public abstract boolean handleKey(int key);

	public abstract boolean advance();

	public abstract void paint(Graphics g);
}
