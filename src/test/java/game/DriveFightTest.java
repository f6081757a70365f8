/*
 * Places the tank 150 px below the first unit, fires until the unit is destroyed, then checks the
 * score, the accuracy after one miss, and both turns.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Gears, turns, fire once per 500 ms; hits damage and destroy a unit (kills, score), misses count.
public class DriveFightTest {
    @Test
    public void driveAndFight() {
        Phone.toMission(0);
        Tank t = GameCanvas.tank;
        Sprite b = Phone.unit(0);
        t.setPositionAndHeading(b.getX(), b.getY() + 150, 90);
        Phone.press('5');
        // From the starting gear, DOWN selects first gear, speed 1024.
        Phone.press(Phone.DOWN);
        Phone.waitFor("first gear", 10000, () -> t.speed == 1024);
        // statTotals[1] counts shots fired; the baseline lets the wait count only this burst.
        int s = GameCanvas.statTotals[1];
        Phone.down(Phone.FIRE);
        long g = GameCanvas.gameTime;
        Phone.waitFor("4 shots", 10000, () -> GameCanvas.statTotals[1] == s + 4);
        Phone.up(Phone.FIRE);
        // Four shots need three 500 ms gaps; the check accepts anything from 1000 ms up.
        assertTrue(GameCanvas.gameTime - g >= 1000);
        Phone.waitFor("the building destroyed", 10000, () -> !b.alive);
        assertEquals(4, GameCanvas.hits);
        assertEquals(1, GameCanvas.kills);
        // Four hits destroy the unit, which is worth 50 points.
        assertEquals(50, GameCanvas.score);
        Phone.fire();
        // One miss after four hits gives 4 of 5 shots, 80 percent.
        Phone.waitFor("a miss", 10000, () -> GameCanvas.misses == 1 && GameCanvas.accuracy == 80);
        int x = t.getPosX();
        Phone.down(Phone.LEFT);
        // With heading 90, turning left moves the tank toward smaller x.
        Phone.waitFor("a left turn", 10000, () -> t.getPosX() < x - 5);
        Phone.up(Phone.LEFT);
        Phone.down(Phone.RIGHT);
        Phone.waitFor("a right turn", 10000, () -> t.getPosX() > x);
        Phone.up(Phone.RIGHT);
    }
}
