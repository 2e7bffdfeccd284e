import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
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

/**
 * Starts MMORPGMidlet in MicroEmulator with no window (as org.microemu.app.Headless does, with the
 * records kept in memory) and plays it the way a player does: key presses on the game's canvas,
 * then waiting for the frame loop.
 */
public final class Emulator implements EmulatorContext {
    /**
     * The phone's key codes. ListScreen and the game switch on these same values.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int KEY_0 = 48, KEY_7 = 55, STAR = 42, POUND = 35;

    private final NoUiDisplayComponent display = new NoUiDisplayComponent();
    private final InputMethod input = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fonts = new J2SEFontManager();
    /** The last address the game asked the phone to open. */
    public volatile String platformRequest;

    /**
     * Shared by every test class in the JVM, so each test sets its own starting screen.
     */
    private static Emulator running;

    /** The game, started once per test JVM (surefire forks one per test class). */
    public static synchronized Emulator start() {
        if (running == null) {
            running = new Emulator();
            Common common = new Common(running);
            List args = new ArrayList();
            // Records live in memory, so no save outlives the JVM. The 240 x 320 screen is the one
            // the tests' pixel coordinates assume.
            String[] params = {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "MMORPGMidlet"};
            for (int i = 0; i < params.length; i++) {
                args.add(params[i]);
            }
            common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            common.initMIDlet(true);
            running.waitFor("the MIDlet to start", new Condition() {
                public boolean holds() {
                    return MMORPGMidlet.instance != null && GameCanvas.screen != null;
                }
            }, 10000);
        }
        return running;
    }

    public interface Condition {
        boolean holds();
    }

    public void waitFor(String what, Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Checked before the deadline, so a condition that already holds returns at once. The
        // timeout fails the test as an assertion.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the frame loop (45 ms a frame) run for the given number of frames. */
    public void frames(int count) {
        // 50 ms rather than 45, so at least the asked-for number of frames has passed.
        pause(count * 50L);
    }

    /** Waits until the screen shows the colour (0xRRGGBB) at x, y. */
    public void waitForPixel(String what, final int x, final int y, final int rgb, long millis) {
        waitFor(what, new Condition() {
            public boolean holds() {
                return pixel(x, y) == rgb;
            }
        }, millis);
    }

    /**
     * Waits for the sound prompt: black where the logos were, on two reads a frame apart (every
     * frame is cleared to black before it is painted, so one read can catch a logo frame half done).
     */
    public void waitForSoundPrompt() {
        waitFor("the sound prompt", new Condition() {
            public boolean holds() {
                if (pixel(120, 40) != 0) {
                    return false;
                }
                // Sleeps inside the condition, so the second read comes a frame after the first.
                frames(1);
                return pixel(120, 40) == 0;
            }
        }, 10000);
    }

    /**
     * Call as the title menu starts to fade in (just after GameCanvas.screen = new TitleScene(21),
     * or after answering the sound prompt): waits for the fade (no bar yet; a frame left over from
     * the last screen does not count), then for the highlight bar (bgChoose) on entry 0, moves it
     * to the entry the short way round, waiting for the menu after each move, and presses fire.
     */
    public void chooseTitleEntry(int entry) {
        int row = 0;
        // The bar must first be absent, so a bar left from the previous screen is not taken as the
        // menu.
        waitFor("the title menu to fade in", new Condition() {
            public boolean holds() {
                return pixel(150, 165) != 0x466EAA;
            }
        }, 5000);
        waitForPixel("the title menu on entry 0", 150, 165, 0x466EAA, 5000);
        while (row != entry) {
            frames(5);
            // Entries 1 to 3 are reached going down, 4 to 6 going up. Adding 6 mod 7 is one step
            // up: from 0, entry 6 takes one press.
            press(entry <= 3 ? DOWN : UP);
            row = (row + (entry <= 3 ? 1 : 6)) % 7;
            waitForPixel("the title menu on entry " + row, 150, 165 + row * 20, 0x466EAA, 5000);
        }
        frames(5);
        press(FIRE);
    }

    /**
     * Starts play from a saved game, the way the title's "load game" does (a MapData as
     * GameScreen.setState(76) packs it): map, feet position, facing (4 up .. 7 right), items as
     * {id, count}, the equipped gun (its magazine full), the events already done. Hints already
     * seen unless asked for.
     */
    public void load(int map, int x, int y, int facing, int[][] items, int gun, int[] done, boolean hints) {
        short[] ids = new short[items.length];
        short[] counts = new short[items.length];
        byte[] rounds = new byte[items.length];
        for (int i = 0; i < items.length; i++) {
            ids[i] = (short) items[i][0];
            counts[i] = (short) items[i][1];
            // The magazine of every item starts full.
            rounds[i] = (byte) new Item(ids[i]).magazineSize;
        }
        byte[] flags = new byte[256];
        for (int i = 0; i < done.length; i++) {
            // Each done event id must be below 256.
            flags[done[i]] = 1;
        }
        byte hint = (byte) (hints ? 1 : 0);
        // Full health (100) and camera at x - 120, y - 200, clamped at 0. No actors are gone and
        // no slot actions are set.
        MapData save = new MapData((short) x, (short) y, (byte) facing, (byte) 100, ids, (byte) gun, (byte) map,
                (short) Math.max(0, x - 120), (short) Math.max(0, y - 200), flags, new byte[256], new byte[50],
                "", false, counts, rounds, hint, hint, hint, hint, hint, hint);
        // Cleared so the wait below cannot see a 96 left from earlier play.
        GameScreen.state = 0;
        GameCanvas.screen = new GameScreen(save);
        waitFor("play to start", new Condition() {
            public boolean holds() {
                return GameScreen.state == 96;
            }
        }, 10000);
    }

    /**
     * Walks the player to x, then to y (or y first), holding the arrow keys and watching where the
     * player stands, as a player does; stops where a wall or an actor blocks.
     */
    public void walkTo(int x, int y, boolean yFirst) {
        for (int leg = 0; leg < 2; leg++) {
            // The first leg is horizontal unless yFirst is set.
            final boolean horizontal = (leg == 0) != yFirst;
            final int goal = horizontal ? x : y;
            final int start = horizontal ? GameScreen.player.getPosX() : GameScreen.player.getPosY();
            // Within 4 px counts as arrived, so a leg already there presses nothing.
            if (Math.abs(goal - start) < 4) {
                continue;
            }
            int key = horizontal ? (goal > start ? RIGHT : LEFT) : (goal > start ? DOWN : UP);
            DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
            keys.keyPressed(key);
            long end = System.currentTimeMillis() + 15000;
            int last = start;
            long lastMove = System.currentTimeMillis();
            // Also stops when play gives way to an event or a map change.
            while (System.currentTimeMillis() < end && GameScreen.state == 96) {
                int now = horizontal ? GameScreen.player.getPosX() : GameScreen.player.getPosY();
                if (Math.abs(goal - now) < 4) {
                    break;
                }
                if (now != last) {
                    last = now;
                    lastMove = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastMove > 500) {
                    break;
                }
                pause(5);
            }
            keys.keyReleased(key);
            // Lets the release reach the game before the next leg.
            frames(2);
        }
    }

    public void press(int key) {
        hold(key, 60);
        // The pause after release keeps the next press from merging with this one.
        pause(60);
    }

    /** Presses a key as the phone does: through the display's event queue, between frames' paints. */
    public void hold(int key, long millis) {
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keys.keyPressed(key);
        pause(millis);
        keys.keyReleased(key);
    }

    /** The colour (0xRRGGBB) the screen shows at x, y; -1 before the first frame. */
    public int pixel(int x, int y) {
        if (display.getDisplayImage() == null) {
            return -1;
        }
        int[] rgb = new int[1];
        display.getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare to 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    public DisplayComponent getDisplayComponent() {
        return display;
    }

    public InputMethod getDeviceInputMethod() {
        return input;
    }

    public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
    }

    public FontManager getDeviceFontManager() {
        return fonts;
    }

    public InputStream getResourceAsStream(String name) {
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
    }

    public boolean platformRequest(String url) {
        platformRequest = url;
        // Only records the address. Returning false tells the game nothing was opened.
        return false;
    }
}
