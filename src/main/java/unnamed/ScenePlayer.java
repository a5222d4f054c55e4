/*
 * Starts the player only once: the first startApp sets up the font cache, builds a SceneCanvas,
 * adds the Exit command, shows the canvas and runs it on a thread of its own. destroyApp stops the
 * canvas, and the Exit command ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The player: plays the scene named by the application property "Scene"
 * (a jar resource, a file:// or an http:// URL), "/scene.bin" by default.
 */
public final class ScenePlayer extends MIDlet implements CommandListener {
    private SceneCanvas canvas;
    private final Command exit = new Command("Exit", Command.EXIT, 1);

    protected void startApp() {
        // startApp runs again after a pause, so this check keeps a resume from making a second
        // canvas and thread.
        if (canvas == null) {
            FontCache.init();
            String name = getAppProperty("Scene");
            canvas = new SceneCanvas(name == null ? "/scene.bin" : name);
            canvas.addCommand(exit);
            canvas.setCommandListener(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) canvas.stop();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            // notifyDestroyed does not call destroyApp, so the canvas is stopped here first.
            destroyApp(true);
            notifyDestroyed();
        }
    }
}
