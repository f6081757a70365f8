/*
 * Parses a sprite sheet from a byte block, a frame table followed by the PNG images it refers to.
 * It then draws a frame at a point so that the frame's hot spot lands there, optionally turned in
 * 90 degree steps.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Frames cut from PNG images, each drawn around its hot spot.
public class Sheet {
    private static final int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT270,
            Sprite.TRANS_ROT180};
    private Image[] images;
    private int[] frames; // per frame: image, x, y, w, h, hotX, hotY

    public Sheet(byte[] data, int offset, int images, boolean hotSpots) {
        ByteArrayInputStream bin = new ByteArrayInputStream(data, offset, data.length - offset);
        DataInputStream in = new DataInputStream(bin);
        try {
            // u16 frame count. Each frame has a u8 image index, four u16 for x, y, w and h, and
            // two signed shorts when hotSpots is set; without them the hot spot stays 0, 0, the
            // top-left corner.
            int n = in.readUnsignedShort() * 7;
            frames = new int[n];
            for (int i = 0; i < n; i += 7) {
                frames[i] = in.readUnsignedByte();
                for (int j = 1; j < 5; ++j) {
                    frames[i + j] = in.readUnsignedShort();
                }
                if (hotSpots) {
                    frames[i + 5] = in.readShort();
                    frames[i + 6] = in.readShort();
                }
            }
            this.images = new Image[images];
            for (int i = 0; i < images; ++i) {
                int len = in.readInt();
                // createImage reads straight from data at the stream's absolute position, so
                // skipBytes moves the stream past the PNG to the next length.
                this.images[i] = Image.createImage(data, data.length - bin.available(), len);
                in.skipBytes(len);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // transform 0..3: none, 90 clockwise, 270, 180; the hot spot turns with the frame
    public void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        int i = frame * 7, w = frames[i + 3], h = frames[i + 4], hx = frames[i + 5], hy = frames[i + 6], t = hx;
        if (transform == 1) {
            // Turning the frame moves the hot spot with it: a 20 x 10 frame with hot spot (4, 3)
            // turned 90 degrees becomes 10 x 20 and gets hot spot (10 - 3, 4) = (7, 4).
            hx = h - hy;
            hy = t;
        } else if (transform == 2) {
            hx = hy;
            hy = w - t;
        } else if (transform == 3) {
            hx = w - hx;
            hy = h - hy;
        }
        g.drawRegion(images[frames[i]], frames[i + 1], frames[i + 2], w, h, transforms[transform], x - hx, y - hy,
                Graphics.TOP | Graphics.LEFT);
    }

    public int getFrameWidth(int frame) {
        return frames[frame * 7 + 3];
    }

    public int getFrameHeight(int frame) {
        return frames[frame * 7 + 4];
    }
}
