/*
 * Checks the engine's text helpers: translate returns a table entry or the string unchanged,
 * transliterate spells Cyrillic in Latin letters and leaves other characters alone, and a
 * TextRenderer loaded from /font.bin gives glyph height and per-character widths.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextTest {
    @Test
    public void translateUsesTheTableOrKeepsTheString() {
        assertEquals("Отправить", TextUtil.translate("Send"));
        assertEquals("Кому:", TextUtil.translate("To:"));
        assertEquals("Hidden", TextUtil.translate("Hidden"));
    }

    @Test
    public void transliterateSpellsRussianInLatinKeepingCase() {
        assertEquals("Privet, Mir!", TextUtil.transliterate("Привет, Мир!").toString());
        assertEquals("Zhuk shchuka Yolka yozh", TextUtil.transliterate("Жук щука Ёлка ёж").toString());
        // Hard and soft signs become a double quote and an apostrophe, and several letters take
        // two to four Latin letters.
        assertEquals("abvgdezhziyklmnoprstufkhtschshshch\"y'eyuya",
                TextUtil.transliterate("абвгдежзийклмнопрстуфхцчшщъыьэюя").toString());
        assertEquals("SMS 2 u", TextUtil.transliterate("SMS 2 у").toString());
    }

    @Test
    public void charWidthsMapCyrillicIntoTheTable() {
        TextRenderer text = new TextRenderer("/font.bin");
        assertEquals(14, text.glyphHeight);
        assertEquals(7, text.charWidth(' '));
        assertTrue(text.charWidth('А') > 0 && text.charWidth('я') > 0);
        // Ё and ё take the places of Е and е; what the table cannot hold has no width.
        assertEquals(text.charWidth('Е'), text.charWidth('Ё'));
        assertEquals(text.charWidth('е'), text.charWidth('ё'));
        assertEquals(0, text.charWidth('\u0100'));
        // A string's width is the sum of its characters' widths, here Д, Latin a and 7 for the
        // space.
        assertEquals(text.charWidth('Д') + text.charWidth('a') + 7, text.stringWidth("Дa "));
        assertEquals(0, text.stringWidth(null));
    }
}
