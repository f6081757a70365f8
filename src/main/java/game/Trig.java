package game;

// Sine and cosine of whole degrees in fixed point, 1024 = 1.0.
public final class Trig {
    private static final int[] table = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            table[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
        }
    }

    public static int sin(int deg) {
        deg %= 360;
        return table[deg < 0 ? deg + 360 : deg];
    }

    public static int cos(int deg) {
        return sin(deg + 90);
    }
}
