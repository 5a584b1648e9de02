/*
 * Draws text from a bitmap font: the constructor reads a glyph height and a 256-entry table of
 * 16-bit glyph descriptors, and drawString copies each glyph out of fontImage by clipping to the
 * glyph cell. Cyrillic characters are folded into the same 256 slots, and widths come from the
 * same table for measuring and drawing.
 */
package engine;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    // Per glyph: bits 0-7 x offset in the font image, bits 8-12 width, bits 13+ image row
    private int[] glyphs;
    /**
     * Not loaded here; it must be set before drawString, which draws from it.
     */
    public Image fontImage;
    public int glyphHeight;

    public TextRenderer(String path) {
        try {
            InputStream inStream = getClass().getResourceAsStream(path);
            
            // The resource starts with one byte of glyph height, followed by 256 big-endian 16-bit
            // descriptors.
            glyphHeight = inStream.read();
            glyphs = new int[256];
            
            for (int i = 0; i < 256; i++) {
                glyphs[i] = inStream.read() << 8;
                glyphs[i] += inStream.read();
            }
            inStream.close();
        } catch (IOException ex) {
        	
        }
    }

    public final int charWidth(char ch) {
        int code;
        if ((code = ch) == 32) {
            // Space has no glyph; it is half the glyph height wide, e.g. 5 pixels for a height of
            // 10.
            return glyphHeight >> 1;
        } else {
            // Cyrillic letters are mapped into the 8-bit glyph table
            if (code > 1039 && code < 1104) {
                // E.g. U+0410 (1040) becomes 192 and U+044F (1103) becomes 255; characters with no
                // slot are zero wide.
                code -= 848;
            } else if (code == 1105) {
                code = 229;
            } else if (code == 1025) {
                code = 197;
            } else if (code < 0 || code >= 256) {
                return 0;
            }

            return (glyphs[code] & 0x1f00) >> 8;
        }
    }

    public final int stringWidth(String str) {
        if (str == null) {
            return 0;
        }
        
        int width = 0;
        int length = str.length();

        for (int index = 0; index < length; ++index) {
            width += charWidth(str.charAt(index));
        }

        return width;
    }

    public final void drawString(Graphics g, int x, int y, String txt) {
        int clpX = g.getClipX();
        int clpY = g.getClipY();
        int clpW = g.getClipWidth();
        int clpH = g.getClipHeight();
        
        int length = txt.length();

        for (int index = 0; index < length; ++index) {
            int code;
            
            if ((code = txt.charAt(index)) == 32) {
                x += glyphHeight >> 1;
                
            } else if (code == 13) {
                
                // Carriage return advances like a space; other codes below 32 are skipped without
                // advancing.
                x += glyphHeight >> 1;
                
            } else {
                
                if (code > 1039 && code < 1104) {
                    code -= 848;
                    
                } else if (code == 1105) {
                    code = 229;
                } else if (code == 1025) {
                    code = 197;
                    
                } else if (code < 32 || code >= 256) {
                    continue;
                }

                int glyphWidth;
                int glyphX;

                glyphWidth = (glyphs[code] & 0x1f00) >> 8;
                // Drawing the whole font image shifted left by the glyph's offset and up by its
                // row times glyphHeight puts the glyph at x; e.g. offset 40, row 2, height 10 at
                // (5, 0) draws the image at (-35, -20).
                glyphX = x - (glyphs[code] & 255);
                
                // A glyph wholly left of the clip only advances x; one straddling the edge is
                // narrowed and starts at the clip edge, while glyphX keeps the image aligned.
                if (x < clpX) {
                    if (x + glyphWidth <= clpX) {
                        x += glyphWidth;
                        continue;
                    }

                    glyphWidth -= clpX - x;
                    x = clpX;
                }

                // The first glyph starting at or past the right clip edge ends the loop; one
                // crossing it is cut to fit.
                if (x + glyphWidth > clpX + clpW) {
                    if (x >= clpX + clpW) {
                        break;
                    }

                    glyphWidth = clpX + clpW - x;
                }

                // Only horizontal bounds are checked; this clip spans the full glyph height at y
                // and replaces the caller's clip until it is restored.
                g.setClip(x, y, glyphWidth, glyphHeight);
                g.drawImage(fontImage, glyphX, y - (glyphs[code] >> 13)
                        * glyphHeight, Graphics.TOP | Graphics.LEFT);
                x += glyphWidth;
            }
        }

        g.setClip(clpX, clpY, clpW, clpH);
    }
}
