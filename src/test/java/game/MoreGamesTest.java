package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

// More games asks first; No returns to the main menu, on its row, as the root screen.
public class MoreGamesTest {
    @Test
    public void answerNo() {
        toMainMenu(false);
        choose(3);
        dialog();
        press(RIGHT_SOFT);
        closed();
        waitScreen(0);
        assertEquals(3, list().selectedRow);
        assertEquals(-1, GameCanvas.saveSlot);
        assertTrue(GameCanvas.running && !GameCanvas.exitRequested);
    }
}
