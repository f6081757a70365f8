/*
 * Runs the game as a MIDlet: startApp reads the optional More-Games-URL property and the saved
 * settings, shows a new GameCanvas, and starts a thread that runs the canvas loop and then calls
 * quit. Settings live in a record store holding a single record: an int language index followed by
 * a boolean sound flag. openRecord and writeRecord treat each store as one record with id 1. quit,
 * destroyApp and saveSettings all end up writing the current static settings, so values changed
 * during play are kept.
 */
package z.playw.ibomber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import game.GameCanvas;

// The MIDlet: shows the game canvas, runs its loop and keeps the settings and records.
public final class Mid extends MIDlet implements Runnable {
    /**
     * Set by the constructor; static so game code can reach the running MIDlet without being
     * handed a reference.
     */
    public static Mid instance;
    /**
     * Assigned in startApp before the loop thread starts, so the thread never sees it null.
     */
    public static GameCanvas canvas;
    public static final String version = "1.0";
    // build flag: the debug keys of GameCanvas.handleDebugChar
    public static boolean cheatsEnabled = false;
    // -1 until the player picks a language
    public static int languageIndex = -1;
    public static boolean soundEnabled = true;
    public static final String[] languageCodes = {"en", "fr", "de", "es", "it"};
    public static final String[] languageNames = {"English", "Fran\u00e7ais", "Deutsch", "Espa\u00f1ol", "Italiano"};
    /**
     * One entry per language, in the same order as languageCodes and languageNames; languageIndex
     * indexes all three.
     */
    public static final short[] languageIds = {0, 1, 2, 3, 4};
    // string id of the "more games" question and where the link goes (the JAD's More-Games-URL, else this machine)
    public static final int linkTextId = 10;
    public static String linkUrl = "http://localhost/more-games";
    /**
     * Store name for the settings record: writeInt(languageIndex) then writeBoolean(soundEnabled),
     * read back in that same order.
     */
    private static final String settingsName = "settings";
    private Thread thread;
    /**
     * Set by quit so that a second call returns at once.
     */
    private boolean ended;

    public Mid() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause; without this check a second canvas and a second loop
        // thread would be created.
        if (thread != null) {
            return;
        }
        String url = getAppProperty("More-Games-URL");
        if (url != null) {
            linkUrl = url;
        }
        // Null on the first start, when no store exists yet; the defaults of -1 and sound on then
        // stay.
        DataInputStream input = openRecord(settingsName);
        if (input != null) {
            try {
                languageIndex = input.readInt();
                soundEnabled = input.readBoolean();
            } catch (Exception e) {
                // A short or unreadable record resets the language so the player picks it again;
                // soundEnabled keeps its default unless the int was read first.
                languageIndex = -1;
            }
        }
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        // Blocks until the game loop returns, then ends the MIDlet from this thread.
        canvas.run();
        quit();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
        saveSettings();
    }

    // Ends the MIDlet once: the host's hideNotify during the end calls it again after a link.
    public void quit() {
        if (ended) {
            return;
        }
        ended = true;
        // notifyDestroyed does not call destroyApp, so the loop flag is cleared and the settings
        // saved here first.
        destroyApp(true);
        notifyDestroyed();
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            output.writeInt(languageIndex);
            output.writeBoolean(soundEnabled);
            writeRecord(settingsName, buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The record store's first record, or null when there is none.
    public static DataInputStream openRecord(String name) {
        try {
            // With false the store is not created; a missing store throws and is reported as null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // RMS record ids start at 1. The whole record is copied into memory, so the store
                // can be closed before the caller reads.
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            } finally {
                // Runs even when getRecord throws, so the store is never left open.
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeRecord(String name, ByteArrayOutputStream buffer) {
        try {
            byte[] data = buffer.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // In a new store the first added record gets id 1; every later save overwrites
                // that same record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // Errors are only printed; the caller carries on as if the save succeeded.
            e.printStackTrace();
        }
    }
}
