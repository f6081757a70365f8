package game;

import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

// Test machine without a sound card: an audio output that takes samples in real time and drops them, so that
// MicroEmulator's MIDI players (Java's software synthesizer) can start.
public class SilentMixer extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("silent", "tests", "drops samples", "1") {
    };
    static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);
    // true: a machine without sound output
    static volatile boolean broken;
    static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, FORMAT);

    public Mixer.Info[] getMixerInfo() {
        return broken ? new Mixer.Info[0] : new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Mixer.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getMixerInfo": return INFO;
                case "getSourceLineInfo": return new Line.Info[] {LINE};
                case "getTargetLineInfo": case "getSourceLines": case "getTargetLines": return new Line[0];
                case "isLineSupported": return ((Line.Info) a[0]).matches(LINE);
                case "getLine": return line();
                case "getMaxLines": return 1;
                default: return m.getReturnType() == boolean.class ? false : null;
            }
        });
    }

    static SourceDataLine line() {
        return (SourceDataLine) Proxy.newProxyInstance(SilentMixer.class.getClassLoader(),
                new Class[] {SourceDataLine.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "write": Phone.sleep((int) a[2] / 176); return a[2];
                        case "getFormat": return FORMAT;
                        case "getLineInfo": return LINE;
                        case "getBufferSize": case "available": return 44100;
                        case "getControls": return new javax.sound.sampled.Control[0];
                        case "isOpen": case "isRunning": case "isActive": return true;
                        default:
                            Class<?> r = m.getReturnType();
                            return r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L
                                    : r == float.class ? 0f : null;
                    }
                });
    }
}
