package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Key codes reach the game as its key chars; a release ends a held action.
public class KeysTest {
    @Test
    public void keysReachTheGame() {
        Phone.start();
        Phone.waitScreen(2);
        // arrows and the digits 8 / 2 move the language selection
        Phone.press(Phone.DOWN);
        Phone.press('8');
        assertEquals(2, Phone.list().selectedRow);
        Phone.press(Phone.UP);
        Phone.press('2');
        assertEquals(0, Phone.list().selectedRow);
        // a held key is the most recent action until it is released
        Phone.down(Phone.LEFT);
        Phone.waitFor("held left", 5000, () -> GameCanvas.actionOrder[2] == 1);
        Phone.up(Phone.LEFT);
        Phone.waitFor("released left", 5000, () -> GameCanvas.actionOrder[2] == 0);
        // fire selects, the left soft key answers, 5 leaves the title screen, the right soft key asks to quit
        Phone.press(Phone.FIRE);
        Phone.waitScreen(3);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("title", 10000, () -> GameCanvas.state == 1 && !GameCanvas.loading);
        Phone.press('5');
        Phone.waitScreen(0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("quit question", 5000, () -> GameCanvas.topDialog != null);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("no", 5000, () -> GameCanvas.topDialog == null);
        assertEquals(0, GameCanvas.screenId);
    }

    @Test
    public void keypadMapsCodesToChars() {
        Keypad keypad = new Keypad("0^1^ABC2^DEF3^GHI4^JKL5^MNO6^PQRS7^TUV8^WXYZ9^*^#");
        int[] codes = {-6, -7, -5, -3, -4, -1, -2, '0', '5', '9', '*', '#', 99};
        String chars = "\0\u0001\u0002\u0003\u0004\u0005\u0006059*#";
        for (int i = 0; i < codes.length; i++) {
            keypad.press(codes[i]);
            keypad.release(codes[i]);
        }
        for (int i = 0; i < chars.length(); i++) {
            assertEquals(chars.charAt(i), keypad.nextChar());
            assertEquals(0, keypad.kind);
            assertEquals(chars.charAt(i), keypad.nextChar());
            assertEquals(1, keypad.kind);
        }
        // the unknown code 99 queued nothing
        assertEquals(false, keypad.ready);
        keypad.press('1');
        keypad.reset();
        assertEquals(false, keypad.ready);
    }
}
