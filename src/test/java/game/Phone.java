package game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import z.playw.ibomber.Mid;

// Starts the real MIDlet in MicroEmulator's headless phone (records in memory) and drives it by key codes.
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "z.playw.ibomber.Mid"});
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
}
