/*
 * Drives the mini map, the pause menu and host-side pauses, checking them through GameScreen.state
 * and pixel colours. choose moves the pause menu's highlighted row one press at a time. It waits
 * through menuOn for each row's highlight colour before the next press, so presses never outrun
 * the drawing. The ammo test uses the menu's entry 0 offer and checks the ammo count on decline
 * and accept.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 12 (mini map), 13 (pause menu; exit in PauseExitTest), 22 (host pause). */
public class PlayMenusTest {
    /**
     * YELLOW is the confirm dialog's and settings' cursor colour. MARKER is the mini map's
     * position marker.
     */
    private static final int YELLOW = 0xFFDC00, MARKER = 0x41BEFF;
    private final Emulator game = Emulator.start();

    @Test
    public void miniMapShowsTheBlinkingPositionAndTheGoal() {
        // Events {2, 40} done. Event 40 sets the goal that the mini map shows.
        game.load(2, 64, 560, 4, new int[][] {{1, 1}}, 1, new int[] {2, 40}, false);
        game.press(Emulator.KEY_0);
        assertEquals("the mini map", 66, GameScreen.state);
        // For (64, 560) the formula gives 115, 215. The sampled pixel lies one to the right and
        // one below that.
        game.waitForPixel("the marker at 111 + x / 13, 172 + y / 13", 116, 216, MARKER, 2000);
        game.waitFor("the marker to blink off", () -> game.pixel(116, 216) != MARKER, 2000);
        int right = 0; // the goal after event 40, "去药房帮吉恩找绷带": 9 characters from x 5
        for (int y = 258; y < 280; y++)
            for (int x = 0; x < 240; x++) right = (game.pixel(x, y) >> 8 & 0xFF) > 0xA0 ? x : right;
        // Requires the text to run more than 7 character widths past x 5, so a shorter goal fails.
        assertTrue("the goal text ends at x " + right, right > 5 + 7 * GameCore.fontCharWidth);
        game.press(Emulator.SOFT_RIGHT);
        assertEquals("right soft goes back to play", 96, GameScreen.state);
    }

    @Test
    public void pauseMenuResumesAndOpensSettingsAndHelp() {
        game.load(2, 300, 600, 4, new int[][] {{1, 1}}, 1, new int[] {2}, false);
        game.press(Emulator.SOFT_RIGHT);
        choose(0, 1);
        assertEquals("resumed", 96, GameScreen.state);
        game.press(Emulator.SOFT_RIGHT);
        // Entry 2 opens settings. Right soft then returns to the menu, still on entry 2.
        choose(0, 2);
        game.waitForPixel("the settings screen's cursor", 20, 105, YELLOW, 2000);
        game.press(Emulator.SOFT_RIGHT);
        choose(2, 3);
        game.waitForPixel("help page 1", 120, 160, 0x3C5A3C, 2000);
        game.press(Emulator.SOFT_RIGHT);
        // Leaving help returns to the menu on entry 3.
        menuOn(3);
    }

    @Test
    public void theFreeAmmoOfferFillsPistolAmmoTo30WhenAccepted() {
        game.load(2, 300, 600, 4, new int[][] {{1, 1}, {2, 4}}, 1, new int[] {2}, false);
        game.press(Emulator.SOFT_RIGHT);
        choose(0, 0);
        assertEquals("the ammo dialog", 65, GameScreen.state);
        game.press(Emulator.SOFT_RIGHT);
        menuOn(0);
        // Declining leaves the 4 rounds of ammo loaded.
        assertEquals("declined: no ammo", 4, GameScreen.player.findItem((short) 2).count);
        choose(0, 0);
        game.press(Emulator.SOFT_LEFT); // accept the trial offer
        game.press(Emulator.SOFT_LEFT); // back from "购买成功"
        menuOn(0);
        assertEquals("accepted", 30, GameScreen.player.findItem((short) 2).count);
    }

    @Test
    public void backToTitleAsksFirst() {
        game.load(2, 300, 600, 4, new int[][] {{1, 1}}, 1, new int[] {2}, false);
        game.press(Emulator.SOFT_RIGHT);
        // From entry 0, choose goes up through the wrap: 0, 5, 4.
        choose(0, 4);
        game.waitForPixel("the confirm dialog on '否'", 205, 178, YELLOW, 2000);
        game.press(Emulator.FIRE);
        // Answering 否 returns to the menu still on entry 4. choose(4, 4) presses nothing and fires
        // on it again.
        choose(4, 4);
        game.press(Emulator.LEFT);
        game.waitForPixel("'是'", 155, 178, YELLOW, 2000);
        game.press(Emulator.FIRE);
        game.waitFor("the title", () -> GameCanvas.screen instanceof TitleScene, 3000);
    }

    @Test
    public void hostPauseAndHiddenCanvasOpenThePauseMenu() throws Exception {
        game.load(2, 300, 600, 4, new int[][] {{1, 1}}, 1, new int[] {2}, false);
        // A host pause opens the pause menu on entry 0.
        MIDletBridge.getMIDletAccess().pauseApp();
        menuOn(0);
        choose(0, 1);
        assertEquals("resumed", 96, GameScreen.state);
        Display display = Display.getDisplay(MMORPGMidlet.instance);
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form("incoming call")); // hides the canvas: hideNotify
        // State 73 is the pause menu.
        game.waitFor("the pause menu", () -> GameScreen.state == 73, 3000);
        display.setCurrent(canvas);
        choose(0, 1);
        assertEquals("resumed", 96, GameScreen.state);
    }

    /** Moves the menu's line (from 0 up round to 4 and 5, else down), presses fire. */
    private void choose(int from, int entry) {
        // Entries 4 and 5 are closer to 0 going up. From 0, entry 4 takes two UP presses, while
        // entries 1 to 3 are reached going down.
        boolean up = entry > 3 && from == 0;
        menuOn(from);
        for (int row = from; row != entry; menuOn(row)) {
            game.press(up ? Emulator.UP : Emulator.DOWN);
            // Adding 5 mod 6 steps one row up with wrap. For example, row 0 becomes 5.
            row = (row + (up ? 5 : 1)) % 6;
        }
        game.press(Emulator.FIRE);
    }

    private void menuOn(int entry) {
        // Rows are 18 px apart from y 121, so entry 5's highlight is sampled at y 211.
        game.waitForPixel("the pause menu on entry " + entry, 120, 121 + entry * 18, 0x5F0A0A, 2000);
    }
}
