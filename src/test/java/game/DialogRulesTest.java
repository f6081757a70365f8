package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Rules of Dialog (Options > Reset data): a question answers 0 for the right soft key, 1 for 5/fire/left
// soft; up/down answer nothing; the message then closes on any of those keys; labels follow the hint bits.
public class DialogRulesTest {
    @Test
    public void answers() {
        toMainMenu(false);
        choose(1);
        waitScreen(1);
        int[] keys = {RIGHT_SOFT, '5', FIRE, LEFT_SOFT};
        for (int i = 0; i < 4; i++) {
            GameCanvas.maxMission = 5;
            choose(2);
            Dialog q = dialog();
            assertTrue(labels(q)); // 48: Yes / No
            press(UP);
            press('8');
            press(keys[i]);
            if (i == 0) {
                closed();
                frames(3);
                assertEquals(5, GameCanvas.maxMission);
            } else {
                waitFor("the message", 10000, () -> GameCanvas.topDialog != q && GameCanvas.topDialog != null);
                assertEquals(0, GameCanvas.maxMission);
                assertFalse(labels(GameCanvas.topDialog)); // 1: OK only
                press(DOWN);
                press(keys[i - 1]);
                closed();
            }
        }
        frames(3);
        assertEquals(1, GameCanvas.screenId); // no key went through to the menu
    }

    // whether a label is drawn at the right soft key
    static boolean labels(Dialog d) {
        Image img = Image.createImage(176, 220);
        d.draw(img.getGraphics());
        int[] px = new int[480];
        img.getRGB(px, 0, 40, 130, 208, 40, 12);
        return Arrays.stream(px).anyMatch(p -> (p & 0xffffff) == 0xffffff);
    }
}
