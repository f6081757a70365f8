/*
 * Holds the tile layers of one map in two copies. loadMap fills the pristine copy from a resource
 * and calls reset, which gives the working layers fresh copies for setTile to edit, so a later
 * reset restores the map as loaded. drawTileAt reads the working layers and cuts 12 x 12 cells
 * from tileset 0.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Tile layers of one mission map (12 x 12 pixel tiles)
public final class MapData {
    private byte[][] layers;
    private byte[][] pristine;
    private Image[] tilesets;
    private int cols, rows;

    public MapData(byte layerCount, byte tilesetCount) {
        layers = new byte[layerCount][];
        pristine = new byte[layerCount][];
        tilesets = new Image[tilesetCount];
    }

    // map `index` of the file: u8 count, per map u16 w, u16 h, then the layers (w*h bytes each)
    public void loadMap(String name, int index) {
        byte[] d = Resources.get().readBytes(name, false);
        // Skips the leading map count byte; sizes are big-endian u16, and every earlier map's
        // layers are stepped over whole.
        int p = 1;
        for (int m = 0; m <= index; m++) {
            cols = (d[p] & 0xff) << 8 | d[p + 1] & 0xff;
            rows = (d[p + 2] & 0xff) << 8 | d[p + 3] & 0xff;
            p += 4;
            for (int l = 0; l < layers.length; l++) {
                if (m == index) {
                    pristine[l] = new byte[cols * rows];
                    System.arraycopy(d, p, pristine[l], 0, cols * rows);
                }
                p += cols * rows;
            }
        }
        reset();
    }

    public void loadTileset(int slot, String name) {
        tilesets[slot] = Resources.image(name);
    }

    // undo setTile: the layers as loaded
    public void reset() {
        for (int l = 0; l < layers.length; l++) {
            layers[l] = new byte[pristine[l].length];
            System.arraycopy(pristine[l], 0, layers[l], 0, pristine[l].length);
        }
    }

    public int getWidth() {
        return cols * 12;
    }

    public int getHeight() {
        return rows * 12;
    }

    public int getTile(int layer, int col, int row) {
        // Row-major index. The byte is signed, so stored values above 127 come back negative.
        return layers[layer][row * cols + col];
    }

    public void setTile(int layer, int col, int row, int value) {
        layers[layer][row * cols + col] = (byte) value;
    }

    // tile 7 stands for the cells outside the map
    public void drawTileAt(Graphics g, int layer, int x, int y, int tileRow, int tileCol) {
        int t = 7;
        if (tileRow >= 0 && tileCol >= 0 && tileRow < rows && tileCol < cols) {
            t = getTile(layer, tileCol, tileRow);
        }
        // Tiles sit side by side in one row of the tileset, so tile t starts at x = t * 12.
        g.drawRegion(tilesets[0], t * 12, 0, 12, 12, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
