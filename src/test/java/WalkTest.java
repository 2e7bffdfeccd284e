/*
 * Loads a level, walks the player with arrow keys through walkTo and checks where it stops and
 * where the camera, read from the statics TileMap.x and TileMap.y, has moved. The second test
 * builds a small TileMap directly and draws it onto an offscreen 240x320 image after checking the
 * camera sits at 0, 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: arrows walk the player; walls and actors stop it; the camera follows. */
public class WalkTest {
    @Test
    public void arrowsWalkWallsAndActorsBlockAndTheCameraFollows() {
        Emulator game = Emulator.start();
        game.load(2, 100, 600, 7, new int[][] {{1, 1}, {2, 30}}, 1, new int[] {2}, false);
        PlayerUnit p = GameScreen.player;
        game.walkTo(390, 600, false);
        // The x check allows 8 pixels either way, since walking may stop short of or past the
        // target.
        assertEquals(390, p.getPosX(), 8);
        assertEquals(600, p.getPosY());
        assertTrue("the camera followed right: x " + TileMap.x, TileMap.x >= 200);
        onScreen(p);

        // Kept so the later check can show that the camera moved up by more than 20 pixels.
        int cameraY = TileMap.y;
        game.walkTo(390, 300, false); // column 12: the wall of row 13 (y 416..448) stops the player
        assertEquals("stopped by the wall", 468, p.getPosY(), 6);
        assertTrue("the camera followed up: y " + TileMap.y, TileMap.y < cameraY - 20);
        onScreen(p);

        int cameraX = TileMap.x;
        // Walking left from x 390 to 196 must move the camera left by more than 100 pixels.
        game.walkTo(196, 600, true);
        assertTrue("the camera followed left: x " + TileMap.x, TileMap.x < cameraX - 100);
        game.walkTo(196, 300, false); // column 6: Gene (y 488..512) stops the player below him
        assertTrue("stopped by Gene, not the wall: y " + p.getPosY(), p.getPosY() > 512 && p.getPosY() < 545);
        assertTrue("Gene is the player's target", p.target instanceof MoveSkill);
        onScreen(p);
    }

    @Test
    public void aMapSmallerThanTheScreenIsDrawnFromItsCorner() {
        Emulator.start();
        TileMap small = new TileMap(98, 1, (byte) 0, (short) 1, (short) 1, 8); // test data: 4 x 4 tiles
        assertEquals(0, TileMap.x);
        assertEquals(0, TileMap.y);
        small.drawMap(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
    }

    /**
     * Screen position is world position minus the camera offset; the test accepts x 0..225 and y
     * 54..320 as on screen.
     */
    private static void onScreen(PlayerUnit p) {
        int x = p.getPosX() - TileMap.x, y = p.getPosY() - TileMap.y;
        assertTrue("the player on the screen at " + x + "," + y, x >= 0 && x <= 225 && y >= 54 && y <= 320);
    }
}
