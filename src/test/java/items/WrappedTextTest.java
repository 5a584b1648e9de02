/*
 * Checks where WrappedText breaks lines at a given width, laying out with the real font and
 * rebuilding each line from the break offsets.
 */
package items;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import engine.TextRenderer;

public class WrappedTextTest {
    private static String[] lines(String content, int width) {
        WrappedText wrapped = new WrappedText(null, content);
        wrapped.text = new TextRenderer("/font.bin");
        wrapped.itemWidth = width;
        wrapped.layout();

        // lineBreaks holds each line's start offset plus the text's end, so n+1 entries give n
        // lines.
        String[] lines = new String[wrapped.lineBreaks.size() - 1];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = content.substring(((Integer) wrapped.lineBreaks.elementAt(i)).intValue(),
                    ((Integer) wrapped.lineBreaks.elementAt(i + 1)).intValue());
        }
        // Each line adds one glyph height, 14, to the item.
        assertEquals(lines.length * 14, wrapped.itemHeight);
        return lines;
    }

    @Test
    public void linesBreakAfterTheLastSpaceOrSlashThatFits() {
        TextRenderer text = new TextRenderer("/font.bin");
        int width = text.stringWidth("один два ");
        assertEquals("один два |три", String.join("|", lines("один два три", width)));
        assertEquals("и/или |так", String.join("|", lines("и/или так", text.stringWidth("и/или т"))));
    }

    @Test
    public void newlinesEndLinesAndLongWordsAreCut() {
        // At width 170 the only break is the newline, and the \n\r pair stays on the first line.
        assertEquals("да\n\r|нет", String.join("|", lines("да\n\rнет", 170)));
        // A word wider than the line is cut two characters before the overflow.
        TextRenderer text = new TextRenderer("/font.bin");
        String[] cut = lines("ааааааааааааааа", text.stringWidth("аааааа"));
        assertEquals("аааа", cut[0]);
    }
}
