/*
 * Scrolls the tile map under a 176x220 view using a ring-buffered image of tiles slightly larger
 * than the view. render builds and fills the buffer; follow centres the pixel offset on the tank
 * and, when the offset crosses tile boundaries, moves the ring origin (tileRow, tileCol) and
 * redraws only the rows or columns that came into view. drawWrapped then paints the buffer in four
 * parts so the ring origin lands at the top-left. Most state is static and shared, while scroll
 * bookkeeping sits on the instance; follow relies on the buffer, bounds and anchors that render
 * sets up.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class TileMap {
    // space subtracted from the view height
    public static int margin = 0;

    // makes the next scroll pass redraw every tile
    public static boolean needsRedraw = false;

    public static Image buffer;
    public static Graphics bufferGraphics;

    /**
     * Buffer size in tiles, at least one more than the view needs on each axis.
     */
    public static int bufferCols, bufferRows;

    // ring buffer position of the top row / left column
    private static int tileRow;
    private static int tileCol;

    // offset bounds: the map extended by half a view on each side
    private static int boundMinX = 0;
    private static int boundMinY = 0;
    private static int boundMaxX = 0;
    private static int boundMaxY = 0;

    /**
     * Map tile under the offset when the buffer was last filled or scrolled; scroll measures
     * deltas from these.
     */
    public static int lastTileX;
    public static int lastTileY;

    /**
     * Pixel position of the view's top-left in map space, clamped by clampOffset.
     */
    public static int offsetX;
    public static int offsetY;

    public static int viewWidth;
    public static int viewHeight;

    private static int halfWidth;
    private static int halfHeight;
    private static int anchorX;
    private static int anchorY;

    /**
     * New ring origin computed by scroll; scrollUp and scrollLeft start writing there.
     */
    public int bufferRow;
    public int bufferCol;

    /**
     * Ring origin before the last vertical move; scrollDown starts writing the entering rows here,
     * as scrollRight does with prevTileCol.
     */
    public static int prevTileRow;
    public int prevTileCol;

    /**
     * Tile deltas since the last scroll: [0] columns, [1] rows.
     */
    public byte scrollDelta[] = new byte[2];

    /**
     * Leaves the colour yellow on g for later drawing.
     */
    public final void drawMap(Graphics g, int x, int y) {
        drawWrapped(g, x, y);

        g.setColor(0xffff00); // yellow
    }

    public final void render() {
        if (TileMap.buffer == null) {
            // Created once; later calls reuse it.
            TileMap.createBuffer(176, 220, (byte) 12,
                    (byte) 12);
        }
        // Centres on (0, 0), clamped, then refills every tile.
        TileMap.setViewport(0, 0, 176, 220);

        TileMap.drawAllTiles();
    }

    public final void follow() {
        // keep centered on tank
        TileMap.centerOn(GameCanvas.tank.getPosX(), GameCanvas.tank.getPosY());
        // The offset moves first so scroll sees the new tile position.
        this.scroll();
    }

    private final static void setViewport(int x, int y, int w, int h) {
        viewWidth = w;
        viewHeight = h;
        // Half sizes must be set before setBounds, which widens the bounds by them.
        halfHeight = viewHeight >> 1;
        halfWidth = viewWidth >> 1;

        anchorY = halfHeight;
        anchorX = halfWidth;

        // Bounds are map pixels 0..width-1 widened by half a view; with a 176-wide view offsetX
        // stays in -88..width-89, so any map point from 0 to width-1 can sit at the view centre.
        setBounds(0, 0, GameCanvas.tileMap.getWidth() - 1,
                GameCanvas.tileMap.getHeight() - 1);
        centerOn(x, y);
        lastTileX = getTileX();
        lastTileY = getTileY();
    }

    private final static void setBounds(int minX, int minY, int maxX, int maxY) {
        boundMinX = minX - halfWidth;
        boundMinY = minY - halfHeight;
        boundMaxX = maxX + halfWidth;
        boundMaxY = maxY + halfHeight;
    }

    private final static void centerOn(int x, int y) {
        clampOffset(x - anchorX, y - anchorY);
    }

    private static void clampOffset(int x, int y) {
        // Lower bound applied first; the upper bound wins if they cross.
        offsetX = Math.min(Math.max(x, boundMinX), boundMaxX - viewWidth);
        offsetY = Math.min(Math.max(y, boundMinY), boundMaxY - viewHeight);
    }

    public final static int getOffsetX() {
        return offsetX;
    }

    public final static int getOffsetY() {
        return offsetY;
    }

    public final static int getFreeHeight() {
        return (viewHeight - margin);
    }

    private static int getTileX() {
        int xx = 0;
        // Division truncates towards zero, so -5 / 12 gives 0; subtracting 1 gives -1 (-12 / 12 is
        // already -1).
        if (getOffsetX() % 12 < 0) {
            xx = 1; // round down if negative
        }
        return getOffsetX() / 12 - xx;
    }

    private static int getTileY() {
        int yy = 0;
        if (getOffsetY() % 12 < 0) {
            yy = 1;
        }
        return getOffsetY() / 12 - yy;
    }

    public static int getPixelOffsetX() {
        // Pixel shift inside the tile, 0..11 while lastTileX matches the offset.
        return getOffsetX() - (lastTileX * 12);
    }

    public static int getPixelOffsetY() {
        return getOffsetY() - (lastTileY * 12);
    }


    private final static void drawTile(Graphics g, int bufferRow, int bufferCol,
            int tileRow, int tileCol) {
        // Clip reset to the whole buffer so an earlier clip cannot cut the tile.
        g.setClip(0, 0, TileMap.buffer.getWidth(), TileMap.buffer.getHeight());

        // Parameters shadow the static ring fields: tileRow/tileCol are map tile coordinates here,
        // bufferRow/bufferCol the buffer cell.
        GameCanvas.tileMap.drawTileAt(g, 0, bufferCol * 12, bufferRow * 12, tileRow,
                tileCol);
    }

    private final static void createBuffer(int w, int h, byte tileWidth, byte tileHeight) {
        // One extra tile, or two when the size isn't a multiple, so a view shifted by part of a
        // tile is covered: 176 gives 14 + 2 = 16 columns, 220 gives 18 + 2 = 20 rows, a 192x240
        // image.
        bufferCols = (w / tileWidth + ((w % tileWidth == 0) ? 1 : 2));
        bufferRows = (h / tileHeight + ((h % tileHeight == 0) ? 1 : 2));
        buffer = Image.createImage(bufferCols * tileWidth, bufferRows * tileHeight);
        bufferGraphics = buffer.getGraphics();
    }

    private final static void drawAllTiles() {
        // Restarts the ring with buffer cell (0, 0) holding the view's top-left tile.
        tileRow = 0;
        tileCol = 0;

        // source tile
        int yy = getTileY();
        int xx = getTileX();

        for (int y = yy, row = 0; row < bufferRows; y++, row++) {
            for (int x = xx, col = 0; col < bufferCols; x++, col++) {
                drawTile(TileMap.bufferGraphics, row, col, y, x);
            }
        }
    }

    // bit mask of scroll directions: 1 left, 2 right, 4 up, 8 down
    private int computeScrollDirection() {
        int scrollDir = 0;
        // Deltas are stored as bytes below, holding -128..127.
        int xx = getTileX();
        int yy = getTileY();

        // columns
        scrollDelta[0] = (byte) (xx - lastTileX);
        // rows
        scrollDelta[1] = (byte) (yy - lastTileY);

        switch (scrollDelta[0]) {
        case 0:
            break;
        default: {
            scrollDir |= (scrollDelta[0] > 0) ? 2 : 1;
            break;
        }
        }

        switch (scrollDelta[1]) {
        case 0:
            break;
        default: {
            scrollDir |= (scrollDelta[1] > 0) ? 8 : 4;
            break;
        }

        }

        // A forced pass draws every tile again where the view is; nothing is left to scroll.
        if (needsRedraw) {
            // drawAllTiles also zeroes the ring origin.
            drawAllTiles();
            lastTileX = xx;
            lastTileY = yy;
            scrollDir = 0;
            needsRedraw = false;
        }

        return scrollDir;
    }

    private void scroll() {
        int scrollDir = computeScrollDirection();

        if (scrollDir == 0) {
            return;
        }

        // ---------- advance the ring buffer's top row / left column
        if (scrollDelta[1] != 0) {
            // Both origins move before any tiles are drawn, so the redrawn rows and columns use
            // the new alignment. E.g. 20 rows, tileRow 18, delta +3 gives 21 % 20 = 1; tileRow 1,
            // delta -3 gives -2 + 20 = 18.
            if (scrollDelta[1] > 0) {
                bufferRow = (tileRow + scrollDelta[1]) % bufferRows;
            } else {
                bufferRow = tileRow + scrollDelta[1];
                if (bufferRow < 0) {
                    bufferRow = bufferRow + bufferRows;
                }
            }

            // The rows leaving at the top are reused for those entering at the bottom, so
            // scrollDown starts here.
            prevTileRow = tileRow;
            tileRow = bufferRow;
        }

        if (scrollDelta[0] != 0) {
            if (scrollDelta[0] > 0) {
                bufferCol = (tileCol + scrollDelta[0]) % bufferCols;
            } else {
                bufferCol = tileCol + scrollDelta[0];
                if (bufferCol < 0) {
                    bufferCol = bufferCol + bufferCols;
                }
            }

            prevTileCol = tileCol;
            tileCol = bufferCol;
        }

        // ----------- update buffer with new tiles

        if (scrollDelta[1] != 0) {
            if (scrollDelta[1] > 0) {
                scrollDown(scrollDelta[1]);
            } else {
                scrollUp(scrollDelta[1]);
            }

            // The next frame measures its delta from this tile.
            lastTileY = getTileY();
        }

        if (scrollDelta[0] != 0) {
            if (scrollDelta[0] > 0) {
                scrollRight(scrollDelta[0]);
            } else {
                scrollLeft(scrollDelta[0]);
            }

            lastTileX = getTileX();
        }
    }

    private final void scrollLeft(byte dx) {
        int yy = getTileY();
        int xx = getTileX();
        int col = bufferCol;

        // Writes the |dx| new left columns from the new origin, each down every buffer row
        // starting at tileRow.
        for (int mapCol = xx, colCount = 0; colCount < Math.abs(dx); mapCol++, colCount++) {
            for (int mapRow = yy, row = tileRow, rowCount = 0; rowCount < bufferRows; mapRow++, row = (row + 1)
                    % bufferRows, rowCount++) {
                drawTile(TileMap.bufferGraphics, row, col, mapRow,
                        mapCol);
            }

            col = (col + 1) % bufferCols;
        }
    }

    // redraw only the columns that scrolled in on the right
    private final void scrollRight(byte dx) {
        int yy = getTileY();
        int xx = getTileX();
        // Entering columns are the last dx of the window, map column xx + bufferCols - dx onward,
        // and their ring cells start at the old origin. E.g. 16 columns, old origin 3, dx 2: new
        // origin 5, so map column xx + 14 goes to cell (5 + 14) % 16 = 3.
        int mapCol = xx + bufferCols - dx;
        int col = prevTileCol;

        for (int colCount = 0; colCount < dx; mapCol++, colCount++) {
            for (int mapRow = yy, row = tileRow, rowCount = 0; rowCount < bufferRows; mapRow++, row = (row + 1)
                    % bufferRows, rowCount++) {
                drawTile(TileMap.bufferGraphics, row, col, mapRow,
                        mapCol);
            }

            col = (col + 1) % bufferCols;
        }
    }

    private final void scrollUp(byte dy) {
        int yy = getTileY();
        int xx = getTileX();
        int row = bufferRow;

        // Writes the |dy| new top rows from the new origin, across every column starting at
        // tileCol.
        for (int mapRow = yy, rowCount = 0; rowCount < Math.abs(dy); mapRow++, rowCount++) {
            for (int mapCol = xx, col = tileCol, colCount = 0; colCount < bufferCols; mapCol++, col = (col + 1)
                    % bufferCols, colCount++) {
                drawTile(TileMap.bufferGraphics, row, col, mapRow,
                        mapCol);
            }

            row = (row + 1) % bufferRows;
        }
    }

    // redraw only the rows that scrolled in at the bottom
    private final static void scrollDown(byte dy) {
        int yy = getTileY();
        // Same as scrollRight for rows: the last dy map rows, written from prevTileRow.
        int mapRow = yy + bufferRows - dy;
        int xx = getTileX();
        int row = prevTileRow;

        for (int rowCount = 0; rowCount < dy; mapRow++, rowCount++) {
            for (int mapCol = xx, col = tileCol, colCount = 0; colCount < bufferCols; mapCol++, col = (col + 1)
                    % bufferCols, colCount++) {
                drawTile(TileMap.bufferGraphics, row, col, mapRow,
                        mapCol);
            }

            row = (row + 1) % bufferRows;
        }
    }

    // draw the wrapped buffer as top-left, top-right, bottom-left,
    // bottom-right parts around the upper-left coordinate x, y
    private final static void drawWrapped(Graphics g, int x, int y) {
        // right and below count ring cells from the origin to the buffer edge. E.g. 16 columns,
        // tileCol 5: the first copy at x - 60 puts cell 5 at x, the second at x + 132 puts cell 0
        // right after cell 15.
        int right = (bufferCols - tileCol);
        int below = (bufferRows - tileRow);
        int leftPx = tileCol * 12;
        int rightPx = right * 12;
        int abovePx = tileRow * 12;
        int belowPx = below * 12;

        // Drawing is clipped to the 176x220 screen.
        g.setClip(0, 0, 176, 220);

        g.drawImage(TileMap.buffer, (x - leftPx), y - abovePx,
                Graphics.LEFT | Graphics.TOP);

        g.drawImage(TileMap.buffer, x + rightPx, y - abovePx, Graphics.LEFT
                | Graphics.TOP);

        g.drawImage(TileMap.buffer, (x - leftPx), y + belowPx, Graphics.LEFT
                | Graphics.TOP);

        g.drawImage(TileMap.buffer, x + rightPx, y + belowPx, Graphics.LEFT
                | Graphics.TOP);
    }
}
