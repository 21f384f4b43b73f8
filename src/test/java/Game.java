import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Starts the real MIDlet in MicroEmulator's headless host and plays it with keys, as a player would. */
final class Game {

    /**
     * MIDP-style negative key codes; press maps them by -key - 1, so UP is index 0 and RIGHT_SOFT
     * is index 6.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    static LittleSoldiersMidlet midlet;

    /** Starts the game and waits for the sound question. */
    static LittleSoldiersMidlet start() throws Exception {
        // A 240 by 320 device; the system class loader lets the tests read the game's static
        // fields directly.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "LittleSoldiersMidlet"});
        // A non-null titleAnimation marks the sound question as showing.
        waitFor("the sound question", new Condition() {
            public boolean holds() {
                Object current = MIDletBridge.getCurrentMIDlet();
                return current instanceof LittleSoldiersMidlet && ((LittleSoldiersMidlet) current).canvas != null
                        && ((LittleSoldiersMidlet) current).canvas.titleAnimation != null;
            }
        });
        midlet = (LittleSoldiersMidlet) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** Starts the game, answers the sound question and waits for the main menu. */
    static LittleSoldiersMidlet startToMenu(int soundAnswer) throws Exception {
        start();
        press(soundAnswer);
        waitFor("the main menu", new Condition() {
            public boolean holds() throws Exception {
                return midlet.canvas.menuBack != null && pixel(5, 5) == 0x2E3A24;
            }
        });
        return midlet;
    }

    /** For each key from UP to RIGHT_SOFT: KeyState's flag of a key seen down, and its field of a key down. */
    static final String[] HELD = {"upHeld", "downHeld", "leftHeld", "rightHeld", "fireHeld", "softLeftHeld",
            "softRightHeld"};
    /**
     * Both soft keys report through keyCode.
     */
    static final String[] DOWN_KEY = {"upKey", "downKey", "leftKey", "rightKey", "fireKey", "keyCode", "keyCode"};

    /**
     * Presses and releases a key. A new screen counts every key as held (input.reset(true)) until its loop
     * has read the key up once, so the press waits for that read; where the screen reads the key this way,
     * the key stays down until the screen has seen it down (or has cleared it), however long its loop takes.
     */
    static void press(int key) throws Exception {
        final String held = HELD[-key - 1], down = DOWN_KEY[-key - 1];
        // Waits up to 300 ms for a flag still held from the previous screen to clear; if it does
        // not clear, the press goes ahead without waiting for a read.
        long end = System.currentTimeMillis() + 300;
        while ((Boolean) field(midlet.canvas.input, held) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        final KeyState keys = midlet.canvas.input;
        boolean read = !(Boolean) field(keys, held);
        midlet.canvas.keyPressed(key);
        Thread.sleep(150);
        if (read) {
            // The key counts as read when its held flag rises, its field is cleared, or the canvas
            // has replaced its KeyState.
            waitFor("the screen to read the key", () -> (Boolean) field(keys, held)
                    || (Integer) field(keys, down) == 0 || midlet.canvas.input != keys);
        }
        midlet.canvas.keyReleased(key);
        Thread.sleep(100);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Gives up after 20 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The colour of a pixel of the screen the game draws (its back buffer). */
    static int pixel(int x, int y) {
        Image screen = midlet.canvas.backBuffer;
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static int menuIndex() throws Exception {
        return ((Integer) field(midlet.canvas, "menuIndex")).intValue();
    }

    /** Waits until the host no longer runs the game's MIDlet (it called notifyDestroyed). */
    static void waitForEnd() throws Exception {
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** From now on collects the URLs the game asks the host to open (platformRequest). */
    static List<String> urlRequests() {
        final List<String> urls = new Vector<String>();
        final String prefix = "MIDlet requests that the device handle the following URL: ";
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.startsWith(prefix)) {
                urls.add(text.substring(prefix.length()));
            }
        });
        return urls;
    }

    /** Whether the Options screen shows the radio image of sound on (or off) left of its sound line. */
    static boolean optionsShowSound(boolean on) {
        Image radio = midlet.canvas.radioImages[on ? 0 : 1];
        int w = radio.getWidth(), h = radio.getHeight();
        // Must match where showOptions draws the radio image; only fully opaque pixels are
        // compared.
        int x0 = LittleSoldiersMidlet.screenWidth / 2 - 40 - w;
        int y0 = LittleSoldiersMidlet.screenHeight / 2 - 40 + GameCanvas.smallFont.getHeight() + 2 - h;
        int[] rgb = new int[w * h];
        radio.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] >>> 24 == 0xff && (rgb[i] & 0xffffff) != pixel(x0 + i % w, y0 + i / w)) {
                return false;
            }
        }
        return true;
    }

    private Game() {
    }
}
