package game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Test;

// Issue 2, job 4: with sound on, menu.mid plays in the menus and game.mid in battle.
public class MusicTest {
    static Player[] players() throws Exception {
        Field field = Sound.class.getDeclaredField("players");
        field.setAccessible(true);
        return (Player[]) field.get(null);
    }

    // MicroEmulator's MIDI player: its sequencer runs (a player without a synthesizer has none)
    static boolean playing(Player player) throws Exception {
        Field field = player.getClass().getDeclaredField("sequencer");
        field.setAccessible(true);
        Sequencer sequencer = (Sequencer) field.get(player);
        return sequencer != null && sequencer.isRunning();
    }

    // Play -> first mission (briefing skipped) -> "press 5".
    static void startBattle() {
        GameCanvas.bonusUnlocked = true;
        Phone.press(Phone.FIRE);
        Phone.waitScreen(8);
        Phone.press(Phone.FIRE);
        Phone.waitFor("battle", 15000, () -> GameCanvas.state == 3 && GameCanvas.battleState == 0);
        Phone.press('5');
    }

    @Test
    public void tunesPlayWhileSoundIsOn() throws Exception {
        Phone.toMainMenu(true);
        Player[] players = players();
        Phone.waitFor("menu music", 10000, () -> players[GameCanvas.menuMusic] != null);
        assertTrue(playing(players[GameCanvas.menuMusic]));
        startBattle();
        Phone.waitFor("game music", 10000, () -> players[GameCanvas.gameMusic] != null);
        assertTrue(playing(players[GameCanvas.gameMusic]));
        assertNull(players[GameCanvas.menuMusic]);
    }
}
