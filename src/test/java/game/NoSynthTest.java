package game;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

// On a machine whose MIDI synthesizer cannot open, the game goes on silently.
public class NoSynthTest {
    @Test
    public void gameGoesOnSilently() {
        SilentMixer.broken = true;
        Phone.toMainMenu(true);
        Phone.startBattle();
        Phone.press('5');
        long start = GameCanvas.gameTime;
        Phone.waitFor("the battle going on", 10000, () -> GameCanvas.battleState == 1 && GameCanvas.gameTime > start + 1000);
        assertFalse(MusicTest.playing(MusicTest.players()[GameCanvas.gameMusic]));
    }
}
