package game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import z.playw.ibomber.Mid;

// Starts the real MIDlet in MicroEmulator's headless phone (records in memory) and drives it by key codes.
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    // rms: "memory" (tests) or "file" (records kept under user.home, as in the phone window)
    public static void start(String rms) {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "z.playw.ibomber.Mid"});
        waitFor("the canvas", 10000, () -> Mid.canvas != null && GameCanvas.running);
    }

    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void down(int keyCode) {
        Mid.canvas.keyPressed(keyCode);
        sleep(120);
    }

    public static void up(int keyCode) {
        Mid.canvas.keyReleased(keyCode);
        sleep(120);
    }

    public static void press(int keyCode) {
        down(keyCode);
        up(keyCode);
    }

    public static void waitScreen(int screenId) {
        waitFor("menu screen " + screenId, 15000, () -> GameCanvas.state == 2 && GameCanvas.screenId == screenId
                && !GameCanvas.loading);
    }

    public static void start() {
        start("memory");
    }

    // First start: intro, language list (English), sound question, title screen, main menu.
    public static void toMainMenu(boolean sound) {
        start();
        waitScreen(2);
        press(FIRE);
        waitScreen(3);
        if (!sound) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("title screen", 5000, () -> GameCanvas.state == 1 && !GameCanvas.loading);
        press('5');
        waitScreen(0);
    }

    // The menu list (GameCanvas.player is private).
    public static Player list() {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("player");
            f.setAccessible(true);
            return (Player) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // Moves the selection to the row, one key at a time, then selects it with fire.
    public static void choose(int row) {
        while (list().selectedRow != row) {
            int r = list().selectedRow;
            press(r < row ? DOWN : UP);
            waitFor("row " + row, 10000, () -> list().selectedRow != r);
        }
        press(FIRE);
    }

    public static Dialog dialog() {
        waitFor("a dialog", 15000, () -> GameCanvas.topDialog != null);
        return GameCanvas.topDialog;
    }

    public static void closed() {
        waitFor("the dialog closed", 10000, () -> GameCanvas.topDialog == null);
    }

    // Lets the game loop run n more frames.
    public static void frames(int n) {
        long t = GameCanvas.gameTime + 40 * n;
        waitFor(n + " frames", 15000, () -> GameCanvas.gameTime >= t);
    }

    // Play -> mission list with mission m open (no briefing) -> fire: the battle waits for '5'.
    public static void toMission(int m) {
        toMainMenu(false);
        GameCanvas.maxMission = m;
        startBattle();
    }

    // Main menu: Play, then the selected mission, briefings skipped, up to "press 5".
    public static void startBattle() {
        GameCanvas.briefingSeen = true;
        press(FIRE);
        waitScreen(8);
        press(FIRE);
        waitFor("the battle", 20000, () -> GameCanvas.state == 3 && GameCanvas.battleState == 0);
    }

    // Pauses (right soft key), runs the setup while the battle stands still, resumes (first row).
    public static void pause(Runnable setup) {
        press(RIGHT_SOFT);
        waitScreen(7);
        setup.run();
        press(FIRE);
        waitFor("the battle", 15000, () -> GameCanvas.state == 3 && GameCanvas.battleState == 1);
    }

    // The first live unit of the type (-1: any).
    public static Sprite unit(int type) {
        for (Sprite s : GameCanvas.sprites) {
            if (s != null && s.kind == 0 && s.alive && (type < 0 || s.owner == type)) {
                return s;
            }
        }
        return null;
    }

    // Puts the tank, repaired and with rockets, 100 px from u facing it and fires until u is destroyed.
    public static void kill(Sprite u) {
        pause(() -> {
            int x = u.getX(), y = u.getY(), d = y > 240 ? -100 : 100;
            GameCanvas.tank.setPositionAndHeading(x, y + d, d > 0 ? 90 : 270);
            GameCanvas.spawnPickup(x, y + d, 0);
            GameCanvas.spawnPickup(x, y + d, 3);
        });
        down(FIRE);
        waitFor("a kill", 20000, () -> !u.alive);
        up(FIRE);
    }

    // Holds fire until the tank has fired.
    public static void fire() {
        int n = GameCanvas.statTotals[1];
        down(FIRE);
        waitFor("a shot", 10000, () -> GameCanvas.statTotals[1] > n);
        up(FIRE);
    }

    // The ARGB pixels of (x, y, w, h) as the canvas paints the screen now.
    public static int[] pixels(int x, int y, int w, int h) {
        int[] p = new int[w * h];
        for (int[] c = {-1}; c[0] == -1;) {
            javax.microedition.lcdui.Image im = javax.microedition.lcdui.Image.createImage(176, 220);
            try {
                Mid.canvas.paint(im.getGraphics());
                im.getRGB(c, 0, 1, 0, 0, 1, 1);
                im.getRGB(p, 0, w, x, y, w, h);
            } catch (RuntimeException e) {
                // drawn while the game thread changed the sprites: paint again
            }
        }
        return p;
    }
}
