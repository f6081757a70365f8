/*
 * Destroys units of types 0, 2 and 3, lets two strikes end the game, and then checks the stats
 * rows and medal progress shown under Extras.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Battle events count the medals 0, 3, 4, 5, 6, 9, 10 and stats rows 3 to 7 (kept after game over).
public class MedalStatsTest {
    @Test
    public void battleEventsCount() {
        Phone.toMission(0);
        // Units of types 2 and 3 are added so that one of each type can be destroyed.
        GameCanvas.spawnUnit(120, 100, (byte) 2, 0, 120, 100);
        GameCanvas.spawnUnit(400, 60, (byte) 3, 0, 400, 60);
        Phone.press('5');
        for (int type : new int[] {0, 2, 3}) {
            Phone.kill(Phone.unit(type));
        }
        // The state is changed while the game is paused: with 150 health left, the strike at the
        // tank's spot causes game over, and the strike 100 px away misses.
        Phone.pause(() -> {
            GameCanvas.tank.setPositionAndHeading(0, 300, 180);
            GameCanvas.tank.health = 150;
            GameCanvas.tank.setTargetHealth(150);
            GameCanvas.spawnStrike(0, 300);
            GameCanvas.spawnStrike(100, 300);
        });
        Phone.waitFor("game over", 15000, () -> GameCanvas.state == 5 && !GameCanvas.loading);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(0);
        Phone.choose(2);
        Phone.waitScreen(9);
        Phone.choose(1);
        Phone.waitScreen(11);
        int[] s = GameCanvas.statTotals, m = {0, 3, 4, 5, 6, 9, 10};
        int[][] medals = GameCanvas.medalStats;
        // One kill for each of the three types.
        assertEquals(3, s[3]);
        assertEquals(GameCanvas.hits, s[4]);
        assertTrue(s[5] >= 6);
        assertEquals(1, s[6]);
        assertEquals(1, s[7]);
        // Expected progress for medals 0, 3, 4, 5, 6, 9 and 10, in order: medal 3 follows stats
        // row 5, medal 5 follows the hit count, medal 6 is only checked against itself, and medal
        // 10 reaches 3.
        int[] want = {1, s[5], 1, s[4], medals[6][1], 1, 3};
        for (int i = 0; i < m.length; i++) {
            assertEquals(want[i], medals[m[i]][1]);
            // Each medal's text, string 102 plus its id, shows its target value between spaces.
            assertTrue(GameCanvas.strings[102 + m[i]].contains(" " + medals[m[i]][2] + " "));
        }
        assertTrue(medals[6][1] >= 1);
    }
}
