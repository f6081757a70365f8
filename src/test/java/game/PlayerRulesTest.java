package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Rules of Player: selection stops at the ends, scroll follows it and clamps, visible rows, restore, marker.
public class PlayerRulesTest {
    static final int[] BOX = {44, 38, 132, 100}, ROWS = {20, 20, 20, 20, 20, 20, 20, 20, 20, 20}; // 218 px of rows

    @Test
    public void listRules() {
        Player p = new Player();
        p.setup(0, BOX, ROWS, 2, true, 0, false);
        p.handleKey('\u0005', 0);
        assertArrayEquals(new int[] {0, 0, 0, 4, 38}, at(p));
        for (int i = 0; i < 12; i++) {
            p.handleKey('8', 0);
        }
        assertArrayEquals(new int[] {9, 118, 5, 9, 30}, at(p)); // row 9 at the box's bottom
        p.handleKey('2', 0);
        assertArrayEquals(new int[] {8, 118, 5, 9, 30}, at(p));
        p.restore(0, BOX, 10, 20, 2, true, 0, false, 3, 500);
        assertArrayEquals(new int[] {3, 66, 3, 7, 38}, at(p));
        p.setup(4, BOX, ROWS, 2, true, 0, false);
        p.setLimit(6, true);
        assertArrayEquals(new int[] {6, 52, 2, 6, 30}, at(p));
        assertTrue(p.active);
        p.setup(0, BOX, new int[] {20}, 2, true, 0, false);
        assertFalse(p.active);
        // not selectable: 4 px a key within 0..content-box, with the marker
        start();
        p.setup(6, BOX, ROWS, 2, false, 1, true);
        assertTrue(p.active);
        p.handleKey('\u0005', 0);
        assertArrayEquals(new int[] {38, 82}, marker(p));
        for (int i = 0; i < 40; i++) {
            p.handleKey('\u0006', 0);
        }
        assertEquals(118, p.scrollY);
        assertArrayEquals(new int[] {92, 136}, marker(p));
        p.handleKey('2', 0);
        assertEquals(114, p.scrollY);
        p.setup(6, BOX, new int[] {50, 48}, 2, false, 1, true);
        p.handleKey('8', 0);
        assertEquals(0, p.scrollY);
        assertFalse(p.active);
        assertArrayEquals(new int[] {220, -1}, marker(p));
    }

    static int[] at(Player p) {
        return new int[] {p.selectedRow, p.scrollY, p.firstRow, p.lastRow, p.getTop()};
    }

    // first and last y of the marker's pixels at x 172
    static int[] marker(Player p) {
        Image img = Image.createImage(176, 220);
        img.getGraphics().fillRect(0, 0, 176, 220);
        p.drawOverlay(img.getGraphics(), 0xffffff);
        int[] px = new int[220], r = {220, -1};
        img.getRGB(px, 0, 1, 172, 0, 1, 220);
        for (int y = 0; y < 220; y++) {
            if ((px[y] & 0xffffff) != 0) {
                r[0] = Math.min(r[0], y);
                r[1] = y;
            }
        }
        return r;
    }
}
