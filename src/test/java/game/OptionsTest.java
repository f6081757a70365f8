package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.Test;

import z.playw.ibomber.Mid;

// Options: sound No, each language (all its shown texts there), reset data Yes.
public class OptionsTest {
    static final String UNUSED = ",2,3,11,12,13,64,65,66,67,68,69,70,71,72,81,82,83,84,85,86,115,122,";

    @Test
    public void options() throws Exception {
        toMainMenu(true);
        choose(1);
        waitScreen(1);
        choose(0);
        waitScreen(3);
        choose(1);
        waitScreen(1);
        assertFalse(Mid.soundEnabled);
        HashSet<String> plays = new HashSet<>();
        for (int l = 0; l < 5; l++) {
            choose(1);
            waitScreen(2);
            choose(l);
            waitScreen(1);
            assertEquals(l, Mid.languageIndex);
            assertEquals(132, GameCanvas.strings.length);
            for (int i = 0; i < 132; i++) {
                assertEquals(l + ":" + i, UNUSED.contains("," + i + ","), GameCanvas.strings[i].isEmpty());
            }
            plays.add(GameCanvas.strings[4]);
        }
        assertEquals(5, plays.size());
        assertEquals(4, Mid.openRecord("settings").readInt());
        GameCanvas.hiScores[2][0] = 9;
        GameCanvas.maxMission = 3;
        GameCanvas.statTotals[2] = 4;
        GameCanvas.medalStats[1][0] = 1;
        choose(2);
        Dialog q = dialog();
        press(FIRE);
        waitFor("the message", 10000, () -> GameCanvas.topDialog != q && GameCanvas.topDialog != null);
        assertEquals(0, GameCanvas.hiScores[2][0] + GameCanvas.maxMission + GameCanvas.statTotals[2]
                + GameCanvas.medalStats[1][0]);
        press(FIRE);
        closed();
        waitScreen(1);
    }
}
