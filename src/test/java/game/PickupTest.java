package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

// Pickups on the map: repair, then heavy shells, triple shot and rockets (the shots' weapon mode).
public class PickupTest {
    static long shots(int mode) {
        return Arrays.stream(GameCanvas.sprites).filter(s -> s != null && s.kind == 3 && s.owner == mode).count();
    }

    @Test
    public void fourPowerUps() {
        Phone.toMission(0);
        assertEquals(2, Arrays.stream(GameCanvas.sprites).filter(s -> s != null && s.kind == 1).count());
        Tank t = GameCanvas.tank;
        t.setPositionAndHeading(240, 460, 90);
        t.health = 500;
        t.setTargetHealth(500);
        for (int k = 0; k < 4; k++) {
            GameCanvas.spawnPickup(240, 420 - 100 * k, k);
        }
        Phone.press('5');
        int[] icon = Phone.pixels(118, 162, 12, 12);
        Phone.waitFor("the repair", 10000, () -> t.health == 1000 && GameCanvas.score == 10);
        for (int k = 1; k < 4; k++) {
            int n = k + 1, mode = k;
            Phone.waitFor("power-up " + k, 10000, () -> GameCanvas.statTotals[5] == n);
            Phone.fire();
            Phone.waitFor("shots of mode " + k, 10000, () -> shots(mode) == (mode == 2 ? 3 : 1));
        }
        assertFalse(Arrays.equals(icon, Phone.pixels(118, 162, 12, 12)));
    }
}
