/*
 * Drives the title menu's settings, help and about entries through the emulator and checks each
 * result by sampling screen pixels against fixed colours. Each test starts the emulator, puts a
 * new TitleScene(21) into the static GameCanvas.screen, picks an entry with chooseTitleEntry, then
 * presses keys and waits, within a time limit, for a pixel to take an expected colour. The
 * settings test also opens the "vp002" record store directly and builds another TitleScene to
 * check that the saved flags are loaded. State shared between tests lives in the GameCore statics,
 * GameCanvas.screen and the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Title jobs 4 (settings), 5 (help) and 6 (about); each test starts from a fresh title menu. */
public class TitleMenuTest {
    /**
     * Expected colours: BAR at the highlighted menu row, NAVY at (220, 60) while the menu is
     * shown, ON and OFF at the settings marks.
     */
    private static final int BAR = 0x466EAA, NAVY = 0x141E46, ON = 0x00DC00, OFF = 0x6E6E6E;
    /**
     * One colour per help page, indexed by page number minus one, all read at (120, 160).
     */
    private static final int[] HELP = {0x3C5A3C, 0x5A3C3C, 0x3C3C64, 0x645A28};

    @Test
    public void settingsAreKeptInVp002AcrossRestarts() throws Exception {
        Emulator game = Emulator.start();
        // The flags are statics that outlive a test, so they are set here; the settings screen is
        // then expected to show both marks on.
        GameCore.soundOn = true;
        GameCore.vibrateOn = true;
        GameCanvas.screen = new TitleScene(21);
        game.chooseTitleEntry(2);
        game.waitForPixel("the settings screen (sound: on)", 154, 109, ON, 5000);
        assertEquals("vibration: on", ON, game.pixel(154, 139));
        // RIGHT turns sound off, DOWN moves to the vibration row, RIGHT turns that off; each lit
        // mark moves from x 154 to x 194.
        game.press(Emulator.RIGHT);
        game.press(Emulator.DOWN);
        game.press(Emulator.RIGHT);
        game.waitForPixel("vibration: off", 194, 139, ON, 2000);
        assertEquals("vibration 'on' mark cleared", OFF, game.pixel(154, 139));
        assertEquals("sound: off", ON, game.pixel(194, 109));
        assertEquals("sound 'on' mark cleared", OFF, game.pixel(154, 109));
        game.press(Emulator.SOFT_RIGHT);
        // Menu rows are 20 pixels apart from y 165, so entry 2's bar is at 165 + 2 * 20 = 205.
        game.waitForPixel("the menu again, on entry 2", 150, 165 + 2 * 20, BAR, 5000);

        // Opening with createIfNecessary false throws if the store was never written. Record 1
        // holds sound in byte 0 and vibration in byte 1, with 0 meaning off.
        RecordStore store = RecordStore.openRecordStore("vp002", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals("stored sound flag", 0, record[0]);
        assertEquals("stored vibration flag", 0, record[1]);

        // a restart: the statics are back to their defaults, the title reads the record
        GameCore.soundOn = true;
        GameCore.vibrateOn = true;
        // The scene is only built, not shown; the assertions depend on its constructor loading the
        // record into the statics.
        new TitleScene(0);
        assertFalse("sound read back off after the restart", GameCore.soundOn);
        assertFalse("vibration read back off after the restart", GameCore.vibrateOn);
    }

    @Test
    public void helpHasFourPagesTurnedByLeftRightAndRightSoftGoesBack() {
        Emulator game = Emulator.start();
        GameCanvas.screen = new TitleScene(21);
        game.chooseTitleEntry(3);
        game.waitForPixel("help page 1", 120, 160, HELP[0], 5000);
        // turn % 4 gives 1, 2, 3, 0, so four RIGHT presses show pages 2, 3, 4 and wrap back to
        // page 1.
        for (int turn = 1; turn <= 4; turn++) {
            game.press(Emulator.RIGHT);
            game.waitForPixel("help page " + (turn % 4 + 1), 120, 160, HELP[turn % 4], 2000);
        }
        // LEFT on page 1 wraps to page 4.
        game.press(Emulator.LEFT);
        game.waitForPixel("help page 4 (left from page 1)", 120, 160, HELP[3], 2000);
        game.press(Emulator.LEFT);
        game.waitForPixel("help page 3", 120, 160, HELP[2], 2000);
        game.press(Emulator.SOFT_RIGHT);
        game.waitForPixel("the menu again, on entry 3", 150, 165 + 3 * 20, BAR, 5000);
        assertEquals(NAVY, game.pixel(220, 60));
    }

    @Test
    public void aboutShowsATextPageAndRightSoftGoesBackToTheMenu() {
        Emulator game = Emulator.start();
        GameCanvas.screen = new TitleScene(21);
        game.chooseTitleEntry(4);
        game.waitForPixel("the about page's header bar", 100, 10, BAR, 5000);
        // At (220, 60) the menu would show NAVY; 0 means black.
        assertEquals("black page, not the menu", 0, game.pixel(220, 60));
        for (int line = 0; line < 2; line++) { // two white lines of text, at y 140 and 170
            int lit = 0;
            for (int y = 135 + line * 30; y < 160 + line * 30; y++) {
                for (int x = 0; x < 240; x++) {
                    // A pixel counts as lit when any channel is at least 0x80; each line is
                    // scanned over a 25-row band of the full 240-pixel width.
                    if ((game.pixel(x, y) & 0x808080) != 0) {
                        lit++;
                    }
                }
            }
            assertTrue("about text line " + (line + 1) + " (" + lit + " lit pixels)", lit > 30);
        }
        game.press(Emulator.SOFT_RIGHT);
        // Waits for the bar at y 165, the row of entry 0.
        game.waitForPixel("the title menu", 150, 165, BAR, 5000);
        assertEquals(NAVY, game.pixel(220, 60));
    }
}
