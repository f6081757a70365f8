/*
 * With sound on, checks that the menu tune's player exists and runs in the menus. In battle it
 * checks that the game tune's player runs and that the menu slot is empty. Reflection reads
 * Sound's player array and each player's sequencer field.
 */
package game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Test;

// With sound on, menu.mid plays in the menus and game.mid in battle.
public class MusicTest {
    // Sound's MMAPI players, and whether MicroEmulator's MIDI player really runs (its sequencer: none without a
    // synthesizer)
    static Player[] players() {
        return (Player[]) field(Sound.class, "players", null);
    }

    static boolean playing(Player player) {
        // A null sequencer counts as not playing, so the assertion fails rather than throwing.
        Sequencer sequencer = (Sequencer) field(player.getClass(), "sequencer", player);
        return sequencer != null && sequencer.isRunning();
    }

    /**
     * Owner is null for a static field; a reflection failure is rethrown unchecked so the test
     * fails.
     */
    static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void tunesPlayWhileSoundIsOn() {
        Phone.toMainMenu(true);
        Player[] players = players();
        Phone.waitFor("menu music", 10000, () -> players[GameCanvas.menuMusic] != null);
        assertTrue(playing(players[GameCanvas.menuMusic]));
        Phone.startBattle();
        Phone.press('5');
        Phone.waitFor("game music", 10000, () -> players[GameCanvas.gameMusic] != null);
        assertTrue(playing(players[GameCanvas.gameMusic]));
        assertNull(players[GameCanvas.menuMusic]);
    }
}
