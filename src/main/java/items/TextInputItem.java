/*
 * A one-line text field with phone-style multi-tap entry, fed key bit masks laid out as
 * GameCanvas.keyToMask builds them. In mode 1 each digit key types its digit; otherwise repeated
 * presses of one key within a second cycle through its characters in place. handleKey edits value
 * and caretPos and sets dirty, moveCaret keeps the caret in range and scrolls the text, advance
 * blinks the caret and turns dirty into a true return, and paint draws box, scrolled text and
 * caret.
 */
package items;

import box.AppState;

import javax.microedition.lcdui.Graphics;

import platform.Screen;
import platform.Widget;

public final class TextInputItem extends Widget {
    public byte mode;
    public boolean upperCase;
    public boolean autoCapitalize;
    public boolean capitalizeAfterSpace;
    public boolean capitalizeNow;
    public int maxLength;
    public int caretColor;
    public int borderColor;
    public int bgColor;
    public String value;
    public boolean caretVisible;
    public boolean blinkHold;
    public boolean dirty;
    /**
     * caretX and scrollX are screen x positions; caretPos is an index into value from 0 to its
     * length.
     */
    private int caretX;
    private int scrollX;
    private int caretPos;
    private long lastKeyTime;
    private long lastBlinkTime;
    private int lastKey;
    /**
     * Position in the current key's cycle, from 1 to that key's cycle length; 0 after a delete.
     */
    private int keyPressCount;
    private int blinkCounter;

    public TextInputItem(Screen screen) {
        super(screen);
        drawsBackground = true;
        value = "";
        maxLength = 300;
        caretColor = 0;
        borderColor = 0;
        bgColor = 0;
    }

    public final void layout() {
        itemHeight = text.glyphHeight + 2;
        // Text starts, and the caret sits, 2 pixels inside the border.
        scrollX = caretX = posX + 2;
    }

    public final boolean handleKey(int keyMask) {
        // While AppState is busy, keys are dropped and pending redraw flags cleared.
        if (AppState.instance.busy) {
            Screen.needsRedraw = false;
            dirty = false;
            return false;
        }

        // Number of characters the pressed key cycles through
        int cycleLength = 5;
        int digit = -1;
        // Cycle lengths match charFor: keys 5 and 6 have three letters and the digit, keys 8 and 9
        // five letters and the digit, and the other keys five entries.
        if ((keyMask & 32768) != 0 || (keyMask & 65536) != 0) {
            cycleLength = 4;
        } else if ((keyMask & 262144) != 0 || (keyMask & 524288) != 0) {
            cycleLength = 6;
        }

        // Left and right move the caret.
        if ((keyMask & 64) != 0) {
            moveCaret(-1);
            return dirty = true;
        }

        if ((keyMask & 128) != 0) {
            moveCaret(1);
            return dirty = true;
        }

        // With several bits set, the lowest digit wins, and left and right take precedence over
        // all digits.
        if ((keyMask & 1024) != 0) {
            digit = 0;
        } else if ((keyMask & 2048) != 0) {
            digit = 1;
        } else if ((keyMask & 4096) != 0) {
            digit = 2;
        } else if ((keyMask & 8192) != 0) {
            digit = 3;
        } else if ((keyMask & 16384) != 0) {
            digit = 4;
        } else if ((keyMask & 32768) != 0) {
            digit = 5;
        } else if ((keyMask & 65536) != 0) {
            digit = 6;
        } else if ((keyMask & 131072) != 0) {
            digit = 7;
        } else if ((keyMask & 262144) != 0) {
            digit = 8;
        } else if ((keyMask & 524288) != 0) {
            digit = 9;
        } else if ((keyMask & 8) != 0 || (keyMask & 256) != 0) {
            // An empty value reports no change; otherwise either delete bit removes the character
            // before the caret, and at position 0 nothing is removed but a change is still
            // reported.
            if (value.length() == 0) {
                return false;
            }

            keyPressCount = 0;
            if (caretPos > 0) {
                value = value.substring(0, caretPos - 1)
                        + value.substring(caretPos);
                moveCaret(-1);
            }
            return dirty = true;

        } else {
            // The pound bit only triggers a redraw; any other mask is ignored.
            if ((keyMask & 512) == 0) {
                return false;
            }
            return dirty = true;
        }

        // Mode 1 inserts the digit directly, with no cycling or timeout.
        if (mode == 1) {
            keyPressCount = 1;

            if (value.length() < maxLength) {
                value = value.substring(0, caretPos) + charFor(digit)
                        + value.substring(caretPos);
            }

            moveCaret(1);
            return dirty = true;
        }

        // The press count runs from 1 to cycleLength and wraps, e.g. a fifth press of key 5 comes
        // back to 1.
        keyPressCount = keyPressCount == cycleLength ? 1 : keyPressCount + 1;

        // At maxLength a press inserts and replaces nothing but still moves the cycle count and
        // redraws.
        if (value.length() < maxLength) {
            long currentTime = System.currentTimeMillis();
            // A repeated press of the same key within a second replaces the last character
            if (currentTime - lastKeyTime > 1000L
                    || (digit != lastKey && value.length() != 0)) {
                // Case is fixed only when a new character starts, so cycling keeps it; capitals
                // come at position 0 or, with capitalizeAfterSpace, after a space.
                if (autoCapitalize) {
                    if (caretPos == 0) {
                        capitalizeNow = true;
                    } else if (capitalizeAfterSpace
                            && value.substring(caretPos - 1, caretPos)
                                    .compareTo(" ") == 0) {
                        capitalizeNow = true;
                    } else {
                        capitalizeNow = false;
                    }
                }

                // E.g. two quick presses of key 2 in lower case: the first inserts 1031 + 8 + 1 +
                // 32 = 1072 (U+0430), the second raises the count to 2 and replaces it with
                // U+0431.
                keyPressCount = 1;
                value = value.substring(0, caretPos) + charFor(digit)
                        + value.substring(caretPos);
                moveCaret(1);
            } else {
                value = value.substring(0, caretPos - 1) + charFor(digit)
                        + value.substring(caretPos);
            }
            lastKeyTime = currentTime;
            lastKey = digit;
        }

        // Refreshes caret position and scroll after the edit, and shows the caret.
        moveCaret(0);
        return dirty = true;
    }

    public final boolean advance() {
        if (isFocused()) {
            // The blink toggles every tenth call. moveCaret holds it visible; the hold lifts once
            // more than a second has passed since the last caret move, and stays while AppState is
            // busy.
            blinkCounter = (blinkCounter + 1) % 10;

            if (blinkCounter == 0) {
                long currentTime = System.currentTimeMillis();

                if (currentTime - lastBlinkTime > 1000L) {
                    blinkHold = false;
                }

                if (AppState.instance.busy) {
                    blinkHold = true;
                }

                if (!blinkHold) {
                    caretVisible = !caretVisible;
                    dirty = true;
                }
            }

            // dirty is consumed here, so each change yields one true return.
            if (dirty) {
                dirty = false;
                return true;
            }

            return false;
        }

        // Losing focus hides the caret and resets the caret and scroll to the start, where the next
        // press starts a new character.
        caretVisible = false;
        scrollX = caretX = posX + 2;
        caretPos = 0;
        lastKeyTime = 0;
        return false;
    }

    public final void paint(Graphics g) {
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();

        if (isFocused()) {
            g.setColor(bgColor);
            // Background only when focused; the border is always drawn.
            g.fillRect(posX, posY, itemWidth - 1, itemHeight - 1);
        }

        g.setColor(borderColor);
        g.drawRect(posX, posY, itemWidth - 1, itemHeight - 1);
        // This clip sets drawString's horizontal bounds, so text scrolled past the inner edges is
        // cut there.
        g.setClip(posX + 2, posY, itemWidth - 4, text.glyphHeight);

        if (value.length() == 0) {
            value = "";
        }

        text.drawString(g, scrollX, posY, value);

        if (caretVisible) {
            g.setColor(caretColor);
            g.fillRect(caretX, posY + 2, 2, itemHeight - 3);
        }

        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    private String charFor(int digit) {
        char ch;
        int shift = 0;

        // Cyrillic capitals U+0410 to U+042F and small letters U+0430 to U+044F lie 32 apart, the
        // same as 'a' - 'A', so one shift serves both alphabets.
        if (!upperCase && !capitalizeNow) {
            shift = 'a' - 'A'; // lowercase offset
        }

        if (mode == 1) {
            ch = (char) ('0' + digit);
        } else {
            switch (digit) {
                case 0:
                    switch (keyPressCount) {
                        case 2:
                        case 4:
                            ch = '0';
                            break;
                        default:
                            ch = ' ';
                            break;
                    }
                    break;

                case 1:
                    switch (keyPressCount) {
                        case 5:
                            ch = '1';
                            break;
                        case 4:
                            ch = '!';
                            break;
                        case 3:
                            ch = '?';
                            break;
                        case 2:
                            ch = ',';
                            break;
                        case 1:
                            ch = '.';
                            break;
                        default:
                            ch = ' ';
                            break;
                    }
                    break;

                case 5:
                    switch (keyPressCount) {
                        case 4:
                            ch = '5';
                            break;
                        default:
                            ch = (char) ('Л' + keyPressCount + shift);
                            break;
                    }
                    break;

                case 6:
                    switch (keyPressCount) {
                        case 4:
                            ch = '6';
                            break;
                        default:
                            ch = (char) ('О' + keyPressCount + shift);
                            break;
                    }
                    break;

                case 7:
                    switch (keyPressCount) {
                        case 5:
                            ch = '7';
                            break;
                        default:
                            ch = (char) ('С' + keyPressCount + shift);
                            break;
                    }
                    break;

                case 8:
                    switch (keyPressCount) {
                        case 6:
                            ch = '8';
                            break;
                        default:
                            ch = (char) ('Х' + keyPressCount + shift);
                            break;
                    }
                    break;

                case 9:
                    switch (keyPressCount) {
                        case 6:
                            ch = '9';
                            break;
                        default:
                            ch = (char) ('Ъ' + keyPressCount + shift);
                            break;
                    }
                    break;

                default:
                    // E.g. key 2 press 1 gives 1031 + 8 + 1 = 1040 (U+0410), and key 4 press 4
                    // gives 1051, just before key 5's first letter, 'Л' + 1.
                    if (keyPressCount == 5) {
                        ch = (char) ('0' + digit);
                    } else {
                        // Keys 2-4 carry four consecutive Cyrillic letters each
                        ch = (char) (1031 + (digit << 2) + keyPressCount + shift);
                    }
                    break;
            }
        }

        return String.valueOf(ch);
    }

    private void moveCaret(int delta) {
        caretVisible = true;
        blinkHold = true;
        lastBlinkTime = System.currentTimeMillis();
        caretPos += delta;
        // Once the caret moves, the next press starts a new character.
        if (delta != 0) {
            lastKeyTime = 0;
        }

        // caretPos is clamped to 0 through value.length().
        if (caretPos < 0) {
            caretPos = 0;
        } else if (caretPos > value.length()) {
            caretPos = value.length();
        }

        // caretX is the text start plus the width of the text before the caret.
        caretX = scrollX + text.stringWidth(value.substring(0, caretPos));
        int shiftX = 0;

        if (delta >= 0) {
            // Moving right or staying put scrolls the text left just enough to keep the caret no
            // further right than posX + itemWidth - 4.
            if (caretX > posX + itemWidth - 2 - 2) {
                shiftX = caretX - (posX + itemWidth - 2 - 2);
                scrollX -= shiftX;
            }
        } else {
            // Moving left past the left edge scrolls right to bring the caret to it, plus 15 more
            // pixels if the text start would still be at or left of the edge; e.g. left 2, scrollX
            // -50, caretX -3: shiftX -5 becomes -20, so scrollX is -30 and caretX 17.
            int left = posX + 2;
            if (caretX < left) {
                shiftX = caretX - left;
                if (scrollX - shiftX + 15 <= left) {
                    shiftX -= 15;
                }
                scrollX -= shiftX;
            }
        }

        caretX -= shiftX;
    }
}
