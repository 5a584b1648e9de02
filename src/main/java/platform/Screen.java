/*
 * Lays out a vertical list of widgets inside a viewport, tracks which focusable one has focus,
 * scrolls the list by shifting every widget's posY, and repaints only what changed. Subclasses set
 * itemX, itemWidth and defaultText, then add items top to bottom with addItem, so layer 0 keeps
 * screen order and contentEnd marks where the next item goes; overlays in layer 1 never scroll.
 * handleInput runs update, then routes keys to the focused widget, the subclass, and then focus or
 * scroll movement. paint redraws everything when the static needsRedraw is set, otherwise only
 * widgets that advance or dirtyItems flags.
 */
package platform;

import engine.GameCanvas;
import engine.ScreenHandler;
import engine.TextRenderer;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import box.AppState;

public abstract class Screen implements ScreenHandler {
	public static GameCanvas canvas;

	public Image background;
	public int backgroundX;
	public int backgroundY;
	public int backgroundColor;
	public int topMargin;
	public int bottomMargin;
	public int startOffset;
	public int endOffset;
	public int itemX;
	public int itemWidth;
	public TextRenderer defaultText;
	public int scrollStep;
	public int scrollPageStep;
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;



	/**
	 * Layer 0 holds the scrolling list in insertion order, layer 1 the fixed overlays drawn on
	 * top.
	 */
	private Vector[] layers = new Vector[2];


	public static boolean needsRedraw;
	/**
	 * Widgets to repaint on the next paint even if nothing else changed; paint replaces it with an
	 * empty Vector.
	 */
	public Vector dirtyItems;
	public int contentEnd;
	private Vector focusableItems;

	public int focusIndex;
	public boolean hasFocusable;
	public boolean overflows;
	public boolean drawFocusedLast;
	public boolean scrollEnabled;
	public int scrollOffset;


	public Widget[] items;

	ScrollBar scrollBar;
	public boolean wrapAround;


	public Screen(GameCanvas canvas) {
		Screen.canvas = canvas;
		backgroundColor = -1;
		 
		setViewport(0, 0, canvas.getWidth(), canvas.getHeight(), 0, 0, 0, 0);
		init();
	}

	public static void show(MIDlet midlet) {
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	public final void setViewport(int x, int y, int width, int height, int marginTop, int marginBottom, int startOffset, int endOffset) {
		viewX = x;
		viewY = y;

		viewWidth = width;
		viewHeight = height;

		topMargin = marginTop;
		bottomMargin = marginBottom;
		this.startOffset = startOffset;
		this.endOffset = endOffset;

		// Layout restarts at the viewport top plus startOffset, and wrapAround is cleared each
		// time.
		contentEnd = viewY + this.startOffset;
		wrapAround = false;
	}


	public final void init() {
		int i;

		for (i = 1; i >= 0; --i) {
			this.layers[i] = new Vector();
		}
		dirtyItems = new Vector();

		focusableItems = new Vector();
		focusIndex = 0;
		hasFocusable = false;
		overflows = false;
		// Ids passed to addItem and addOverlay index this table, so they must stay below 1000.
		items = new Widget[1000];

		needsRedraw = true;
		scrollEnabled = true;
	}

	public final void addItem(Widget item, boolean focusable, int gap, boolean useDefaults, int id) {
		layers[0].addElement(item);
		if (useDefaults) {
			item.posX = viewX + itemX;
			item.itemWidth = itemWidth;
			item.text = defaultText;
		}

		item.posY = contentEnd;
		// The item's height is known only after layout, so posY is set first and contentEnd is
		// advanced afterwards.
		item.layout();

		// a negative gap moves the content end back instead of adding the item's height
		if (gap >= 0) {
			contentEnd += item.itemHeight + gap;
		} else {
			// E.g. gap -3 moves contentEnd back 2 pixels, so the next item starts 2 pixels above
			// this one's top.
			contentEnd += gap + 1;
		}

		// Once set, overflows stays true; until then scrollBy does nothing.
		if (!overflows && (contentEnd > (viewY + viewHeight - endOffset))) {
			overflows = true;
		}

		if (focusable) {
			focusableItems.addElement(item);
			hasFocusable = true;
		}

		if (id >= 0) {
			items[id] = item;
		}
	}

	public final void addOverlay(Widget overlay, int id) {
		layers[1].addElement(overlay);
		overlay.layout();

		if (id >= 0) {
			items[id] = overlay;
		}
	}

	public final Widget getItem(int id) {
		return items[id];
	}

	public final Widget getFocused() {
		return (Widget) focusableItems.elementAt(focusIndex);
	}

	public final void scrollBy(int offset) {
		if (!overflows) return;

		int size;
		if ((size = layers[0].size()) > 0) {
			// offsetStart is the shift that puts the first item at viewY + startOffset, and
			// offsetEnd the shift that puts the last item's bottom at the viewport bottom minus
			// endOffset; a positive offset moves content down.
			int offsetStart = viewY + startOffset - ((Widget) layers[0].elementAt(0)).posY;

			Widget widget = (Widget) (layers[0].elementAt(size - 1));

			int offsetEnd = viewY + viewHeight - endOffset - widget.posY - widget.itemHeight;

			// Out-of-range shifts are clamped to the nearest end, or sent to the opposite end with
			// wrapAround; e.g. offsetStart 0 and offset 20 gives 0, so nothing moves.
			if (offset > offsetStart) {
				offset = (wrapAround ? offsetEnd : offsetStart);
			} else if (offset < offsetEnd) {
				offset = (wrapAround ? offsetStart : offsetEnd);
			}

			if (offset != 0) {
				scrollOffset += offset;
				for (int i = size - 1; i >= 0; --i) {
					((Widget) layers[0].elementAt(i)).posY += offset;
				}

				// The scroll bar's position moves opposite to the content.
				if (scrollBar != null) scrollBar.scrollPos -= offset;
				needsRedraw = true;
			}
		}
	}

	public final void setFocus(int focusIndex) {
		if (focusIndex < 0) {
			// Out-of-range indexes clamp to the ends, or wrap to the other end when wrapAround is
			// set.
			focusIndex = wrapAround ? (focusableItems.size() - 1) : 0;
		} else if (focusIndex > (focusableItems.size() - 1)) {
			focusIndex = wrapAround ? 0 : (focusableItems.size() - 1);
		}

		if (focusIndex != this.focusIndex) {
			Widget oldFocus = getFocused();
			this.focusIndex = focusIndex;
			Widget newFocus = getFocused();
			int offset;

			// Scrolls just enough to keep the new focus between the top and bottom margins; e.g.
			// viewY 0, topMargin 10, posY -30 scrolls by 40.
			if ((offset = viewY + topMargin - newFocus.posY) > 0) {
				scrollBy(offset);
			} else if ((offset = newFocus.posY + newFocus.itemHeight - viewY - viewHeight + bottomMargin) > 0) {
				scrollBy(-offset);
			}

			// Both items are repainted so the focus highlight moves.
			dirtyItems.addElement(oldFocus);
			dirtyItems.addElement(newFocus);
		}
	}

	public final void focusItem(Widget item) {
		if (!focusableItems.contains(item)) return;

		setFocus(focusableItems.indexOf(item));
	}

	public final void moveFocus(int offset) {
		if (!hasFocusable) return;

		int focus = this.focusIndex, last = focusableItems.size() - 1;

		// Page moves advance focus until an item's bottom reaches the current focus's top plus
		// offset. From the last item focus jumps to the first even without wrapAround, and going
		// up it jumps from the first to the last.
		if (offset > 0) {
			int limit = getFocused().posY + offset;
			if (focus == last) {
				focus = 0;
			} else {
				Widget item;
				while ((focus < last) && ((item = (Widget) focusableItems.elementAt(focus)).posY + item.itemHeight < limit)) {
					++focus;
				}
			}
		} else {
			int limit = getFocused().posY + getFocused().itemHeight + offset;
			if (focus == 0) {
				focus = last;
			} else {
				Widget item;
				while ((focus > 0) && ((item = (Widget) focusableItems.elementAt(focus)).posY > limit)) {
					--focus;
				}
			}
		}

		if (focus != this.focusIndex) {
			setFocus(focus);
		} else {
			// If no other item lies within the page, the list scrolls by the page instead.
			scrollBy(-offset);
		}
	}

	public final void invalidate() {
		needsRedraw = true;
	}

	public final void handleInput() {
		update();

		int keyStates = canvas.getKeyStates();

		if (scrollEnabled) {
			// The focused widget sees keys first, then the subclass's handleKey; only unclaimed
			// keys move focus or scroll.
			if (!hasFocusable || !getFocused().handleKey(keyStates)) {
				if (keyStates > 0) {
					if (handleKey(keyStates)) {
						return;
					} else if (((keyStates & 0x10) != 0) || ((keyStates & 0x1000) != 0)) {
						// Each direction accepts either of two key bits. With nothing focusable,
						// or at an end without wrapAround, it scrolls instead of moving focus.
						if (!hasFocusable || (!wrapAround && (focusIndex <= 0))) {
							scrollBy(scrollStep);
						} else {
							setFocus(focusIndex - 1);
						}
					} else if (((keyStates & 0x20) != 0) || ((keyStates & 0x40000) != 0)) {
						if (!hasFocusable || (!wrapAround && (focusIndex >= focusableItems.size()-1))) {
							scrollBy(-scrollStep);
						} else {
							setFocus(focusIndex + 1);
						}
					} else if (((keyStates & 0x40) != 0) || ((keyStates & 0x4000) != 0)) {
						if (!hasFocusable || (!wrapAround && (focusIndex <= 0))) {
							scrollBy(scrollPageStep);
						} else {
							moveFocus(-scrollPageStep);
						}
					} else if (((keyStates & 0x80) != 0) || ((keyStates & 0x10000) != 0)) {
						if (!hasFocusable || (!wrapAround && (focusIndex >= focusableItems.size() - 1))) {
							scrollBy(-scrollPageStep);
						} else {
							moveFocus(scrollPageStep);
						}
					}
				}
			}
		}
	}

	private void paintBackground(Graphics g) {
		if (backgroundColor >= 0) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		} else if (background != null) {
			g.drawImage(background, backgroundX, backgroundY, 0);
		}
	}

	public final void paint(Graphics g) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();

		if (needsRedraw) {
			g.setClip(0, 0, w, h);
			paintBackground(g);
			
			// stage 14 draws an extra full-screen backdrop
			if (AppState.instance.stage == 14) {
				Image outro = null;

				try {
					outro = Image.createImage("/bck2.png");
				} catch (IOException e) {
					e.printStackTrace();
				}

				g.drawImage(outro, 0, 0, 0);
			}
		}

		Widget focus = hasFocusable ? getFocused() : null;

		// Walks the list bottom to top, skipping items below the viewport and stopping at the
		// first one wholly above it; this relies on layer 0 being in screen order.
		for (int i = layers[0].size() - 1; i >= 0 ; --i) {
			Widget item;
			if ((item = (Widget) layers[0].elementAt(i)).posY < viewY + viewHeight) {
				if (item.posY + item.itemHeight <= viewY) {
					break;
				}

				boolean selected = (item == focus);
				// advance runs only for widgets in the viewport, so off-screen animations pause; a
				// true result forces a repaint.
				boolean dirty = (item.advance() || dirtyItems.contains(item));

				if (item.visible && (needsRedraw || dirty)) {
					g.setClip(item.posX, item.posY, item.itemWidth, item.itemHeight);

					// On a partial repaint, the background is redrawn under the item's clip first
					// when the item asks for it.
					if (!needsRedraw && item.drawsBackground) {
						paintBackground(g);
					}

					// With drawFocusedLast set, the focus decoration is drawn before the item, so
					// the item covers it.
					if (selected && drawFocusedLast) {
						paintFocus(g, item);
					}

					item.paint(g);

					if (selected && !drawFocusedLast) {
						paintFocus(g, item);
					}
				}
			}
		}

		g.setClip(0, 0, w, h);

		// Overlays advance on every paint and are drawn with the full-screen clip.
		for (int i = layers[1].size() - 1; i >= 0; --i) {
			Widget overlay;
			boolean dirty = (((overlay = (Widget) layers[1].elementAt(i)).advance() || dirtyItems.contains(overlay)));

			if (overlay.visible && (needsRedraw || dirty)) {
				overlay.paint(g);
			}
		}

		needsRedraw = false;
		dirtyItems = new Vector();
	}

	public void onShow() {}

	public abstract void update();
	

	public abstract boolean handleKey(int keyStates);

	public abstract void paintFocus(Graphics g, Widget item);

}
