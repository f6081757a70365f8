package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import z.playw.ibomber.Mid;

// After the phone hid and showed the game, the "paused" box waits for any key, then the music
// goes on and the menu runs again; on "press 5" it counts no play time.
public class PauseNotifyTest {
    @Test
    public void pausedBox() {
        toMainMenu(true);
        Mid.canvas.hideNotify();
        Mid.canvas.showNotify();
        dialog();
        assertNull(MusicTest.players()[GameCanvas.menuMusic]);
        press(DOWN);
        closed();
        waitFor("the music again", 10000, () -> MusicTest.players()[GameCanvas.menuMusic] != null);
        assertTrue(MusicTest.playing(MusicTest.players()[GameCanvas.menuMusic]));
        assertEquals(0, list().selectedRow);
        startBattle();
        Mid.canvas.hideNotify();
        Mid.canvas.showNotify();
        dialog();
        press(DOWN);
        closed();
        assertEquals(0, GameCanvas.playTimeMs);
    }
}
