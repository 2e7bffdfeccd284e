import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: title entry 0 starts a new game, runs the intro (event 1) and leaves the player standing in map 2. */
public class NewGameTest {
    @Test
    public void newGameRunsTheIntroThenThePlayerStandsInMap2() {
        Emulator game = Emulator.start();
        game.waitForPixel("the second logo", 120, 160, 0x009696, 10000);
        game.waitForSoundPrompt();
        game.press(Emulator.SOFT_RIGHT);
        game.chooseTitleEntry(0);
        game.waitFor("the intro (event 1)", () -> GameCanvas.screen instanceof GameScreen && GameScreen.state == 98
                && ((GameScreen) GameCanvas.screen).eventId == 1, 10000);
        GameScreen screen = (GameScreen) GameCanvas.screen;
        // Capped at 40 s so a stuck intro fails the assertion below rather than hanging.
        long end = System.currentTimeMillis() + 40000;
        while (GameScreen.state != 96 && System.currentTimeMillis() < end) {
            // fire turns the dialog (command 1); '1' answers the closing hint and does nothing in play
            game.press(screen.eventIndex <= 1 ? Emulator.FIRE : 49);
            game.frames(4);
        }
        assertEquals("playing after the intro", 96, GameScreen.state);
        PlayerUnit p = GameScreen.player;
        assertEquals(64, p.getPosX());
        assertEquals(560, p.getPosY());
        // Waits for the pixel because the map may not be drawn yet when play starts.
        game.waitForPixel("map 2's trigger column (tile 4,14)", 140, 140, 0xC8B450, 2000);
        assertEquals("map 2's floor (tile 2,14)", 0x96968C, game.pixel(80, 140));
        // A full pistol holds 15 rounds.
        assertEquals("the new game's pistol, full", 15, p.currentItem.rounds);
    }
}
