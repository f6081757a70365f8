package game;

import javax.microedition.lcdui.Graphics;

// The menu list: rows, selection and pixel scrolling inside a box.
public final class Player {
    public static int screenType;
    public static int listTop;
    public static int listHeight;
    public static int[] rowHeights;
    private static int spacing;
    public int selectedRow;
    public int scrollY; // scroll in px
    public int firstRow;
    public int lastRow;
    public boolean hasSelection;
    public boolean hasOverlay;
    public boolean active;
    public int mode;
    private int total; // content height in px

    // Step from one row's top to the next.
    public static int rowHeight(int row) {
        return rowHeights[row] + spacing;
    }

    public void setup(int type, int[] bounds, int[] heights, int spacing, boolean selectable, int mode,
            boolean overlay) {
        init(type, bounds, heights, spacing, selectable, mode, overlay);
        selectedRow = 0;
        scrollY = 0;
        update();
    }

    public void restore(int type, int[] bounds, int count, int rowHeight, int spacing, boolean selectable, int mode,
            boolean overlay, int selectedRow, int scrollY) {
        int[] heights = new int[count];
        for (int i = 0; i < count; ++i) {
            heights[i] = rowHeight;
        }
        init(type, bounds, heights, spacing, selectable, mode, overlay);
        this.selectedRow = selectedRow;
        this.scrollY = scrollY;
        update();
    }

    private void init(int type, int[] bounds, int[] heights, int gap, boolean selectable, int mode,
            boolean overlay) {
        screenType = type;
        listTop = bounds[1];
        listHeight = bounds[3];
        rowHeights = heights;
        spacing = gap;
        hasSelection = selectable;
        this.mode = mode;
        hasOverlay = overlay;
        total = -gap;
        for (int i = 0; i < heights.length; ++i) {
            total += rowHeight(i);
        }
    }

    // Mission list: opens on the last open mission.
    public void setLimit(int row, boolean select) {
        if (select) {
            selectedRow = row;
        }
        update();
    }

    public int getTop() {
        int y = listTop - scrollY;
        for (int i = 0; i < firstRow; ++i) {
            y += rowHeight(i);
        }
        return y;
    }

    public void update() {
        int n = rowHeights.length;
        int y = 0;
        if (hasSelection) {
            for (int i = 0; i < selectedRow; ++i) {
                y += rowHeight(i);
            }
            if (y + rowHeights[selectedRow] > scrollY + listHeight) {
                scrollY = y + rowHeights[selectedRow] - listHeight;
            }
            if (y < scrollY) {
                scrollY = y;
            }
        }
        scrollY = Math.max(0, Math.min(scrollY, total - listHeight));
        firstRow = 0;
        lastRow = -1;
        y = 0;
        for (int i = 0; i < n; ++i) {
            if (y + rowHeights[i] <= scrollY) {
                firstRow = i + 1;
            } else if (y < scrollY + listHeight) {
                lastRow = i;
            }
            y += rowHeight(i);
        }
        active = hasSelection ? n > 1 : total > listHeight;
    }

    // Up/down move the selection, or scroll 4 px when nothing is selectable.
    public void handleKey(char key, long time) {
        int d = key == '\u0005' || key == '2' ? -1 : key == '\u0006' || key == '8' ? 1 : 0;
        if (d != 0) {
            if (hasSelection) {
                selectedRow = Math.max(0, Math.min(rowHeights.length - 1, selectedRow + d));
            } else {
                scrollY += d * 4;
            }
        }
        update();
    }

    // Scroll marker at the right edge: shows the visible part of the content.
    public void drawOverlay(Graphics g, int colour) {
        if (total > listHeight) {
            g.setColor(colour);
            g.fillRect(172, listTop + scrollY * listHeight / total, 2, listHeight * listHeight / total);
        }
    }
}
