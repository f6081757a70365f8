/*
 * Opens each Extras screen and checks its row count through Player.rowHeights, along with the row
 * restored after going back.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

// Extras: hi-scores (the mission list, then that mission's five scores), stats (nine rows), medals.
public class ExtrasTest {
    @Test
    public void extras() {
        toMainMenu(false);
        choose(2);
        waitScreen(9);
        choose(0);
        waitScreen(5);
        // Eight rows, one per mission.
        assertEquals(8, Player.rowHeights.length);
        choose(3);
        waitScreen(14);
        // Choosing row 3 opens that mission's scores, five rows.
        assertEquals(3, GameCanvas.missionIndex);
        assertEquals(5, Player.rowHeights.length);
        press(RIGHT_SOFT);
        waitScreen(5);
        // Back returns to the mission list with row 3 still selected.
        assertEquals(3, list().selectedRow);
        press(RIGHT_SOFT);
        waitScreen(9);
        choose(1);
        waitScreen(11);
        assertEquals(9, Player.rowHeights.length);
        press(RIGHT_SOFT);
        waitScreen(9);
        choose(2);
        waitScreen(12);
        assertEquals(12, Player.rowHeights.length);
    }
}
