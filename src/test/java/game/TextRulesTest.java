package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Rules of BitmapFont: wrap and drawTextBox keep to the width, break at spaces and '\n', cut long words,
// place the block by the anchor.
public class TextRulesTest {
    static BitmapFont f;

    @Test
    public void wrapAndBox() {
        start();
        waitFor("fonts", 15000, () -> (f = GameCanvas.fonts == null ? null : GameCanvas.fonts[1]) != null);
        int w = f.stringWidth("Tank ab");
        assertEquals(Arrays.asList("Tank ab", "Tank", "", "x"), f.wrap("Tank ab Tank\n\nx", w));
        Vector v = f.wrap("MMMMMMMMMMMM", w);
        for (Object line : v) { // cut as late as possible
            int lw = f.stringWidth((String) line);
            assertTrue(line + "", lw <= w && lw > w - 8);
        }
        assertEquals("MMMMMMMMMMMM", String.join("", v));
        // LEFT | TOP: two lines from (10, 20), within w
        int[] b = box("Tank ab Tank", 10, 20, w, 30, 20);
        assertTrue(Arrays.toString(b), b[0] == 10 && b[2] < 10 + w && b[1] >= 20 && b[1] < 23
                && b[3] / f.lineHeight == 3);
        // HCENTER | VCENTER: centred on both axes
        b = box("MW", 0, 0, 176, 220, 3);
        assertEquals(175, b[0] + b[2], 1);
        assertEquals(219, b[1] + b[3], 6);
        // HCENTER | TOP: a block taller than the box still starts at its top
        b = box("MMMM MMMM MMMM MMMM", 0, 100, w, 5, 17);
        assertTrue(Arrays.toString(b), b[1] < 103 && b[3] > 130 && Math.abs(b[0] + b[2] - w) < 3);
    }

    // bounds {x0, y0, x1, y1} of the lit pixels after drawTextBox on black
    static int[] box(String s, int x, int y, int w, int h, int anchor) {
        Image img = Image.createImage(176, 220);
        img.getGraphics().fillRect(0, 0, 176, 220);
        f.drawTextBox(img.getGraphics(), s, x, y, w, h, anchor);
        int[] px = new int[176 * 220], r = {176, 220, -1, -1};
        img.getRGB(px, 0, 176, 0, 0, 176, 220);
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xffffff) != 0) {
                r[0] = Math.min(r[0], i % 176);
                r[1] = Math.min(r[1], i / 176);
                r[2] = Math.max(r[2], i % 176);
                r[3] = i / 176;
            }
        }
        return r;
    }
}
