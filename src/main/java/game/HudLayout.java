package game;

// HUD positions and the sheet names of the battle units
public final class HudLayout {
    // ground-unit sheet per unit type (null: buildings and bombers use their own sheets)
    public static final String[] unitNames = {null, "turret", "etank", null};
    public static final String[] bomberNames = {"bomber"};
    public static final int[] ammoTextOffset = {-40, -56};
    public static final int[] scoreTextOffset = {4, -10};
    public static final int[] centerOffset = {-30, -30};
    // turret frame per 7.5 degrees of heading: 1..7 within each quadrant
    public static final int[] turretFrames = new int[48];

    static {
        for (int i = 0; i < 48; i++) {
            turretFrames[i] = 1 + (i % 12) * 7 / 12;
        }
    }
}
