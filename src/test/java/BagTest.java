/*
 * Plays the bag screen through the emulator: loads a save, opens the bag with pound, then checks
 * cursor wrap, item text and the fill, use and equip dialogs by reading pixels and
 * GameScreen.state. cursorAt waits for the red cursor at a cell's computed position, select walks
 * right from cell 0, and answer opens a cell's dialog, answers it and checks the states before and
 * after. text counts bright green pixels in the text area to tell whether an item's description is
 * shown.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 11: the bag ('#'): 15 cells, item text, fill ammo, use, equip, key items; right soft back. */
public class BagTest {
    private final Emulator game = Emulator.start();

    @Test
    public void cellsTextFillUseEquipAndBack() {
        // Map 2 at (300, 600) facing up; items pistol, 30 of item 2, 2 of item 3 and the rifle
        // (8), pistol equipped, event 2 done.
        game.load(2, 300, 600, 4, new int[][] {{1, 1}, {2, 30}, {3, 2}, {8, 1}}, 1, new int[] {2}, false);
        PlayerUnit p = GameScreen.player;
        p.currentItem.rounds = 5;
        p.health = 40; // hurt
        game.press(Emulator.POUND);
        game.waitFor("the pistol's text", () -> text() > 20, 3000);
        // From cell 0, up wraps to 10 in the bottom row, left wraps 10 to 14 in the same row, and
        // down wraps 14 to 4 in the top row.
        for (int[] move : new int[][] {{Emulator.UP, 10}, {Emulator.LEFT, 14}, {Emulator.DOWN, 4}}) {
            game.press(move[0]); // 5 x 3 cells, wrapping at each edge
            cursorAt(move[1]);
        }
        game.frames(10);
        // Only four items are held, so cell 4 is empty.
        assertEquals("an empty cell has no text", 0, text());
        // Right from 4 wraps to 0, where answer expects to start.
        game.press(Emulator.RIGHT);

        // Fill moves 10 rounds from the 30 held: 5 + 10 = 15 in the magazine, 30 - 10 = 20 left.
        answer(1, 93, true, 95); // fill
        assertEquals(15, p.currentItem.rounds);
        assertEquals(20, p.findItem((short) 2).count);
        answer(2, 92, true, 95); // use: the spray heals 50
        assertEquals(90, p.health);
        assertEquals(1, p.findItem((short) 3).count);
        answer(3, 94, false, 95);
        assertEquals("'否' keeps the pistol", 1, p.currentItem.itemId);
        answer(3, 94, true, 95);
        assertEquals("the rifle is equipped", 8, p.currentItem.itemId);
        // The mark is checked at x 36 + 3 * 34 + 4 = 142, four pixels right of cell 3's cursor
        // spot.
        game.waitForPixel("the equipped mark on cell 3", 36 + 3 * 34 + 4, 159, 0xFF8000, 2000);
        game.press(Emulator.SOFT_RIGHT);
        assertEquals("right soft goes back to play", 96, GameScreen.state);
    }

    @Test
    public void aKeyItemWorksOnlyOnItsTarget() throws Exception {
        // Events 2 and 40 are done, so Gene's bandage event 41 is the one waiting; the start is
        // far from him, so use must fail there.
        game.load(2, 196, 600, 4, new int[][] {{1, 1}, {2, 30}, {11, 1}}, 1, new int[] {2, 40}, false);
        PlayerUnit p = GameScreen.player;
        game.press(Emulator.POUND);
        answer(2, 92, true, 95);
        Field message = GameScreen.class.getDeclaredField("messageText");
        message.setAccessible(true);
        assertEquals("无法在该处使用", message.get(GameCanvas.screen));
        assertNotNull("the bandage is not used up", p.findItem((short) 11));
        game.press(Emulator.SOFT_RIGHT);

        game.walkTo(196, 300, false); // up to Gene, who stops the player facing him
        assertTrue("facing Gene: y " + p.getPosY(), p.getPosY() > 512 && p.getPosY() < 545);
        game.press(Emulator.POUND);
        answer(2, 92, true, 98);
        assertEquals(41, ((GameScreen) GameCanvas.screen).eventId);
        assertNull("the bandage is used up", p.findItem((short) 11));
    }

    /** From cell 0 (where each answer leaves the cursor): the cell, fire, '是' (left) or '否', fire. */
    private void answer(int cell, int dialog, boolean yes, int after) {
        select(cell);
        game.press(Emulator.FIRE);
        assertEquals("the dialog", dialog, GameScreen.state);
        if (yes) game.press(Emulator.LEFT);
        game.press(Emulator.FIRE);
        assertEquals(after, GameScreen.state);
    }

    private void select(int cell) {
        cursorAt(0);
        for (int i = 0; i < cell; i++) game.press(Emulator.RIGHT);
        cursorAt(cell);
    }

    private void cursorAt(int cell) {
        // Cell 7, for example, is checked at x 36 + 2 * 34 = 104, y 155 + 34 = 189.
        game.waitForPixel("the bag cursor on cell " + cell, 36 + cell % 5 * 34, 155 + cell / 5 * 34, 0xFF0000, 2000);
    }

    private int text() {
        int lit = 0;
        for (int y = 70; y < 140; y++)
            for (int x = 85; x < 200; x += 2) lit += (game.pixel(x, y) >> 8 & 0xFF) > 0xA0 && (game.pixel(x, y) & 0xC000C0) == 0 ? 1 : 0;
        return lit;
    }
}
