import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 13's last entry: exit from the pause menu asks first, then ends the MIDlet (so a JVM of its own). */
public class PauseExitTest {
    @Test
    public void exitFromThePauseMenuAsksFirstThenEndsTheMidlet() {
        Emulator game = Emulator.start();
        game.load(2, 300, 600, 4, new int[][] {{1, 1}, {2, 30}}, 1, new int[] {2}, false);
        game.press(Emulator.SOFT_RIGHT);
        game.waitForPixel("the pause menu on entry 0", 120, 121, 0x5F0A0A, 2000);
        // Up from entry 0 wraps round to entry 5: 121 + 5 * 18 = 211.
        game.press(Emulator.UP);
        game.waitForPixel("the pause menu on entry 5 (exit)", 120, 121 + 5 * 18, 0x5F0A0A, 2000);
        game.press(Emulator.FIRE);
        game.waitForPixel("the confirm dialog on '否'", 205, 178, 0xFFDC00, 2000);
        // Left moves the highlight from 否 to 是.
        game.press(Emulator.LEFT);
        game.waitForPixel("'是'", 155, 178, 0xFFDC00, 2000);
        game.press(Emulator.FIRE);
        game.waitFor("the MIDlet to end", () -> MMORPGMidlet.instance == null, 3000);
        assertNull("the game was reset", GameScreen.player);
    }
}
