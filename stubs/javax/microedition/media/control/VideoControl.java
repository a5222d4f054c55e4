/*
 * Stand-in, for compiling only: MicroEmulator 2.0.4 has no VideoControl, so
 * the build compiles MediaPlayer against this interface and leaves it out of
 * the jar; on a phone the device's own MMAPI class is used. It holds only the
 * members that MediaPlayer calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    /** The picture is drawn straight onto the Canvas given to initDisplayMode. */
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
