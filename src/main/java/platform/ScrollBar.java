/*
 * Sizes a thumb to the visible share of the screen's content, and Screen.scrollBy moves scrollPos;
 * layout reads contentEnd, so it runs after items are added.
 */
package platform;

import javax.microedition.lcdui.Graphics;

public class ScrollBar extends Widget {
	protected int trackLength;
	protected int scrollPos;
	protected int thumbLength;

	public ScrollBar(Screen screen) {
		super(screen);
		screen.scrollBar = this;
	}

	public final void layout() {
		int contentLength = screen.contentEnd + screen.endOffset - screen.viewY;
		// E.g. view 200, bar 200 and content 400 give a thumb of 100.
		thumbLength = (screen.viewHeight * itemHeight) / contentLength;
  		visible = (thumbLength < itemHeight);
  		trackLength = contentLength - screen.viewHeight;
  		scrollPos = 0;
	}

	public void paint(Graphics g) {}
	public final boolean handleKey(int key) { return false; } 
	public final boolean advance() { return false; }
}
