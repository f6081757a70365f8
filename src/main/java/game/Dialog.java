package game;

import javax.microedition.lcdui.Graphics;

// Modal message/question box; runs its own paint/key loop on the game thread.
public final class Dialog {
    private static final int[] hintBits = {1, 0x10, 0x20, 2, 4, 8, 0x40};
    private static final int[] hintIds = {25, 23, 24, 26, 27, 22, 28};
    private String text;
    private String title;
    private BitmapFont font;
    private int type;
    private int hints;
    private int y;
    private int h;
    private int areaY;
    private int areaH;
    private int scroll; // in lines
    private int maxScroll;

    private Dialog(int type, int lines, char[] text, char[] title, BitmapFont font, int hints) {
        this.type = type;
        this.font = font;
        this.hints = hints;
        this.text = new String(text);
        int top = 4;
        if (title != null) {
            this.title = new String(title);
            top += GameCanvas.fonts[GameCanvas.fontMain].lineHeight + 2;
        }
        int lh = font.lineHeight;
        int n = font.wrap(this.text, 152).size();
        int shown = Math.min(Math.max(lines, n), (166 - top) / lh);
        maxScroll = Math.max(0, n - shown);
        areaH = shown * lh;
        h = top + areaH + 4;
        y = (220 - h) / 2;
        areaY = y + top;
    }

    // type 1: question (left/fire/5 = 1, right = 0); type 0: message (left/right/fire/5 close, 1).
    public static int ask(int type, int lines, char[] text, char[] title, BitmapFont font, GameCanvas canvas,
            int hints) {
        return run(new Dialog(type, lines, text, title, font, hints), canvas, false);
    }

    // The "paused" box: any key closes it, then queued music restarts.
    public static void alert(int type, int lines, char[] text, char[] title, BitmapFont font, GameCanvas canvas,
            int hints) {
        run(new Dialog(type, lines, text, title, font, hints), canvas, true);
        GameCanvas.flushSounds();
    }

    private static int run(Dialog d, GameCanvas canvas, boolean anyKey) {
        Keypad keypad = GameCanvas.keypad;
        GameCanvas.topDialog = d;
        keypad.reset();
        int answer = -1;
        while (answer < 0) {
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
            while (keypad.ready) {
                char c = keypad.nextChar();
                if (keypad.kind == 0 && answer < 0) {
                    answer = anyKey ? 1 : d.key(c);
                }
            }
            if (!GameCanvas.running) {
                answer = 0;
            }
        }
        keypad.reset();
        GameCanvas.topDialog = null;
        return answer;
    }

    // The answer for a pressed key, -1 = keep waiting (up/down scroll).
    private int key(char c) {
        if (c == '\0' || c == '\u0002' || c == '5') {
            return 1;
        }
        if (c == '\u0001') {
            return type == 1 ? 0 : 1;
        }
        if (c == '\u0005' || c == '2') {
            if (scroll > 0) {
                --scroll;
            }
        } else if ((c == '\u0006' || c == '8') && scroll < maxScroll) {
            ++scroll;
        }
        return -1;
    }

    public void draw(Graphics g) {
        BitmapFont big = GameCanvas.fonts[GameCanvas.fontMain];
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0x202020);
        g.fillRect(8, y, 160, h);
        g.setColor(0xffffff);
        g.drawRect(8, y, 159, h - 1);
        if (title != null) {
            big.drawText(g, title, 88, y + 4, 17);
        }
        g.setClip(12, areaY, 152, areaH);
        font.drawTextBox(g, text, 12, areaY - scroll * font.lineHeight, 152, areaH, maxScroll > 0 ? 17 : 3);
        g.setClip(0, 0, 176, 220);
        label(g, big, 0, 2, 8, 36);
        label(g, big, 2, 7, 168, 40);
    }

    // Draws the first soft-key label of hintBits[from..to) set in hints.
    private void label(Graphics g, BitmapFont big, int from, int to, int x, int anchor) {
        for (int i = from; i < to; ++i) {
            if ((hints & hintBits[i]) != 0) {
                big.drawText(g, GameCanvas.strings[hintIds[i]], x, 220, anchor);
                return;
            }
        }
    }
}
