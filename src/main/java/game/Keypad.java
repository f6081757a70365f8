package game;

import java.util.Vector;

// Turns key codes into the game's key chars and queues press (kind 0) and release (kind 1) events.
public final class Keypad {
    // soft keys, fire and arrows: codes -6 .. -1 give '\0', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006'
    private static final int[] specialCodes = {-6, -7, -5, -3, -4, -1, -2};
    // per key 0..9, *, #: its letters and, last, its own char
    private final String[] keys;
    private final Vector events = new Vector();
    public volatile boolean ready = false;
    public int kind = -100;

    public Keypad(String layout) {
        keys = GameCanvas.splitString(layout, '^');
    }

    private char toChar(int keyCode) {
        for (int i = 0; i < specialCodes.length; i++) {
            if (keyCode == specialCodes[i]) {
                return (char) i;
            }
        }
        int index = keyCode >= '0' && keyCode <= '9' ? keyCode - '0' : keyCode == '*' ? 10 : keyCode == '#' ? 11 : -1;
        if (index < 0) {
            return (char) 0xffff;
        }
        return keys[index].charAt(keys[index].length() - 1);
    }

    public void press(int keyCode) {
        queue(keyCode, 0);
    }

    public void release(int keyCode) {
        queue(keyCode, 1);
    }

    private synchronized void queue(int keyCode, int eventKind) {
        char key = toChar(keyCode);
        if (key != 0xffff) {
            events.addElement(new int[] {key, eventKind});
            ready = true;
        }
    }

    // Pops the oldest event; kind tells whether it was a press or a release.
    public synchronized char nextChar() {
        int[] event = (int[]) events.elementAt(0);
        events.removeElementAt(0);
        ready = !events.isEmpty();
        kind = event[1];
        return (char) event[0];
    }

    public synchronized void reset() {
        events.removeAllElements();
        ready = false;
    }
}
