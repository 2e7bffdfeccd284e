/*
 * Kills the final boss with the rifle in map 3 and waits for the ending: state 68 with the end
 * picture's colour, the paged text, then a TitleScene. The loop presses fire again only while play
 * is in state 96 and the boss lives, failing on the eighth shot.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 20: the final boss's (Turret's) death shows the end picture and the paged ending text, then the title. */
public class EndingTest {
    @Test
    public void turretsDeathShowsTheEndPictureAndPagedTextThenTheTitle() {
        final Emulator game = Emulator.start();
        game.load(3, 240, 150, 4, new int[][] {{8, 1}, {9, 16}}, 8, new int[0], false);
        GameActor turret = FightTest.actor(Turret.class, 0);
        for (int shot = 0; GameScreen.state == 96 && turret.health > 0; shot++) {
            assertTrue("the rifle (30) kills it (80) within 8 shots fired up at it", shot < 8);
            // Fire first raises the rifle when the player is not already aiming, so that press is
            // not counted as a shot.
            if (!GameScreen.player.isAiming()) {
                game.press(Emulator.FIRE);
            }
            game.press(Emulator.FIRE);
            game.frames(6);
        }
        game.waitFor("the end picture", () -> GameScreen.state == 68 && game.pixel(5, 5) == 0x28140A, 5000);
        final boolean[] paged = new boolean[1];
        // paged latches once pageState 1 is seen in state 68, so only a title reached after the
        // text paged ends the wait.
        game.waitFor("the title after the text's pages", () -> (paged[0] |= GameScreen.state == 68 && GameCore.pageState == 1)
                && GameCanvas.screen instanceof TitleScene, 40000);
    }
}
