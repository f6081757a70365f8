package game;

// The eight missions: tank start, units and pickups from map layer 1, objectives
public final class MissionList {
    // tank start per mission: x, y, heading (the map generator places the units around these)
    private static final short[][] starts = {{240, 438, 90}, {42, 438, 45}, {438, 438, 135}, {240, 246, 90},
            {42, 42, 315}, {438, 42, 225}, {42, 246, 0}, {240, 438, 90}};
    // objective unit types per mission
    private static final byte[][] goals = {{0}, {1}, {2}, {3}, {0, 2}, {1, 3}, {2, 1}, {0, 1, 2, 3}};
    public Entry[] entries;

    // the spawn calls fill GameCanvas.sprites (= sprites)
    public void load(int mission, Sprite[] sprites) {
        short[] s = starts[mission];
        GameCanvas.tank.setPositionAndHeading(s[0], s[1], s[2]);
        Sprite.tankLost = false;
        MapData map = GameCanvas.tileMap;
        for (int r = 0; r < map.getHeight() / 12; r++) {
            for (int c = 0; c < map.getWidth() / 12; c++) {
                // 1..4 power-up type 0..3, 11..14 unit type 0..3
                int v = map.getTile(1, c, r);
                int x = c * 12 + 6;
                int y = r * 12 + 6;
                if (v > 10) {
                    GameCanvas.spawnUnit(x, y, (byte) (v - 11), Sprite.angleTo(s[0] - x, s[1] - y), x, y);
                } else if (v > 0) {
                    GameCanvas.spawnPickup(x, y, v - 1);
                }
                map.setTile(1, c, r, 0);
            }
        }
        entries = new Entry[goals[mission].length];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Entry(goals[mission][i]);
        }
    }

    public boolean isComplete() {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isOpen()) {
                return false;
            }
        }
        return true;
    }

    // cheat: every objective done
    public void skip() {
        for (int i = 0; i < entries.length; i++) {
            entries[i].done = true;
        }
    }

    // one objective: destroy every unit of a type
    public static final class Entry {
        private int type;
        private boolean done;

        Entry(int type) {
            this.type = type;
        }

        // open while a live unit of the type is on the map
        public boolean isOpen() {
            Sprite[] s = GameCanvas.sprites;
            for (int i = 0; !done && i < s.length; i++) {
                if (s[i] != null && s[i].kind == 0 && s[i].alive && s[i].owner == type) {
                    return true;
                }
            }
            return false;
        }

        public String getTitle() {
            return GameCanvas.strings[60 + type];
        }
    }
}
