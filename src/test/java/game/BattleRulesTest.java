package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

// Rules: misses at the end of range, heavy shells, rocket splash, strikes in range, map bounds and offsets;
// a kill by a shell whose slot before it is empty does not throw in the game loop;
// a full sprite array with gaps is closed up, each sprite once; tile offsets left of the map.
public class BattleRulesTest {
    static Tank t;

    // Fires (held) until n more units are destroyed; returns the hits it took.
    static int fireUntilKills(int n) {
        int h = GameCanvas.hits, k = GameCanvas.kills + n;
        Phone.down(Phone.FIRE);
        Phone.waitFor(n + " kills", 15000, () -> GameCanvas.kills == k);
        Phone.up(Phone.FIRE);
        return GameCanvas.hits - h;
    }

    static void corner(int x, int y, int h, int ox, int oy) {
        Phone.pause(() -> t.setPositionAndHeading(x + (x > 0 ? -20 : 20), y + (y > 0 ? -20 : 20), h));
        Phone.waitFor("the corner", 10000, () -> t.getPosX() == x && t.getPosY() == y
                && TileMap.offsetX == ox && TileMap.offsetY == oy);
    }

    @Test
    public void battleRules() {
        Phone.toMission(0);
        t = GameCanvas.tank;
        t.setPositionAndHeading(240, 300, 90);
        Phone.press('5');
        Phone.fire();
        Sprite shot = Arrays.stream(GameCanvas.sprites).filter(s -> s != null && s.kind == 3).findFirst().get();
        Phone.waitFor("a miss", 10000, () -> GameCanvas.misses == 1 && !shot.alive);
        long life = GameCanvas.gameTime - shot.spawnTime; // 120 px at 6 px a frame
        assertTrue(life >= 760 && life < 1000);
        assertEquals(0, GameCanvas.hits);
        Phone.pause(() -> {
            t.setPositionAndHeading(240, 300, 90);
            GameCanvas.spawnUnit(240, 200, (byte) 0, 0, 240, 200);
            GameCanvas.spawnPickup(240, 300, 1);
        });
        assertEquals(2, fireUntilKills(1)); // heavy shells: 2 damage
        Phone.pause(() -> {
            t.setPositionAndHeading(150, 300, 90);
            GameCanvas.spawnUnit(150, 200, (byte) 0, 0, 150, 200);
            GameCanvas.spawnUnit(165, 200, (byte) 0, 0, 165, 200);
            GameCanvas.spawnPickup(150, 300, 3);
        });
        assertEquals(2, fireUntilKills(2)); // rockets: 2 damage to both
        int missed = GameCanvas.medalStats[6][1];
        Phone.pause(() -> {
            t.setPositionAndHeading(240, 400, 90);
            GameCanvas.spawnStrike(240, 310); // where the tank is in 1.2 s
            GameCanvas.spawnStrike(300, 310);
        });
        Phone.waitFor("the strikes", 10000, () -> t.health == 850 && GameCanvas.medalStats[6][1] == missed + 1);
        corner(0, 0, 135, -88, -110);
        corner(479, 479, 315, 391, 369);
        Phone.pause(() -> t.setPositionAndHeading(76, 200, 270));
        Phone.waitFor("the view at x -12", 10000, () -> TileMap.offsetX == -12);
        Phone.frames(1);
        assertEquals(0, TileMap.getPixelOffsetX()); // tile -1, not -2 and 12 px
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Sprite[] s = GameCanvas.sprites;
        int k = GameCanvas.kills;
        Phone.pause(() -> {
            GameCanvas.spawnUnit(60, 60, (byte) 3, 0, 60, 60);
            s[148] = null; // the crater (kind 2) shifts the array up by one, the shell's slot gets this one
            s[149] = new Sprite();
            s[149].init(54, 60, 0);
            s[149].setKindOwner((byte) 3, (byte) 1);
            System.setOut(new PrintStream(log, true));
        });
        Phone.waitFor("the bomber destroyed", 10000, () -> GameCanvas.kills == k + 1);
        Phone.frames(2);
        System.setOut(out);
        assertFalse(log.toString(), log.toString().contains("Exception"));
        Phone.pause(() -> {
            for (int i = 0; i < 150; i++) {
                if (i % 40 == 5) {
                    s[i] = null;
                } else if (s[i] == null) {
                    s[i] = new Sprite();
                    s[i].init(240, 240, 0);
                    s[i].setKindOwner((byte) 1, (byte) 1);
                }
            }
            log.reset();
            System.setOut(new PrintStream(log, true));
        });
        Phone.frames(2);
        System.setOut(out);
        assertFalse(log.toString(), log.toString().contains("Exception"));
        assertEquals(Arrays.stream(s).filter(x -> x != null).count(),
                Arrays.stream(s).filter(x -> x != null).distinct().count());
    }
}
