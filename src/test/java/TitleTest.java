/*
 * Runs the game from its start through the logos and the sound prompt to the title menu, then
 * checks that the highlight follows DOWN and UP and wraps from the first entry to the last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {
    private static final int BAR = 0x466EAA;

    @Test
    public void startShowsLogosSoundPromptAndMenu() {
        final Emulator game = Emulator.start();
        game.waitFor("the second logo", new Emulator.Condition() {
            public boolean holds() {
                return game.pixel(120, 160) == 0x009696;
            }
        }, 5000);
        game.waitForSoundPrompt();
        // Cleared first so the assertion shows that the left soft key at the prompt turns sound
        // on.
        GameCore.soundOn = false;
        game.press(Emulator.SOFT_LEFT);
        assertTrue(GameCore.soundOn);
        game.waitFor("the menu", new Emulator.Condition() {
            public boolean holds() {
                return game.pixel(150, 165) == BAR;
            }
        }, 5000);
        game.frames(10);
        game.press(Emulator.DOWN);
        game.frames(20);
        assertEquals(BAR, game.pixel(150, 185));
        game.press(Emulator.UP);
        game.frames(20);
        // The first UP returns to entry 0, this one wraps to entry 6 at y 165 + 6 * 20 = 285.
        game.press(Emulator.UP);
        game.frames(20);
        assertEquals(BAR, game.pixel(150, 165 + 6 * 20));
    }
}
