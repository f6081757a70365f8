package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// The mission list opens on the last open mission; a later one shows the blocked picture over its
// own and cannot be started.
public class MissionListTest {
    @Test
    public void missions() {
        toMainMenu(false);
        GameCanvas.maxMission = 2;
        choose(0);
        waitScreen(8);
        Player p = list();
        assertEquals(2, p.selectedRow);
        press(DOWN);
        waitFor("locked", 10000, () -> p.selectedRow == 3 && !GameCanvas.hintLeft);
        int blocked = centre();
        press(FIRE);
        press('5');
        frames(5);
        assertTrue(GameCanvas.state == 2 && GameCanvas.screenId == 8);
        GameCanvas.maxMission = 3;
        waitFor("open", 10000, () -> GameCanvas.hintLeft);
        assertNotEquals(blocked, centre());
    }

    // the screen's pixel at the picture's centre
    static int centre() {
        Image img = Image.createImage(176, 220);
        frames(2);
        z.playw.ibomber.Mid.canvas.paint(img.getGraphics());
        int[] px = new int[1];
        img.getRGB(px, 0, 1, 88, 99, 1, 1);
        return px[0];
    }
}
