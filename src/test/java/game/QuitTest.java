package game;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import z.playw.ibomber.Mid;

// Exit on the main menu (right soft key), answered yes, ends the MIDlet.
public class QuitTest {
    @Test
    public void exitEndsTheMidlet() {
        Phone.toMainMenu(false);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.dialog();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to end", 10000, () -> !GameCanvas.running
                && MIDletBridge.getCurrentMIDlet() != Mid.instance);
        assertNotSame(Mid.instance, MIDletBridge.getCurrentMIDlet());
    }
}
