/*
 * Sets MicroEmulator up once per JVM with a display-less component and the J2SE device pieces,
 * then lets tests play a scene file on a SceneCanvas and read single pixels back from its screen.
 * play calls setUp itself, so a test never has to call it first.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Sets MicroEmulator's device up without a display, as its Headless start does. */
final class Device {
    private static boolean ready;

    static synchronized void setUp() {
        // ready is set before any setup work, so a later call returns at once even if the first
        // one threw; synchronized keeps two threads from setting up together.
        if (ready) return;
        ready = true;
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources such as the device description below are looked up on the test class path
            // through Device's own class loader.
            public InputStream getResourceAsStream(String name) { return Device.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // No start arguments are passed, only the built-in default device entry and the J2SE
        // device class.
        new Common(context).initParams(new ArrayList(),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
            J2SEDevice.class);
    }

    /** Plays a scene as the player does: ticks until it is loaded (or failed) and drawn. */
    static SceneCanvas play(String name) throws InterruptedException {
        setUp();
        SceneCanvas canvas = new SceneCanvas(name);
        // Waits at most 200 times 10 ms, about 2 s, while the scene still reports state 2.
        for (int i = 0; i < 200 && canvas.scene.getState() == 2; i++) Thread.sleep(10);
        // The two ticks run whether or not the wait ended early.
        canvas.tick();
        canvas.tick();
        return canvas;
    }

    /** The colour (0xRRGGBB) drawn at a pixel of the canvas. */
    static int pixel(SceneCanvas canvas, int x, int y) {
        int[] rgb = new int[1];
        canvas.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB yields ARGB, and the mask drops the alpha byte, so opaque white 0xffffffff comes
        // back as 0xffffff.
        return rgb[0] & 0xffffff;
    }
}
