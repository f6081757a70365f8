package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import z.playw.ibomber.Mid;

// First start: the chosen language's texts are loaded and kept, then the sound question (No),
// then the title screen, which opens the main menu by itself after 5 s.
public class LanguageTest {
    @Test
    public void firstStart() throws Exception {
        start();
        waitScreen(2);
        assertArrayEquals(Mid.languageIds, GameCanvas.currentStringIds);
        String play = GameCanvas.strings[4];
        choose(3);
        waitScreen(3);
        assertEquals(3, Mid.languageIndex);
        assertEquals(3, Mid.openRecord("settings").readInt());
        assertNotEquals(play, GameCanvas.strings[4]);
        choose(1);
        waitFor("title", 15000, () -> GameCanvas.state == 1 && !GameCanvas.loading);
        assertFalse(Mid.soundEnabled);
        long t = System.currentTimeMillis();
        waitScreen(0);
        assertTrue(System.currentTimeMillis() - t > 4500);
    }
}
