/*
 * Renders text in a proportional bitmap font read from a packed byte block. The constructor parses
 * the glyph table and the embedded PNG, and glyph maps each char to a table slot for the width,
 * drawing and wrapping methods. drawTextBox sits on top: it wraps text with wrap, places the block
 * in the box and draws each line through drawText.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Proportional font: glyphs side by side in one PNG strip.
public class BitmapFont {
    public int lineHeight;
    private int height;
    private char[] codes;
    private int[] xs;
    private int[] widths;
    private Image strip;

    /**
     * Layout from offset: u16 glyph count, u16 height, u16 lineHeight, then per glyph a char code,
     * a u16 x in the strip and a u16 width, then an int byte length and that many PNG bytes, all
     * big-endian as DataInputStream reads them.
     */
    public BitmapFont(byte[] data, int offset) {
        ByteArrayInputStream bin = new ByteArrayInputStream(data, offset, data.length - offset);
        DataInputStream in = new DataInputStream(bin);
        try {
            int n = in.readUnsignedShort();
            height = in.readUnsignedShort();
            lineHeight = in.readUnsignedShort();
            codes = new char[n];
            xs = new int[n];
            widths = new int[n];
            for (int i = 0; i < n; ++i) {
                codes[i] = in.readChar();
                xs[i] = in.readUnsignedShort();
                widths[i] = in.readUnsignedShort();
            }
            int len = in.readInt();
            // The stream began at offset, so data.length minus the bytes still unread is the
            // absolute index of the PNG inside data.
            strip = Image.createImage(data, data.length - bin.available(), len);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // glyph of c, else of '?', else -1
    private int glyph(char c) {
        for (int i = 0; i < codes.length; ++i) {
            if (codes[i] == c) {
                return i;
            }
        }
        // A missing char falls back to '?'. The guard stops the recursion when '?' itself is
        // missing, and such chars are then skipped with width 0.
        return c == '?' ? -1 : glyph('?');
    }

    private int charWidth(char c) {
        int k = glyph(c);
        return k < 0 ? 0 : widths[k];
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); ++i) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    // one line at (x, y) by the anchor
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Shifts by half the total width, rounded down: a 25 px string at x = 88 starts at 76.
            x -= stringWidth(text) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        for (int i = 0; i < text.length(); ++i) {
            int k = glyph(text.charAt(i));
            if (k >= 0) {
                g.drawRegion(strip, xs[k], 0, widths[k], height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                x += widths[k];
            }
        }
    }

    // lines of at most w pixels: breaks at spaces and '\n', cuts words longer than w
    public Vector wrap(String text, int w) {
        // Greedy line filling. Example with every glyph 5 px, w = 15 and text "ab cd": the scan
        // takes 'a', 'b' and ' ' (15 px), stops at 'c' and breaks at the space, giving "ab"; "cd"
        // then reaches the text end.
        Vector lines = new Vector();
        int n = text.length(), i = 0;
        while (true) {
            int end = i, width = 0, brk = -1;
            char c = 0;
            while (end < n && (c = text.charAt(end)) != '\n' && width + charWidth(c) <= w) {
                if (c == ' ') {
                    brk = end;
                }
                width += charWidth(c);
                end++;
            }
            if (end == n || c == '\n') {
                lines.addElement(text.substring(i, end));
                if (end == n) {
                    return lines;
                }
                // Steps past the newline, so the next line starts after it; a newline at the very
                // end yields a final empty line.
                i = end + 1;
            } else {
                if (c == ' ') {
                    brk = end;
                }
                // A space exactly at i would give an empty line, so it only counts as a break
                // after the line start.
                if (brk > i) {
                    lines.addElement(text.substring(i, brk));
                    i = brk + 1;
                } else {
                    // No usable space: the line is cut at the overflow point, but it takes at
                    // least one char so that a glyph wider than w cannot stall the loop.
                    end = Math.max(end, i + 1);
                    lines.addElement(text.substring(i, end));
                    i = end;
                }
            }
        }
    }

    // wrapped text placed in the box (x, y, w, h) by the anchor
    public void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int anchor) {
        Vector lines = wrap(text, w);
        // Full line steps between lines plus one glyph height: 3 lines with lineHeight 14 and
        // height 12 give 40.
        int n = lines.size(), blockHeight = (n - 1) * lineHeight + height;
        if ((anchor & Graphics.VCENTER) != 0) {
            y += (h - blockHeight) >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += h - blockHeight;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x += w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += w;
        }
        // The vertical placement is already in y, so each line is drawn top-anchored and keeps
        // only the horizontal anchor bits.
        anchor = (anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) | Graphics.TOP;
        for (int i = 0; i < n; ++i) {
            drawText(g, (String) lines.elementAt(i), x, y + i * lineHeight, anchor);
        }
    }
}
