package javax.microedition.media.control;

/**
 * Stands in for the JSR-135 MIDIControl, which MicroEmulator 2.0.4 lacks. GameScreen only asks the
 * player for it, so the interface declares nothing.
 */
public interface MIDIControl extends javax.microedition.media.Control {
}
