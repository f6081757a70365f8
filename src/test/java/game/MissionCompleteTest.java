/*
 * Plays mission index 4 to its end by clearing its units type by type, checking objectives and
 * battle state along the way. It then checks the stats screen, the high score, the next unlocked
 * mission and the totals. With maxMission forced to 7, it starts the eighth mission, clears it and
 * expects the win state.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Objectives done one by one, mission complete, stats, next mission open, records; the eighth wins.
public class MissionCompleteTest {
    /**
     * Kills whatever unit Phone.unit returns for the type until it returns null.
     */
    static void clear(int type) {
        for (Sprite u; (u = Phone.unit(type)) != null;) {
            Phone.kill(u);
        }
    }

    @Test
    public void completeThenWin() {
        Phone.toMission(4);
        Phone.press('5');
        clear(0);
        // Mission 4's goals are types 0 and 2, so once type 0 is cleared entry 0 is closed and
        // entry 1 is still open.
        MissionList.Entry[] e = GameCanvas.missions.entries;
        assertFalse(e[0].isOpen());
        assertTrue(e[1].isOpen());
        assertEquals(1, GameCanvas.battleState);
        clear(-1);
        Phone.waitFor("mission complete", 10000, () -> GameCanvas.battleState == 3);
        Phone.waitFor("the stats", 10000, () -> GameCanvas.state == 4 && !GameCanvas.loading);
        assertEquals(6, GameCanvas.kills);
        assertTrue(GameCanvas.accuracy > 0 && GameCanvas.playTimeMs > 0);
        assertEquals(GameCanvas.score, GameCanvas.hiScores[4][0]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(8);
        assertEquals(5, GameCanvas.maxMission);
        assertEquals(5, Phone.list().selectedRow);
        assertEquals(1, GameCanvas.statTotals[2]);
        assertEquals(1, GameCanvas.medalStats[7][1]);
        GameCanvas.maxMission = 7;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(0);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(8);
        Phone.press(Phone.FIRE);
        Phone.waitFor("mission 8", 20000, () -> GameCanvas.state == 3 && GameCanvas.battleState == 0);
        Phone.press('5');
        clear(-1);
        Phone.waitFor("the stats", 20000, () -> GameCanvas.state == 4 && !GameCanvas.loading);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the win screen", 10000, () -> GameCanvas.state == 6);
    }
}
