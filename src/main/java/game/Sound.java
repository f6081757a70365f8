/*
 * Plays MIDI tunes through MMAPI. load reads a tune's bytes, appends them, reallocates the player
 * array to the tune count and returns the list index as the id. play builds a player for an id on
 * first use and starts it, and clear closes and drops it so the next play rebuilds it.
 */
package game;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// MIDI music through MMAPI; a phone without a synthesizer stays silent.
public final class Sound {
    private static Sound instance;
    private static final Vector tunes = new Vector();
    private static Player[] players = new Player[0];

    public static Sound get() {
        if (instance == null) {
            instance = new Sound();
        }
        return instance;
    }

    // Reads the tune and returns its id.
    public static byte load(String name) {
        tunes.addElement(Resources.get().readBytes(name, false));
        players = new Player[tunes.size()];
        return (byte) (tunes.size() - 1);
    }

    public void play(int id, boolean loop) {
        try {
            if (players[id] == null) {
                byte[] tune = (byte[]) tunes.elementAt(id);
                players[id] = Manager.createPlayer(new ByteArrayInputStream(tune), "audio/midi");
                players[id].realize();
                players[id].prefetch();
            }
            // A loop count of -1 makes MMAPI repeat without end; 1 plays the tune once.
            players[id].setLoopCount(loop ? -1 : 1);
            players[id].start();
        } catch (Exception e) {
            // no synthesizer: play on silently
            clear(id);
        }
    }

    public static void releaseAll() {
        for (int i = 0; i < players.length; i++) {
            clear(i);
        }
    }

    // Stops the tune and frees its player.
    public static void clear(int id) {
        // Close failures are ignored; the slot is emptied either way.
        if (players[id] != null) {
            try {
                players[id].close();
            } catch (Exception e) {
            }
            players[id] = null;
        }
    }
}
