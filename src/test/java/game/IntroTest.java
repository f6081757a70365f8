package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import z.playw.ibomber.Mid;

// The canvas fills the 176 x 220 screen, the intro plays, the first start asks for a language.
public class IntroTest {
    @Test
    public void introPlaysThenLanguageList() {
        Phone.start();
        assertEquals(176, Mid.canvas.getWidth());
        assertEquals(220, Mid.canvas.getHeight());
        Phone.waitFor("the rings", 6000, () -> GameCanvas.phase == 3);
        Phone.waitScreen(2);
        assertTrue(GameCanvas.phase >= 7);
        assertEquals(Mid.languageNames.length, GameCanvas.currentStringIds.length);
        assertEquals("STEEL RAID", GameCanvas.strings[0]);
    }
}
