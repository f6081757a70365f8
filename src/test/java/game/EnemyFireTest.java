package game;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

// A turret's strikes damage the tank; at no health game over offers retry and the menu.
public class EnemyFireTest {
    @Test
    public void turretHitsThenGameOver() {
        Phone.toMission(1);
        Tank t = GameCanvas.tank;
        t.setPositionAndHeading(0, 162, 180); // held at the map's left edge, 30 px from a turret
        Phone.press('5');
        int[] bar = Phone.pixels(30, 201, 36, 5);
        Phone.waitFor("a strike", 15000, () -> t.health == 850);
        Phone.waitFor("the health bar", 10000, () -> !Arrays.equals(bar, Phone.pixels(30, 201, 36, 5)));
        t.health = 150;
        t.setTargetHealth(150);
        Phone.waitFor("game over", 15000, () -> GameCanvas.state == 5 && !GameCanvas.loading);
        assertEquals(1, GameCanvas.statTotals[7]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the retry", 20000, () -> GameCanvas.state == 3 && GameCanvas.battleState == 0);
        assertEquals(1000, GameCanvas.tank.health);
        GameCanvas.tank.health = 0;
        Phone.press('5');
        Phone.waitFor("game over", 15000, () -> GameCanvas.state == 5 && !GameCanvas.loading);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(0);
    }
}
