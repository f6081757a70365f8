/*
 * Loads JAR resources by path from the root. A lazily created shared instance reads whole data
 * files, and the static image loader builds PNG images. Both turn a missing or unreadable resource
 * into a RuntimeException that names it.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Images and data files from the JAR.
public final class Resources {
    private static Resources instance;

    public static Resources get() {
        if (instance == null) {
            instance = new Resources();
        }
        return instance;
    }

    public static Image image(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException e) {
            throw new RuntimeException("missing image " + name);
        }
    }

    // The whole resource; text files lose a leading UTF-8 byte order mark.
    public byte[] readBytes(String name, boolean text) {
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            throw new RuntimeException("missing resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Reads in 1 KB chunks until the end of the stream, since the resource size is not
            // known in advance.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            byte[] data = out.toByteArray();
            // The EF BB BF prefix is dropped only for text reads; binary files keep every byte.
            if (text && data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb
                    && (data[2] & 0xff) == 0xbf) {
                byte[] rest = new byte[data.length - 3];
                System.arraycopy(data, 3, rest, 0, rest.length);
                return rest;
            }
            return data;
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + name);
        }
    }
}
