/*
 * Stand-in for a sound card, for machines that have none (Xvfb, CI): a Java Sound mixer with one
 * output line that takes the samples at their real pace and discards them, so MIDI players can
 * open and play to their end. The game's music is silent placeholder music either way.
 */
package audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class NullAudioDevice extends MixerProvider {
    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {Output.INFO}; }
    public Mixer getMixer(Mixer.Info info) { return new Output(); }
}

/** The mixer and its one output line. */
class Output implements Mixer, SourceDataLine {
    static final Mixer.Info INFO = new Mixer.Info("Null audio", "stubs", "discards the samples", "1") {
    };
    static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);
    static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, FORMAT);

    private AudioFormat format = FORMAT;
    private int bufferSize = 8820;
    private boolean open;
    private boolean running;
    private long frames;

    public Mixer.Info getMixerInfo() { return INFO; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE}; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
    public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
    public boolean isLineSupported(Line.Info info) { return info.getLineClass().isAssignableFrom(SourceDataLine.class); }
    /**
     * Returns a new line for any Line.Info, where Java Sound's Mixer.getLine throws
     * IllegalArgumentException for an unsupported one.
     */
    public Line getLine(Line.Info info) { return new Output(); }
    public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
    /**
     * Always empty here, while a Java Sound mixer lists its open source lines.
     */
    public Line[] getSourceLines() { return new Line[0]; }
    public Line[] getTargetLines() { return new Line[0]; }
    public void synchronize(Line[] lines, boolean maintainSync) { }
    public void unsynchronize(Line[] lines) { }
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

    public Line.Info getLineInfo() { return LINE; }
    public void open() { open = true; }
    public void open(AudioFormat format) { open(format, bufferSize); }
    public void open(AudioFormat format, int bufferSize) {
        this.format = format;
        if (bufferSize > 0) {
            this.bufferSize = bufferSize;
        }
        open = true;
    }
    public void close() { open = false; running = false; }
    public boolean isOpen() { return open; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type control) { return false; }
    public Control getControl(Control.Type control) { throw new IllegalArgumentException(String.valueOf(control)); }
    /**
     * Listeners are dropped here, so no LineEvent is sent, unlike a Java Sound line.
     */
    public void addLineListener(LineListener listener) { }
    public void removeLineListener(LineListener listener) { }

    // takes as long as the samples would take to play
    public int write(byte[] b, int off, int len) {
        long millis = (long) (len / format.getFrameSize() * 1000L / format.getFrameRate());
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        frames += len / format.getFrameSize();
        return len;
    }
    public void drain() { }
    public void flush() { }
    public void start() { running = true; }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    public boolean isActive() { return running; }
    public AudioFormat getFormat() { return format; }
    public int getBufferSize() { return bufferSize; }
    public int available() { return bufferSize; }
    public int getFramePosition() { return (int) frames; }
    public long getLongFramePosition() { return frames; }
    public long getMicrosecondPosition() { return (long) (frames * 1000000L / format.getFrameRate()); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
}
