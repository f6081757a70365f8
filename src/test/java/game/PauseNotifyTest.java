package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import z.playw.ibomber.Mid;

// Issue 3, job 10: after the phone hid and showed the game, the "paused" box waits for any key, then the music
// (still queued) goes on and the menu runs again.
public class PauseNotifyTest {
    @Test
    public void pausedBox() {
        toMainMenu(true);
        Mid.canvas.hideNotify();
        Mid.canvas.showNotify();
        dialog();
        press(DOWN);
        closed();
        frames(5);
        assertTrue(GameCanvas.musicQueued[GameCanvas.menuMusic]);
        assertEquals(0, list().selectedRow);
    }
}
