/*
 * Starts mission 0 and checks that the tank stays put until '5', the view then tracks it, and the
 * radar and gear HUD are drawn.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

// Start a mission: loading bar, "press 5", the map scrolls with the tank, HUD gear and radar.
public class BattleStartTest {
    @Test
    public void startScrollsAndShowsHud() {
        Phone.toMission(0);
        assertEquals(GameCanvas.progressMax, GameCanvas.progressValue);
        Tank t = GameCanvas.tank;
        long g = GameCanvas.gameTime;
        // 400 ms of game time pass with the tank still at y 438, so it does not drive before the
        // start key.
        Phone.waitFor("time", 10000, () -> GameCanvas.gameTime > g + 400);
        assertEquals(438, t.getPosY());
        Phone.press('5');
        Phone.waitFor("the map to follow", 10000,
                () -> t.getPosY() < 400 && TileMap.offsetY == t.getPosY() - 110 && TileMap.offsetX == 152);
        Phone.waitFor("radar blips", 10000,
                () -> Arrays.stream(Phone.pixels(116, 160, 60, 60)).filter(p -> p == 0xffff0000).count() >= 12);
        int[] gear = Phone.pixels(4, 200, 10, 8);
        Phone.press(Phone.UP);
        // UP raises the speed to 4096 and must redraw the gear icon.
        Phone.waitFor("gear 3 shown", 10000,
                () -> t.speed == 4096 && !Arrays.equals(gear, Phone.pixels(4, 200, 10, 8)));
    }
}
