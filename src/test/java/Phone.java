import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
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
import server.MissionServer;

/**
 * The host for the tests: MicroEmulator without a window (as its Headless launcher sets it up), a 240x320 device,
 * record stores in memory that outlive a restart of the MIDlet, the game's classes loaded by MicroEmulator's MIDlet
 * class loader from target/classes, and the .jad properties of target/swat.jad plus the test's own. The game's
 * statics are read through that class loader.
 */
class Phone {
    /**
     * Keys as this device delivers them: 1 and 3 carry GAME_A and GAME_B, which GameScreen turns into the left (back)
     * and right (OK) soft keys; the game is laid out landscape, so the device's left and right move up and down its lists.
     */
    static final int SOFT_LEFT = '1', SOFT_RIGHT = '3', FIRE = -5, LEFT = -3, RIGHT = -4;

    final Common common;
    MissionServer server;

    Phone(String... properties) throws Exception {
        server = new MissionServer(new File("stubs/missions"), 0);
        File jad = File.createTempFile("swat", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: SWAT, , SWATlet\nMIDlet-Name: SWAT\nMIDlet-Vendor: SWAT team\nMIDlet-Version: 1.0.0\n");
        out.write("Server-URL: http://localhost:" + server.port() + "/\n");
        for (int i = 0; i < properties.length; i += 2) {
            out.write(properties[i] + ": " + properties[i + 1] + "\n");
        }
        out.close();
        final DisplayComponent display = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        EmulatorContext context = new EmulatorContext() {
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        common = new Common(context);
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory",
                "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
                "--appclasspath", "target/classes", "SWATlet", "--propertiesjad", jad.getPath()));
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                true, false), J2SEDevice.class);
    }

    /** Starts the MIDlet, as the host does when the user opens it, and waits until it is past its splash. */
    Phone start() throws Exception {
        common.initMIDlet(true);
        waitFor("App.currentState", 3, 60000);
        return this;
    }

    MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet());
    }

    /** A key press and release, as the device delivers them to the current displayable. */
    Phone key(int code) throws Exception {
        display().keyPressed(code);
        pause(150);
        display().keyReleased(code);
        pause(250);
        return this;
    }

    Phone tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        pause(150);
        display().pointerReleased(x, y);
        pause(250);
        return this;
    }

    Class<?> game(String name) throws Exception {
        return midlet().getClass().getClassLoader().loadClass(name);
    }

    /** A game static or a chain from it: "App.gameCanvas.currentScreen", "SettingsStore.entries.2". */
    Object get(String path) throws Exception {
        String[] parts = path.split("\\.");
        Object value = null;
        Class<?> type = game(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (value != null && value.getClass().isArray()) {
                value = Array.get(value, Integer.parseInt(parts[i]));
            } else {
                Field field = field(type, parts[i]);
                value = field.get(value);
            }
            type = value == null ? null : value.getClass();
        }
        return value;
    }

    void set(String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        Object owner = path.indexOf('.') == dot ? null : get(path.substring(0, dot));
        Class<?> type = owner == null ? game(path.substring(0, dot)) : owner.getClass();
        field(type, path.substring(dot + 1)).set(owner, value);
    }

    Object call(Object target, String method, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type + "." + name);
    }

    String screen() throws Exception {
        Object screen = get("App.gameCanvas.currentScreen");
        return screen == null ? null : screen.getClass().getName();
    }

    void waitFor(String path, Object expected, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Object value = null;
        while (System.currentTimeMillis() < end) {
            wakeFrameTimer();
            value = get(path);
            if (expected.equals(value)) {
                return;
            }
            pause(100);
        }
        throw new AssertionError(path + " is " + value + ", not " + expected);
    }

    void waitForScreen(String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !name.equals(screen())) {
            wakeFrameTimer();
            pause(100);
        }
        if (!name.equals(screen())) {
            throw new AssertionError("screen is " + screen() + ", not " + name);
        }
    }

    /**
     * MicroEmulator's Timer loses the wake-up of a task scheduled while its new thread looks at its still empty queue;
     * the thread then waits for good and the game never draws a frame. The host wakes it, as a later schedule would;
     * a thread with nothing due goes back to waiting.
     */
    void wakeFrameTimer() throws Exception {
        Object canvas = get("App.gameCanvas");
        Object timer = canvas == null ? null : field(canvas.getClass(), "frameTimer").get(canvas);
        if (timer != null) {
            Object tasks = field(timer.getClass(), "tasks").get(timer);
            synchronized (tasks) {
                tasks.notifyAll();
            }
        }
    }

    /** Ends the MIDlet as the host does when the user closes it; the record stores stay. */
    void close() throws Exception {
        MIDlet m = midlet();
        if (m != null) {
            access().destroyApp(true);
            MIDletBridge.notifyDestroyed();
        }
    }

    void stopServer() {
        server.stop();
    }

    static void pause(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }
}
