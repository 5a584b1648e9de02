package box;

import engine.GameCanvas;
import engine.TextUtil;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import items.LabelItem;
import items.MarqueeItem;
import items.SpriteItem;
import items.TextInputItem;
import items.WrappedText;
import platform.Screen;
import platform.Widget;

/**
 * The screen of one stage, its layout chosen by the stage: the menu (2), the postcards (5), the
 * result of a send (8) or the outro (14), which Screen.paint draws itself.
 */
final class StageScreen extends Screen {
    // Ids of the menu's entries
    private static final int WRITE = 0;
    /**
     * Ids passed as the last argument of addItem, by which getItem finds the entries. Items
     * without an id are added with -1.
     */
    private static final int INPUT = 1;
    private static final int SEND_TEXT = 2;
    private static final int EXIT = 3;

    private final byte stage;
    // The form that a chosen postcard goes into
    private final SmsComposeForm form;

    StageScreen(GameCanvas canvas, byte stage, SmsComposeForm form) {
        super(canvas);
        this.stage = stage;
        this.form = form;

        AppState state = AppState.instance;
        backgroundColor = 0xFFFFFF;
        defaultText = state.text;
        // Items leave room on the right for the scroll thumb.
        itemX = 4;
        // From x 4, a width of 164 ends at x 168, left of the thumb at x 172.
        itemWidth = 164;
        scrollStep = 16;
        scrollPageStep = 64;
        // 176 by 220 is the canvas's size, the same size Phone.snapshot paints into.
        setViewport(0, 0, 176, 220, 24, 24, 4, 4);

        switch (stage) {
            case 2:
                addItem(new LabelItem(this, "SmsBox"), false, 10, true, -1);

                SpriteItem picture = new SpriteItem(this, state.picture, 0, 0, false);
                picture.animating = true;
                // Centred across the 176-pixel width. An item 112 wide, like the picture's frames,
                // gets posX (176 - 112) >> 1 = 32.
                picture.posX = (176 - picture.itemWidth) >> 1;
                addItem(picture, false, 10, false, -1);

                addItem(new MarqueeItem(this, TextUtil.translate("Write SMS"), state.icons, 0, 0,
                        2), true, 10, true, WRITE);
                TextInputItem input = new TextInputItem(this);
                input.bgColor = 0xFFFFCC;
                addItem(input, true, 10, true, INPUT);
                addItem(new MarqueeItem(this, TextUtil.translate("Send text"), state.icons, 1, 0,
                        2), true, 10, true, SEND_TEXT);
                addItem(new MarqueeItem(this, TextUtil.translate("Exit"), state.icons, 2, 0, 2),
                        true, 10, true, EXIT);
                addThumb();
                break;

            case 5:
                addItem(new LabelItem(this, TextUtil.translate("Postcards")), false, 6, true, -1);

                // There is one postcard per non-empty line. An empty file leaves just the heading.
                Vector postcards = TextUtil.readLines("/postcards.txt");
                for (int i = 0; i < postcards.size(); i++) {
                    WrappedText postcard = new WrappedText(this, (String) postcards.elementAt(i));
                    // Pinned text draws from its current place, so it shows when scrolled.
                    postcard.pinned = true;
                    addItem(postcard, true, 6, true, -1);
                }
                addThumb();
                break;

            case 8:
                // The result stands in the middle of the screen.
                setViewport(0, 0, 176, 220, 0, 0, 100, 0);
                WrappedText result = new WrappedText(this, TextUtil.translate(state.sendFailed
                        ? "Message not sent" : "Message sent"));
                result.align = 1;
                // Added with id 0, so getItem(0) returns the result.
                addItem(result, false, 0, true, 0);
                break;

            default:
                break;
        }
    }

    private void addThumb() {
        // The thumb is 3 pixels wide at x 172 and spans the viewport's height. The tests read its
        // colour at x 173.
        ScrollThumb thumb = new ScrollThumb(this);
        thumb.posX = 172;
        thumb.posY = viewY;
        thumb.itemWidth = 3;
        thumb.itemHeight = viewHeight;
        addOverlay(thumb, -1);
    }

    public void update() {
        // Nothing moves between key presses but the items' own animations, which paint advances.
    }

    public boolean handleKey(int keyStates) {
        switch (stage) {
            case 2:
                // Fire acts on the focused entry.
                if ((keyStates & 1) == 0) {
                    return false;
                }

                Widget focused = getFocused();
                // The input (id 1) has no branch here, so fire on it is used up with nothing done.
                if (focused == getItem(WRITE)) {
                    new SmsComposeForm(TextUtil.translate("Write SMS"), (byte) 0)
                            .show(SmsBox.mainScreen);
                } else if (focused == getItem(SEND_TEXT)) {
                    SmsComposeForm quickForm = new SmsComposeForm(TextUtil
                            .translate("Send text"), (byte) 1);
                    // The quick form starts with the text typed into the menu's input.
                    quickForm.setText(((TextInputItem) getItem(INPUT)).value);
                    quickForm.show(SmsBox.mainScreen);
                } else if (focused == getItem(EXIT)) {
                    // Stage 14 adds no items, so the outro's screen is only what Screen.paint
                    // draws.
                    AppState.instance.setState((byte) 14);
                }
                return true;

            case 5:
                // Fire takes the focused postcard, a soft key goes back with the text unchanged.
                if ((keyStates & 1) != 0) {
                    // The cast holds because the heading is added with false and every other item
                    // on this stage is a WrappedText postcard.
                    form.setText(((WrappedText) getFocused()).content);
                } else if ((keyStates & 6) == 0) {
                    return false;
                }
                form.show(SmsBox.mainScreen);
                return true;

            case 8:
                // keyStates is not checked, so any key returns to the menu.
                AppState.instance.setState((byte) 2);
                return true;

            case 14:
                // Any key on the outro asks the canvas to end.
                canvas.exitRequested = true;
                return true;

            default:
                return false;
        }
    }

    /**
     * Frames the focused item.
     */
    public void paintFocus(Graphics g, Widget item) {
        g.setColor(0x25609A);
        // drawRect spans width + 1 pixels, so the - 1 keeps the frame inside the item's bounds.
        g.drawRect(item.posX, item.posY, item.itemWidth - 1, item.itemHeight - 1);
    }

    public void render(Graphics graphics) {
        paint(graphics);
    }

    /**
     * Back from a form, the whole canvas is painted again.
     */
    public void onShow() {
        invalidate();
    }

    public void onExit() {
        // The canvas's handler, AppState, ends the MIDlet.
    }
}
