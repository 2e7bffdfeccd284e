/*
 * Checks saving at the typewriter and loading from the title by driving the menus and reading the
 * record store directly. save walks to the typewriter, answers yes, picks a slot and returns to
 * play. slot reads a raw record so the test can parse its byte layout. The load test saves one
 * game, loads a different one, then restores the first through the title's slot list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 16 (save at the typewriter, event 50) and 3 (load game from the title). */
public class SaveLoadTest {
    /**
     * F is fire. CURSOR is the slot list's cursor colour and BAR the title menu's highlight.
     */
    private static final int F = Emulator.FIRE, CURSOR = 0xFFDC00, BAR = 0x466EAA;
    private final Emulator game = Emulator.start();

    @Test
    public void theTypewriterSavesToTheChosenSlotAfterYes() throws Exception {
        game.load(2, 100, 510, 6, new int[][] {{1, 1}, {2, 30}}, 1, new int[] {2, 35}, false);
        toTypewriter();
        // RIGHT moves the answer to 否.
        game.press(Emulator.RIGHT);
        game.press(F); // 否
        game.frames(10);
        assertEquals("否 ends the event without the save screen", 96, GameScreen.state);
        save(Emulator.DOWN); // slot 2
        assertNotNull("slot 2 written", slot(2));
        // Record layout: x and y as shorts, 2 bytes, an item count n with n × 5 item bytes and 1
        // gun byte, the map byte, 4 bytes, then one byte per event from event 0. For example, 3
        // items skip 16 bytes.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(slot(2)));
        assertEquals("x", GameScreen.player.getPosX(), in.readShort());
        assertEquals("y", GameScreen.player.getPosY(), in.readShort());
        in.skipBytes(2);
        in.skipBytes(in.readByte() * 5 + 1); // items, gun
        assertEquals("map", 2, in.readByte());
        in.skipBytes(4 + 35);
        assertEquals("event 35 done", 1, in.readByte());
        // Slot 1 must differ from slot 2, so the save went only to the chosen slot.
        assertFalse("slot 1 does not hold this game", Arrays.equals(slot(1), slot(2)));
    }

    @Test
    public void loadGameRestoresTheGameInTheChosenSlot() throws Exception {
        // Ammo 17, item 10 (the IC card) and events 2, 35 and 40 done, so the load can be checked
        // against all of these.
        game.load(2, 100, 510, 6, new int[][] {{1, 1}, {2, 17}, {10, 1}}, 1, new int[] {2, 35, 40}, false);
        game.press(F); // aim
        game.press(F); // shoot: 14 rounds left
        game.frames(5);
        // Key code 57 is '9', which lowers the gun so the game can walk to the typewriter.
        game.press(57); // '9' lowers the gun
        save(0); // slot 1
        int x = GameScreen.player.getPosX(), y = GameScreen.player.getPosY();
        // Another map and inventory are loaded so a restore is distinguishable.
        game.load(3, 224, 630, 4, new int[][] {{1, 1}}, 1, new int[0], false); // another game meanwhile

        GameCanvas.screen = new TitleScene(21);
        game.chooseTitleEntry(1);
        // Slot 1's cursor is at y 85 and slot 3's at y 185.
        game.waitForPixel("the slot list, on slot 1", 20, 85, CURSOR, 5000);
        game.press(Emulator.SOFT_RIGHT);
        game.waitForPixel("right soft: the menu again, on entry 1", 150, 185, BAR, 5000);
        game.frames(5);
        game.press(F);
        game.waitForPixel("the slot list", 20, 85, CURSOR, 5000);
        // UP from slot 1 wraps round to slot 3, which is empty.
        game.press(Emulator.UP);
        game.waitForPixel("the cursor on slot 3", 20, 185, CURSOR, 2000);
        game.press(F);
        game.frames(10);
        assertTrue("an empty slot loads nothing", GameCanvas.screen instanceof TitleScene);
        // DOWN wraps back to slot 1, and left soft loads it.
        game.press(Emulator.DOWN);
        game.press(Emulator.SOFT_LEFT);
        game.waitFor("the saved game", () -> GameCanvas.screen instanceof GameScreen && GameScreen.state == 96, 10000);
        assertEquals("map", 2, EventTest.mapId());
        assertEquals(x, GameScreen.player.getPosX());
        assertEquals(y, GameScreen.player.getPosY());
        assertEquals("ammo", 17, GameScreen.player.findItem((short) 2).count);
        assertEquals("rounds", 14, GameScreen.player.findItem((short) 1).rounds);
        assertNotNull("the IC card", GameScreen.player.findItem((short) 10));
        assertEquals(3, GameScreen.player.getItems().size());
        assertEquals(1, GameScreen.eventsDone[40]);
        // An event not done when saved stays 0.
        assertEquals(0, GameScreen.eventsDone[41]);
    }

    /** Walks into the typewriter and fires: 是否保存进度？ */
    private void toTypewriter() {
        game.walkTo(20, 510, false);
        // Walking into the typewriter makes it the target with npc id 18.
        assertEquals("at the typewriter", 18, GameScreen.player.target.npcId);
        game.press(F);
        assertEquals(98, GameScreen.state);
    }

    /** At the typewriter: answers yes, moves the slot cursor (0: stay), saves and returns to play with right soft. */
    private void save(int key) {
        toTypewriter();
        // Fire with the default answer saves. It is yes here, unlike the first test's RIGHT then
        // fire for 否.
        game.press(F);
        game.waitFor("the save screen", () -> GameScreen.state == 76, 5000);
        // A key of 0 keeps the cursor on slot 1.
        if (key != 0) {
            game.press(key);
        }
        game.press(F);
        game.press(Emulator.SOFT_RIGHT);
        game.waitFor("play again", () -> GameScreen.state == 96, 5000);
    }

    private static byte[] slot(int n) {
        try {
            // Opens the existing store without creating it. Record n is the record ID.
            RecordStore store = RecordStore.openRecordStore("vp003", false);
            byte[] record = store.getRecord(n);
            store.closeRecordStore();
            return record;
        } catch (Exception e) {
            // Any exception, such as a missing store or record, gives null.
            return null;
        }
    }
}
