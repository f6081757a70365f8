/*
 * Walks the briefing pages with each paging key, starts the battle from the last page, goes back
 * to the main menu, and checks that the second start goes straight to battle.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

// The seven briefing pages before the first battle (next: 5/fire/left soft, back: right soft);
// the next battle starts without them.
public class BriefingTest {
    @Test
    public void briefing() {
        toMainMenu(false);
        choose(0);
        waitScreen(8);
        press(FIRE);
        waitFor("briefing", 15000, () -> GameCanvas.state == 7);
        // Trace: right soft on page 0 stays on 0; then 5, fire and left soft step to 1, 2 and 3;
        // right soft goes back to 2; four presses of 5 reach 6.
        int[] keys = {RIGHT_SOFT, '5', FIRE, LEFT_SOFT, RIGHT_SOFT, '5', '5', '5', '5'};
        int[] pages = {0, 1, 2, 3, 2, 3, 4, 5, 6};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            frames(2);
            assertEquals(pages[i], GameCanvas.briefingPage);
        }
        // Fire on the last page leaves the briefing.
        press(FIRE);
        waitFor("battle", 20000, () -> GameCanvas.state == 3 && !GameCanvas.loading);
        assertTrue(GameCanvas.briefingSeen);
        press('5');
        waitFor("fight", 10000, () -> GameCanvas.battleState == 1);
        // The right soft key opens the in-battle menu; row 3 and the confirmed dialog lead to the
        // main menu.
        press(RIGHT_SOFT);
        waitScreen(7);
        choose(3);
        dialog();
        press(FIRE);
        waitScreen(0);
        choose(0);
        waitScreen(8);
        press(FIRE);
        // Waits for any state other than 2, then requires 3, so state 7 (the briefing) would fail.
        waitFor("battle", 20000, () -> GameCanvas.state != 2);
        assertEquals(3, GameCanvas.state);
    }
}
