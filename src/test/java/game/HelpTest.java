/*
 * Opens and closes both help boxes with different keys, checks the power-up list, then checks that
 * the main menu's version box awards medal 1.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

// Help: the help and about boxes, the four power-ups; the version box earns its medal.
public class HelpTest {
    @Test
    public void help() {
        toMainMenu(false);
        choose(4);
        waitScreen(4);
        choose(0);
        dialog();
        press(RIGHT_SOFT);
        closed();
        choose(1);
        dialog();
        press('5');
        closed();
        choose(2);
        waitScreen(10);
        // One row for each of the four power-ups.
        assertEquals(4, Player.rowHeights.length);
        // Frame 3 must have a width, so the last power-up image is loaded.
        assertTrue(GameCanvas.powerUpImages.getFrameWidth(3) > 0);
        press(RIGHT_SOFT);
        waitScreen(4);
        press(RIGHT_SOFT);
        waitScreen(0);
        // Not earned yet; opening the box itself must set it.
        assertEquals(0, GameCanvas.medalStats[1][0]);
        choose(5);
        dialog();
        assertEquals(1, GameCanvas.medalStats[1][0]);
        press(FIRE);
        closed();
        waitScreen(0);
    }
}
