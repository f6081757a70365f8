/*
 * Runs the player tank: each update reads the shared GameCanvas.actionOrder flags to retarget the
 * heading, change gear and fire, then moves the fixed-point position along the heading, eases the
 * heading toward its target, refreshes the reload flag and walks displayed health toward its
 * target. Position, speed, heading and weapon state live here, while shots, stats, sprites, images
 * and game time are GameCanvas statics. draw renders hull and turret relative to the TileMap
 * scroll offset, then the HUD with radar blips, ammo, score and health bar. reset reads the tile
 * map size, so GameCanvas.tileMap must exist before a Tank is built.
 */
package game;

import javax.microedition.lcdui.Graphics;

// positions are fixed point with 10 fractional bits
final public class Tank {
    private int posX; // pixel x << 10
    private int posY;
    /**
     * Upper clamp for posX in the same fixed-point scale; with maxY it is set only in reset.
     */
    private int maxX;
    private int maxY;
    private int heading; // 0-359 degrees
    private int targetHeading;
    /**
     * +1 or -1 (0 after reset), set by computeTurnDirection; applyTurn keeps moving this way while
     * turnStep decays.
     */
    private int turnDir;
    private int turnRemaining; // degrees until turn complete
    /**
     * Degrees applyTurn moves per frame, ramped between 0 and 5.
     */
    private int turnStep;

    private int gear; // 0..2
    /**
     * Same 1024-per-pixel scale: 1024 moves one pixel per frame along the heading; integrate eases
     * it toward maxSpeed by 128 per frame.
     */
    public int speed; // 0..4096
    private int maxSpeed; // value for current gear
    private boolean reloaded;
    /**
     * GameCanvas.gameTime of the last shot, 0 after reset.
     */
    private long lastShotTime;

    private byte weaponMode; // 0: standard, other modes have a limited number of shots
    /**
     * Shots left in a non-zero mode; fire falls back to mode 0 when it reaches 0.
     */
    private int shotCounter;

    public int health;
    /**
     * Value health walks toward, 5 per frame; a target below health also selects the hit frames in
     * draw.
     */
    private int targetHealth;

    /**
     * Per-gear maxSpeed, i.e. 1, 3 and 4 pixels per frame; the gaps are multiples of 128, so
     * integrate's 128 steps land exactly on them.
     */
    public static final int[] gearSpeeds = new int[] { 1024, 3072, 4096 };
    // shots granted when switching to a weapon mode
    public static final int[] weaponShots = new int[] { 0, 10, 3, 10 };

    public Tank() {
        reset();
    }

    public final void setPositionAndHeading(int x, int y, int angleDeg) {
        this.posX = x << 10;
        this.posY = y << 10;
        this.heading = this.targetHeading = angleDeg;
    }

    // get position in pixel coordinates
    public final int getPosX() {
        return posX >> 10;
    }

    public final int getPosY() {
        return posY >> 10;
    }

    public final void reset() {
        setPositionAndHeading(0, 0, 0);
        // width * 1024 - 1 is the largest fixed-point value whose pixel part is width - 1.
        maxX = GameCanvas.tileMap.getWidth() * 1024 - 1;
        maxY = GameCanvas.tileMap.getHeight() * 1024 - 1;

        lastShotTime = 0;
        weaponMode = 0;
        shotCounter = 0;

        gear = 1;
        speed = maxSpeed = gearSpeeds[gear];
        // Starts true so the first frame can fire before updateReloaded compares gameTime against
        // lastShotTime 0.
        reloaded = true;

        health = targetHealth = 1000;
        turnStep = 0;
        turnRemaining = 0;
        turnDir = 0;
    }

    /**
     * Input runs first, so fire sees the reload flag from the previous frame; integrate then moves
     * along the heading from before this frame's turn.
     */
    public final void update() {
        handleInput();
        advance();
        updateReloaded();
        updateHealth();
    }

    public final void setWeaponMode(byte mode) {
        weaponMode = mode;
        // Mode 0 leaves shotCounter as it was; the count is only shown and spent in other modes.
        if (weaponMode != 0) {
            // Mode must index weaponShots, 0..3.
            shotCounter = weaponShots[weaponMode];
        }
    }

    public final void resetHealth() {
        health = targetHealth = 1000;
    }

    public final void setTargetHealth(int targetHealth) {
        // Clamped to 0..1000, e.g. -30 becomes 0 and 1200 becomes 1000.
        this.targetHealth = Math.max(0, Math.min(1000, targetHealth));
    }

    // move the displayed health towards the target by 5 per frame
    private final void updateHealth() {
        if (health > targetHealth) {
            health = Math.max(targetHealth, health - 5);
        } else if (health < targetHealth) {
            health = Math.min(targetHealth, health + 5);
        }
    }

    private void updateReloaded() {
        // Reloaded once 500 gameTime units have passed since lastShotTime.
        reloaded = (GameCanvas.gameTime - lastShotTime) >= 500;
    }

    private void fire() {
        if (!reloaded) {
            return;
        }

        GameCanvas.statTotals[1]++;

        GameCanvas.countMedal(2);

        GameCanvas.spawnShot(getPosX(), getPosY(), heading, weaponMode);
        // Two extra shots 45 degrees either side, wrapped: heading 10 gives 55 and (10 + 315) %
        // 360 = 325.
        if (weaponMode == 2) // three-way shot
        {
            GameCanvas.spawnShot(getPosX(), getPosY(), (heading + 45) % 360,
                    weaponMode);
            GameCanvas.spawnShot(getPosX(), getPosY(),
                    (heading + 360 - 45) % 360, weaponMode);
        }

        // A three-way volley costs one shot; reaching 0 returns to mode 0.
        if (weaponMode != 0) {
            shotCounter--;
            if (shotCounter <= 0) {
                setWeaponMode((byte) 0);
            }
        }

        // Restarts the reload wait; updateReloaded clears reloaded later in this same update.
        lastShotTime = GameCanvas.gameTime;
    }

    private void advance() {
        integrate();
        applyTurn();
    }
    
    // set turnDir, turnRemaining for interpolating between angles.
    // turnDir = 1 turns towards increasing angles, -1 towards decreasing ones;
    // the shorter way round is taken
    private final void computeTurnDirection()
    {
        // Example: heading 3, target 358: target is larger, the direct gap 355 beats the wrap gap
        // 5, so turnRemaining is 5 and turnDir -1, crossing 0. A gap of exactly 180 takes the
        // direct way.
        if (Math.max(targetHeading, heading) == targetHeading)
        {
            // target at a larger angle
            if ((targetHeading - heading) > (360 - (targetHeading - heading)))
            {
                turnRemaining = 360 - (targetHeading - heading);
                turnDir = -1;
            }
            else
            {
                turnRemaining = targetHeading - heading;
                turnDir = 1;
            }
        }
        else
        {
            // target at a smaller angle
            if ((heading - targetHeading) > (360 - (heading - targetHeading)))
            {
                turnRemaining = 360 - (heading - targetHeading);
                turnDir = 1;
            }
            else
            {
                turnRemaining = heading - targetHeading;
                turnDir = -1;
            }
        }
    }

    // turn towards the target heading; the step per frame ramps up to 5
    // degrees while turning and back down once the target is reached
    private void applyTurn() {
        // Held turn input retargets 5 degrees ahead every frame, so the per-frame turn grows 0, 1,
        // 2, 3, 4, 5 and then holds 5; the first frame's step of 0 leaves heading unchanged.
        if (turnRemaining > turnStep) {
            heading = (heading + turnDir * turnStep + 360) % 360;
            turnRemaining -= turnStep;
            turnStep = Math.min(turnStep + 1, 5);
        } else if (turnRemaining > 0) {
            // The last partial step lands exactly on the target.
            heading = (heading + turnDir * turnRemaining + 360) % 360;
            turnRemaining = 0;
            turnStep = Math.min(turnStep + 1, 5);
        } else // coast/slow to a stop if reached target
        {
            // Past the target heading still drifts in turnDir by the decaying step, e.g. 5, 4, 3,
            // 2, 1 for 15 more degrees; adding 360 keeps the value positive before %.
            heading = (heading + turnDir * turnStep + 360) % 360;
            turnStep = Math.max(turnStep - 1, 0);
        }
    }

    /**
     * speed * cos >> 10 scales speed by the -1..1 value, e.g. speed 3072 at heading 0 adds 3072,
     * three pixels; y is subtracted since screen y grows downward, and both axes are clamped to
     * 0..max.
     */
    private void integrate() {
        // cos/sin return values -1024..1024, we want speed*{-1..1}
        posX = Math.min(Math.max(posX + ((speed * Trig.cos(heading)) >> 10), 0), maxX);
        posY = Math.min(Math.max(posY - ((speed * Trig.sin(heading)) >> 10), 0), maxY);
        // Eases toward the gear's speed, e.g. gear 1 to 2 takes 8 frames from 3072 to 4096.
        if (speed > maxSpeed) {
            speed -= 32 << 2;
        } else if (speed < maxSpeed) {
            speed += 32 << 2;
        }
    }

    /**
     * gear must index gearSpeeds, 0..2.
     */
    private void setGear(int gear) {
        this.gear = gear;
        maxSpeed = gearSpeeds[this.gear];
    }

    // change gear, set target angle depending on turn input, fire
    private void handleInput() {
        // degree change per frame
        int degPerFrame = 5;

        // actionOrder[3] wins over [2]; turn flags stay set, so holding keeps turning.
        if (GameCanvas.actionOrder[3] == 1) {
            targetHeading = (heading + 360 - degPerFrame) % 360;
            computeTurnDirection();
        } else if (GameCanvas.actionOrder[2] == 1) {
            targetHeading = (heading + 360 + degPerFrame) % 360;
            computeTurnDirection();
        }

        if (GameCanvas.actionOrder[0] == 1) {
            // Gear flags are cleared once used, so each press changes gear by one, clamped to
            // 0..2.
            setGear(Math.min(gearSpeeds.length - 1, gear + 1));
            GameCanvas.actionOrder[0] = 0;
        } else if (GameCanvas.actionOrder[1] == 1) {
            setGear(Math.max(0, gear - 1));
            GameCanvas.actionOrder[1] = 0;
        }

        // The fire flag stays set, so holding it fires whenever reloaded.
        if (GameCanvas.actionOrder[4] == 1) {
            fire();
        }
    }

    // integer square root, one result bit per step
    private static long isqrt(long x) {
        // Decides bits 15 down to 0, giving floor(sqrt(x)) up to 65535 for x below 2^32; trial is
        // (2 * root + bit) * bit since bit is 1 << shift. E.g. x = 9: bit 2 gives trial 4, root 2,
        // x 5; bit 1 gives trial 5, root 3.
        long root = 0, bit = 32768;
        int shift = 15;

        do {
            long trial = ((root << 1) + bit) << shift;
            shift--;
            if (x >= trial) {
                root += bit;
                x -= trial;
            }
        } while ((bit >>= 1) > 0);

        return root;
    }

    private static void drawBlip(Graphics g, int px, int py, int range, int size) {
        // Blips beyond range are pulled to its edge; dist is at least range here, so the divisor
        // is positive. E.g. (42, 0) with range 21 becomes (21, 0).
        if ((px * px) + (py * py) > (range * range)) {
            int dist = (int) isqrt((px * px) + (py * py));
            px = (px * range) / dist;
            py = (py * range) / dist;
        }

        // Radar centre is (176, 220) moved by HudLayout.centerOffset.
        int x = 176 + HudLayout.centerOffset[0] + px;
        int y = 220 + HudLayout.centerOffset[1] + py;
        g.fillRect(x - size / 2, y - size / 2, size, size);
    }

    private void drawTargets(Graphics g) {
        int radarRange = 21;
        int radarSize = 2; // double if blinking
        int blinkPeriod = 2;
        // The blink phase flips every 320 gameTime units, switching blips between 2 and 4 pixels.
        int time = (int) (GameCanvas.gameTime / (blinkPeriod * 160));

        g.setColor(0xff0000);

        for (int i = 0; i < 150; i++) {
            if (GameCanvas.sprites[i] != null && GameCanvas.sprites[i].active) {
                // Pixel distances are divided by 12 before plotting, so range 21 covers 252
                // pixels.
                drawBlip(g, (GameCanvas.sprites[i].getX() - getPosX()) / 12, (GameCanvas.sprites[i].getY() - getPosY()) / 12, radarRange, radarSize + radarSize
                        * (time % 2));
            }
        }
    }

    // zero-pad a number to the given count of digits, e.g. 0000069
    public static String padNumber(int number, int digits) {
        // x becomes 10^(digits-1) and each pass emits one quotient digit: padNumber(69, 7) gives
        // 0000069. Wider numbers keep all digits: padNumber(123, 2) emits 12 then 3.
        int x = 1;
        for (int d = 1; d < digits; d++) {
            x *= 10;
        }

        String output = "";
        while (x > 1) {
            output += "" + number / x;
            number %= x;
            x /= 10;
        }
        output += "" + number;

        return output;
    }

    public final void draw(Graphics g) {
        int x = getPosX() - TileMap.getOffsetX();
        int y = getPosY() - TileMap.getOffsetY();

        int transform = 0;
        int hitFrame = 0;

        // heading * 10 / 75 makes 7.5-degree buckets, 0..47 for heading 0..359.
        int turretFrame = HudLayout.turretFrames[(heading * 10) / 75];
        // Health still falling toward a lower target selects frames offset by 8.
        if (targetHealth < health) {
            hitFrame = 8;
        }

        GameCanvas.tankImages.drawFrame(g, hitFrame, x, y, 0);
        GameCanvas.tankImages.drawFrame(g, hitFrame, x, y, 2);
        GameCanvas.tankImages.drawFrame(g, hitFrame, x, y, 1);
        GameCanvas.tankImages.drawFrame(g, hitFrame, x, y, 3);

        // offset the turret along the heading
        int r = GameCanvas.tankImages.getFrameHeight(hitFrame);
        // The turret sits one frame height from the hull along the heading, with y negated as in
        // integrate.
        int facingX = (r * Trig.cos(heading)) >> 10; // make up for fixed-point
                                                     // storage
        int facingY = (r * -Trig.sin(heading)) >> 10;

        // Turret image transform chosen by 90-degree quadrant of the heading.
        if (heading < 90) {
            transform = 0;
        } else if (heading >= 90 && heading < 180) {
            transform = 2;
        } else if (heading >= 180 && heading < 270) {
            transform = 3;
        } else if (heading >= 270 && heading < 360) {
            transform = 1;
        }

        GameCanvas.tankImages.drawFrame(g, hitFrame + turretFrame, x + facingX, y
                + facingY, transform);

        drawHud(g);
    }

    private final void drawHud(Graphics g) {
        GameCanvas.hudImages.drawFrame(g, 0, 0, 220, 0);
        GameCanvas.hudImages.drawFrame(g, 1, 176, 220, 0);

        // gear indicator
        GameCanvas.hudImages.drawFrame(g, 3 + gear, 0, 220, 0);

        // radar blips
        drawTargets(g);

        // Shown instead of a count in mode 0.
        String str = "()";
        int xx = 176 + HudLayout.ammoTextOffset[0];
        int yy = 220 + HudLayout.ammoTextOffset[1];

        GameCanvas.hudImages.drawFrame(g, 6 + weaponMode, 176, 220, 0);

        if (weaponMode != 0) {
            str = padNumber(shotCounter, 2);
        }
        GameCanvas.fonts[GameCanvas.fontDigits].drawText(g, str, xx, yy, Graphics.TOP | Graphics.LEFT);

        // Score is shown times 1000 in seven digits: score 12 gives 0012000.
        str = padNumber(GameCanvas.score * 1000, 7);
        xx = HudLayout.scoreTextOffset[0];
        yy = 220 + HudLayout.scoreTextOffset[1];
        GameCanvas.fonts[GameCanvas.fontDigits].drawText(g, str, xx, yy, Graphics.TOP | Graphics.LEFT);

        // health bar
        int fullHealth = 1000; // 1000 means full width drawn
        // Integer percent 0..100 scales the clip width, e.g. health 500 shows half of the bar
        // frame.
        int healthPercent = health * 100 / fullHealth;

        g.setClip(30, 0, GameCanvas.hudImages.getFrameWidth(2) * healthPercent / 100, 220);
        GameCanvas.hudImages.drawFrame(g, 2, 0, 220, 0);
        // Restores the full 176x220 clip for later drawing.
        g.setClip(0, 0, 176, 220);
    }
}
