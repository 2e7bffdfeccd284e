import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest {
    @Test
    public void arrowsWalkWallsAndActorsBlockAndTheCameraFollows() {
        Emulator game = Emulator.start();
        game.load(2, 64, 560, 4, new int[][] {{1, 1}, {2, 30}}, 1, new int[] {2}, false);
        game.walkTo(400, 560, false);
        assertEquals(400, GameScreen.player.getPosX(), 3);
        assertTrue("the camera followed right", TileMap.x > 200);
        game.walkTo(400, 300, false);
        assertTrue("the wall above the south hall stops the player", GameScreen.player.getPosY() > 440);
    }
}
