/*
 * A multi-line text widget: layout splits content into lines that fit itemWidth, storing their
 * character offsets in lineBreaks and setting itemHeight to one glyph row per line, and paint
 * draws only the lines inside the screen's view window.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import platform.Screen;
import platform.Widget;

public final class WrappedText extends Widget {
    public byte align = 0;
    public String content;
    /**
     * Starts with 0 and then holds the end offset of each line, so line i runs from element i-1 to
     * element i.
     */
    public Vector lineBreaks;
    /**
     * posY as of the last layout; unpinned text hides lines above it.
     */
    public int topY;
    public boolean pinned;

    public WrappedText(Screen screen, String content) {
        super(screen);

        drawsBackground = true;
        this.content = content;
    }

    public final void layout() {
        int lineStart = 0;
        int length = content.length();

        lineBreaks = new Vector();
        lineBreaks.addElement(new Integer(0));
        topY = posY;

        int lineEnd;
        for (; lineStart < length; lineStart = lineEnd) {
            int offset = 0;
            int width = 0;
            lineEnd = 0;
            boolean isBreak = false;

            // Characters are added until the width reaches itemWidth, remembering the position
            // just after the last space or slash.
            while (width < itemWidth) {
                if (lineStart + offset >= length) {
                    lineBreaks.addElement(new Integer(content.length()));
                    itemHeight = (lineBreaks.size() - 1) * text.glyphHeight;
                    return;
                }

                char ch = content.charAt(lineStart + offset);
                if (ch != '\n') {
                    if (ch == ' ' || ch == '/') {
                        lineEnd = lineStart + offset + 1;
                        isBreak = true;
                    }

                    width += text.charWidth(ch);
                    offset++;
                    continue;
                }

                // A newline always ends the line after itself, also taking a following carriage
                // return.
                isBreak = true;

                if ((lineEnd = lineStart + offset + 1) < length) {
                    ch = content.charAt(lineEnd);
                }

                if (ch == '\r') {
                    lineEnd++;
                }
                break;
            }

            if (!isBreak) {
                // No space or slash to wrap at: cut inside the word
                lineEnd = lineStart + offset - 2;
            }

            lineBreaks.addElement(new Integer(lineEnd));
        }

        itemHeight = (lineBreaks.size() - 1) * text.glyphHeight;
    }

    public final void paint(Graphics g) {
        int lineBottom = posY;
        int viewTop = screen.viewY;
        int viewBottom = screen.viewY + screen.viewHeight;
        int count = lineBreaks.size();

        for (int line = 1; line < count; line++) {
            // Lines wholly above the view are skipped, and the first line whose bottom passes the
            // view's bottom ends painting, so a partly visible last line is not drawn.
            if ((lineBottom += text.glyphHeight) >= viewTop) {
                if (lineBottom > viewBottom) {
                    return;
                }

                int start = ((Integer) lineBreaks.elementAt(line - 1)).intValue();
                int end = ((Integer) lineBreaks.elementAt(line)).intValue();
                String segment = content.substring(start, end);

                // Skip trailing line break characters
                int last;
                // The loop stops at index 0, so a line's first character stays even if it is a
                // line break.
                for (last = end - start - 1; last > 0
                        && (segment.charAt(last) == '\n' || segment.charAt(last) == '\r'); last--) {
                }

                String lineText = segment.substring(0, last + 1);
                int x = posX;

                switch (align) {
                case 1:
                    lineText = lineText.trim();
                    // Centred lines are trimmed and shifted by half the spare width; e.g. width
                    // 100 and text 40 wide give x = posX + 30.
                    x += itemWidth - text.stringWidth(lineText) >> 1;
                    break;
                default:
                    break;
                }

                // Pinned text compares each line's top with the current posY instead of topY.
                if (!pinned && lineBottom - text.glyphHeight >= topY
                        || pinned && lineBottom - text.glyphHeight >= posY) {
                    text.drawString(g, x, lineBottom - text.glyphHeight, lineText);
                }
            }
        }
    }

    public final boolean advance() {
        return false;
    }

    public final boolean handleKey(int keyMask) {
        return false;
    }
}
