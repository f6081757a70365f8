package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import z.playw.ibomber.Mid;

// The pause menu: resume, objectives (open and done), sound on/off, quit (no, then yes).
public class PauseMenuTest {
    @Test
    public void pauseMenu() {
        Phone.toMission(4);
        Phone.press('5');
        Tank t = GameCanvas.tank;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(7);
        int y = t.getPosY();
        long g = GameCanvas.gameTime;
        Phone.sleep(300);
        assertEquals(g, GameCanvas.gameTime);
        Phone.choose(0);
        Phone.waitFor("the battle", 10000, () -> GameCanvas.state == 3 && t.getPosY() != y);
        Phone.kill(Phone.unit(2));
        Phone.kill(Phone.unit(2));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(7);
        Phone.choose(1);
        Phone.waitScreen(13);
        MissionList.Entry[] e = GameCanvas.missions.entries;
        assertEquals(2, e.length);
        assertEquals("Destroy all buildings", e[0].getTitle());
        assertEquals("Destroy all enemy tanks", e[1].getTitle());
        assertTrue(e[0].isOpen());
        assertFalse(e[1].isOpen());
        assertFalse(Arrays.equals(Phone.pixels(8, 43, 12, 12), Phone.pixels(8, 80, 12, 12)));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(7);
        boolean sound = Mid.soundEnabled;
        Phone.choose(2);
        Phone.waitFor("sound toggled", 10000, () -> Mid.soundEnabled != sound);
        Phone.choose(3);
        Phone.dialog();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.closed();
        assertEquals(7, GameCanvas.screenId);
        Phone.choose(3);
        Phone.dialog();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(0);
    }
}
