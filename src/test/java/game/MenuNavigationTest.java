package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

// A held key repeats, select opens the row, the right soft key goes back to the row it came from;
// a list taller than its box scrolls while the key is held, up to its end, with the marker.
public class MenuNavigationTest {
    @Test
    public void navigate() {
        toMainMenu(false);
        Player p = list();
        down(DOWN);
        waitFor("the last row", 10000, () -> p.selectedRow == 5);
        up(DOWN);
        choose(2);
        waitScreen(9);
        choose(2);
        waitScreen(12);
        int end = -2 - Player.listHeight;
        for (int i = 0; i < 12; i++) {
            end += Player.rowHeight(i);
        }
        down('8');
        waitFor("the end of the medals", 10000, () -> p.lastRow == 11);
        frames(end / 4);
        up('8');
        assertEquals(end, p.scrollY);
        assertTrue(p.firstRow > 3 && p.active && p.hasOverlay);
        press(RIGHT_SOFT);
        waitScreen(9);
        assertEquals(2, p.selectedRow);
        press(RIGHT_SOFT);
        waitScreen(0);
        assertEquals(2, p.selectedRow);
    }
}
