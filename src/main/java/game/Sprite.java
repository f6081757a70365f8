/*
 * Updates and draws one battlefield object whose behaviour depends on kind. Each update reads the
 * player's tank, may spawn strikes, explosions, craters and puffs through GameCanvas, and adds to
 * its score and statistics. Position is kept in fixed point with 10 fraction bits. A shared static
 * ring records the tank's recent positions so units can aim strikes ahead of it. init must run
 * before setKindOwner, which reads spawnTime.
 */
package game;

import javax.microedition.lcdui.Graphics;

// Everything on the battlefield but the player's tank.
// kinds: 0 unit (owner = type), 1 pickup, 2 crater, 3 tank shot (owner = weapon mode), 4 puff, 5 explosion, 6 strike
public final class Sprite {
    public byte kind;
    public byte owner;
    public boolean alive;
    public boolean active; // radar blip
    public long spawnTime;
    private int x, y; // pixels << 10
    private int angle, health, targetX, targetY, travelled;
    private boolean chase;
    private long lastFire;

    // draw order of units by type, low first: building, turret, tank, bomber
    public static final byte[] priorities = {0, 1, 2, 3};
    // puff distance from the unit's centre by puff type (= unit type)
    public static final int[] offsets = {12, 9, 9, 0};
    // per unit type
    private static final int[] healths = {4, 3, 3, 2};
    private static final int[] scores = {50, 40, 60, 80};
    /**
     * Hit radius in px by unit type, used when a tank shot tests for a hit.
     */
    private static final int[] radii = {12, 8, 8, 10};
    // transform per quadrant of the facing
    private static final int[] transforms = {0, 2, 3, 1};
    // the tank's health was set to 0 in this mission (counted once)
    static boolean tankLost;
    // the tank's positions in the last 10 frames (ring of x, y), to aim strikes where it will be
    private static int[] trail = new int[20];
    /**
     * Index of the newest x in trail. It steps by 2, and the oldest pair sits right after it.
     */
    private static int trailAt;
    private static long trailTime;

    public void init(int x, int y, int angle) {
        // Shift into fixed point: x = 100 is stored as 102400, and getX reads it back as 100.
        this.x = x << 10;
        this.y = y << 10;
        this.angle = angle;
        alive = true;
        spawnTime = GameCanvas.gameTime;
    }

    public void setKindOwner(byte kind, byte owner) {
        this.kind = kind;
        this.owner = owner;
        if (kind == 0) {
            health = healths[owner];
            active = true;
            // The first shot waits a full delay after spawning, since fire compares against
            // lastFire.
            lastFire = spawnTime;
        }
    }

    // the point a unit drives to; chase: follow the player's tank
    public void setTarget(int tx, int ty, boolean chase) {
        targetX = tx;
        targetY = ty;
        this.chase = chase;
    }

    public int getX() {
        return x >> 10;
    }

    public int getY() {
        return y >> 10;
    }

    // angle (5 degree steps, counter-clockwise, y down) of the direction (dx, dy)
    static int angleTo(int dx, int dy) {
        // Tries every 5 degree step and keeps the one whose direction has the largest dot product
        // with (dx, dy). Sin is negated because screen y grows downward, and on ties the lower
        // angle is kept.
        int best = 0;
        int max = Integer.MIN_VALUE;
        for (int a = 0; a < 360; a += 5) {
            int dot = dx * Trig.cos(a) - dy * Trig.sin(a);
            if (dot > max) {
                max = dot;
                best = a;
            }
        }
        return best;
    }

    private void move(int speed) {
        x += speed * Trig.cos(angle);
        y -= speed * Trig.sin(angle);
    }

    private boolean near(int px, int py, int r) {
        int dx = getX() - px;
        int dy = getY() - py;
        return dx * dx + dy * dy <= r * r;
    }

    public void update() {
        if (!alive) {
            return;
        }
        Tank t = GameCanvas.tank;
        long now = GameCanvas.gameTime;
        // The first sprite updated in a frame records the tank's position for every sprite.
        if (now != trailTime) {
            // one entry per frame; after a gap (a new battle) all ten
            for (int i = now - trailTime > 40 ? 0 : 9; i < 10; i++) {
                trailAt = (trailAt + 2) % 20;
                trail[trailAt] = t.getPosX();
                trail[trailAt + 1] = t.getPosY();
            }
            trailTime = now;
        }
        long age = now - spawnTime;
        int dx = t.getPosX() - getX();
        int dy = t.getPosY() - getY();
        int d2 = dx * dx + dy * dy;
        switch (kind) {
        case 0:
            updateUnit(t, dx, dy, d2);
            break;
        case 1:
            // 144 = 12 squared: the tank picks it up within 12 px.
            if (d2 <= 144) {
                if (owner == 0) {
                    t.resetHealth();
                } else {
                    t.setWeaponMode(owner);
                }
                GameCanvas.statTotals[5]++;
                GameCanvas.countMedal(3);
                GameCanvas.score += 10;
                alive = false;
            }
            break;
        case 2:
            alive = age < 10000;
            break;
        case 3:
            updateShot();
            break;
        case 4:
            alive = age < 300;
            break;
        case 5:
            // Small explosions (owner 0) last 240 ms, large ones 400 ms.
            alive = age < (owner == 0 ? 240 : 400);
            break;
        case 6:
            if (age >= 1200) {
                alive = false;
                GameCanvas.spawnExplosion(getX(), getY(), (byte) 1);
                // The strike hits only within 16 px (256 = 16 squared); a miss counts toward medal
                // 6.
                if (d2 <= 256) {
                    t.setTargetHealth(t.health - 150);
                    // tankLost makes the loss count once per mission, since MissionList.load
                    // clears it.
                    if (t.health <= 150 && !tankLost) {
                        tankLost = true;
                        GameCanvas.statTotals[7]++;
                    }
                } else {
                    GameCanvas.countMedal(6);
                }
            }
            break;
        }
    }

    private void updateUnit(Tank t, int dx, int dy, int d2) {
        if (owner == 1) {
            angle = angleTo(dx, dy);
            // Turrets only turn and fire, within 110 px, at most every 2400 ms.
            if (d2 < 110 * 110) {
                fire(t, 2400);
            }
        } else if (owner == 2) {
            // Enemy tanks close in to 60 px and fire while chasing or within 130 px. Otherwise
            // they drive to their target point and stop within 1 px of it.
            if (chase || d2 < 130 * 130) {
                angle = angleTo(dx, dy);
                if (d2 > 60 * 60) {
                    move(1);
                }
                fire(t, 2800);
            } else if (!near(targetX, targetY, 1)) {
                angle = angleTo(targetX - getX(), targetY - getY());
                move(1);
            }
        } else if (owner == 3) {
            // chase stays set once the tank has come within 200 px.
            chase |= d2 < 200 * 200;
            if (chase) {
                // fly at the tank, bomb it when over it, fly on 120 px, turn back
                if (travelled > 0) {
                    // Counting down 2 per frame while moving 2 px per frame means it flies on 120
                    // px before it aims again.
                    travelled -= 2;
                } else {
                    angle = angleTo(dx, dy);
                    // 64 = 8 squared: it bombs within 8 px, and delay 0 lets it bomb on every
                    // pass.
                    if (d2 < 64) {
                        fire(t, 0);
                        travelled = 120;
                    }
                }
                move(2);
            }
        }
    }

    // a strike where the tank will be when it lands (30 frames), at most once per `delay` ms
    private void fire(Tank t, int delay) {
        if (GameCanvas.gameTime - lastFire >= delay) {
            // The slot after the newest pair holds the oldest of the ten positions, 9 frames back.
            int old = (trailAt + 2) % 20;
            lastFire = GameCanvas.gameTime;
            // Movement per frame times 30. If the tank moved 18 px right in 9 frames, it goes 2 px
            // per frame, so the strike lands 60 px ahead.
            GameCanvas.spawnStrike(t.getPosX() + (t.getPosX() - trail[old]) * 30 / 9,
                    t.getPosY() + (t.getPosY() - trail[old + 1]) * 30 / 9);
            GameCanvas.spawnPuff(getX(), getY(), angle, owner);
        }
    }

    private void updateShot() {
        move(6);
        travelled += 6;
        Sprite[] s = GameCanvas.sprites;
        for (int i = 0; i < s.length; i++) {
            // The first live unit whose hit radius holds the shot takes the hit, and the shot then
            // ends.
            if (s[i] != null && s[i].kind == 0 && s[i].alive && s[i].near(getX(), getY(), radii[s[i].owner])) {
                alive = false;
                GameCanvas.hits++;
                GameCanvas.statTotals[4]++;
                GameCanvas.countMedal(5);
                GameCanvas.spawnExplosion(getX(), getY(), (byte) 0);
                if (owner == 3) {
                    // rockets: 2 damage to every live unit within 24 px
                    for (int j = 0; j < s.length; j++) {
                        if (s[j] != null && s[j].kind == 0 && s[j].alive && s[j].near(getX(), getY(), 24)) {
                            s[j].damage(2);
                        }
                    }
                } else {
                    // Weapon mode 1 deals 2 damage; other modes that are not rockets deal 1.
                    s[i].damage(owner == 1 ? 2 : 1);
                }
                return;
            }
        }
        // Rockets reach 160 px and other shots 120 px, at 6 px per frame.
        if (travelled >= (owner == 3 ? 160 : 120)) {
            alive = false;
            GameCanvas.misses++;
        }
    }

    private void damage(int n) {
        health -= n;
        if (health <= 0) {
            // stays in the array as a wreck
            alive = false;
            active = false;
            GameCanvas.spawnExplosion(getX(), getY(), (byte) 1);
            GameCanvas.spawnCrater(getX(), getY(), (byte) 0);
            GameCanvas.kills++;
            GameCanvas.score += scores[owner];
            GameCanvas.statTotals[3]++;
            GameCanvas.countMedal(10);
            if (owner == 0) {
                GameCanvas.statTotals[6]++;
                GameCanvas.countMedal(4);
            } else if (owner == 2) {
                GameCanvas.countMedal(0);
            } else if (owner == 3) {
                GameCanvas.countMedal(9);
            }
        }
    }

    public void draw(Graphics g) {
        // Converts world position to screen position through the map's scroll offset.
        int sx = getX() - TileMap.getOffsetX();
        int sy = getY() - TileMap.getOffsetY();
        int age = (int) (GameCanvas.gameTime - spawnTime);
        switch (kind) {
        case 0:
            // 12 facings: frames 0..2 within a quadrant, turned by quadrant; frame 3 = wreck
            int f = (angle + 15) / 30 % 12;
            // Example: angle 100 gives f = 115 / 30 = 3, so frame 0 turned by transforms[1].
            // Angles 345 to 359 wrap to f = 0.
            if (owner == 0) {
                GameCanvas.buildingImages.drawFrame(g, alive ? 0 : 1, sx, sy, 0);
            } else {
                (owner == 3 ? GameCanvas.bomberImages[0] : GameCanvas.unitImages[owner]).drawFrame(g,
                        alive ? f % 3 : 3, sx, sy, transforms[f / 3]);
            }
            break;
        case 1:
            GameCanvas.powerUpImages.drawFrame(g, owner, sx, sy, 0);
            break;
        case 2:
            GameCanvas.fxImages.drawFrame(g, 10, sx, sy, 0);
            break;
        case 3:
            GameCanvas.fxImages.drawFrame(g, 11 + owner, sx, sy, 0);
            break;
        case 4:
            // One puff frame per 100 ms over its 300 ms life, so frames 0 to 2.
            GameCanvas.fxImages.drawFrame(g, age / 100, sx, sy, 0);
            break;
        case 5:
            // Small explosions run frames 3 to 5 at 80 ms each; large ones run frames 6 to 9 at
            // 100 ms each.
            GameCanvas.fxImages.drawFrame(g, owner == 0 ? 3 + age / 80 : 6 + age / 100, sx, sy, 0);
            break;
        case 6:
            // The crosshair blinks between frames 0 and 1 every 150 ms.
            GameCanvas.crosshairImages.drawFrame(g, age / 150 % 2, sx, sy, 0);
            break;
        }
    }
}
