/*
 * Answers yes to the "more games" question and checks that the emulator reports the platform
 * request with the link and that the MIDlet ends.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import z.playw.ibomber.Mid;

// "More games" answered yes hands Mid.linkUrl to platformRequest and ends the MIDlet.
public class LinkTest {
    @Test
    public void moreGamesOpensTheLinkAndEnds() {
        Vector<String> shown = new Vector<>();
        // The emulator shows the platformRequest URL as a message; the listener keeps its text.
        Message.addListener((level, title, text, throwable) -> shown.add(text));
        Phone.toMainMenu(false);
        Phone.choose(3);
        Phone.dialog();
        Phone.press(Phone.FIRE);
        // Once the MIDlet ends, the emulator's current MIDlet is no longer this instance.
        Phone.waitFor("the MIDlet to end", 10000, () -> MIDletBridge.getCurrentMIDlet() != Mid.instance);
        Phone.waitFor("the link", 5000, () -> !shown.isEmpty());
        assertEquals("MIDlet requests that the device handle the following URL: http://localhost/more-games",
                shown.get(0));
        assertEquals(true, GameCanvas.exitRequested);
    }
}
