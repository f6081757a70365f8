/*
 * Turns the debug keys on and checks each one's effect in mission 0.
 */
package game;

import java.util.Arrays;

import org.junit.Test;

import z.playw.ibomber.Mid;

// With Mid.cheatsEnabled, '3' cycles the languages, '*' grants all medals, '0' completes the mission.
public class CheatTest {
    @Test
    public void cheatKeys() {
        Mid.cheatsEnabled = true;
        Phone.toMission(0);
        Phone.press('5');
        // String 4 in English, used to tell when the texts have been reloaded.
        String play = GameCanvas.strings[4];
        Phone.press('3');
        Phone.waitFor("French", 10000, () -> Mid.languageIndex == 1 && !GameCanvas.strings[4].equals(play));
        // Starting from French (1), four presses go through 2, 3 and 4 and wrap to 0 across the
        // five languages.
        for (int i = 0; i < 4; i++) {
            Phone.press('3');
        }
        Phone.waitFor("English again", 10000, () -> Mid.languageIndex == 0 && GameCanvas.strings[4].equals(play));
        Phone.press('*');
        Phone.waitFor("all medals", 10000, () -> Arrays.stream(GameCanvas.medalStats).allMatch(r -> r[0] == 1));
        Phone.press('0');
        Phone.waitFor("mission complete", 10000, () -> GameCanvas.battleState == 3);
    }
}
