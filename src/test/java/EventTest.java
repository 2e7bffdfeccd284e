/*
 * Drives story events through the emulator: each test loads a save with chosen items, done events
 * and dead enemies, walks into an actor, fires or uses an item, and checks state 98 while an event
 * runs, state 96 after it, the eventsDone flags, items and map changes. The private load builds
 * the MapData itself so that deadEnemies can fill the array of enemies already gone. pressUntil
 * presses a key until a condition holds, enter steers a code pad's cursor by rows and columns, and
 * arrive waits for a map change and checks where the player landed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Test;

/** Jobs 14 (talk, trigger tiles), 15 (story events, the lock, the computer) and 17 (change map). */
public class EventTest {
    /**
     * ARROW is the pad cursor colour that padAt looks for.
     */
    private static final int F = Emulator.FIRE, UP = Emulator.UP, DOWN = Emulator.DOWN, LEFT = Emulator.LEFT,
            RIGHT = Emulator.RIGHT, ARROW = 0x00FF80;
    /**
     * The pistol (item 1) with 30 of item 2, as in the bag tests.
     */
    private static final int[][] GUN = {{1, 1}, {2, 30}};
    private final Emulator game = Emulator.start();

    @Test
    public void fireAtAnActorAndTriggerTilesRunTheirEventsOnce() {
        // Event 2 is done, so the trigger tile on this floor does not fire while walking left into
        // Gene (actor 7).
        load(2, 300, 512, 6, GUN, 2);
        game.walkTo(150, 512, false);
        assertEquals("walked into Gene", 7, GameScreen.player.target.npcId);
        game.press(F);
        assertEquals("fire at Gene runs his event", 98, GameScreen.state);
        finish();
        assertEquals(1, GameScreen.eventsDone[40]);
        assertNoEvent("a done event does not run again");

        // No events done this time, so the trigger tile's event 2 stops the walk.
        load(2, 64, 560, 7, GUN);
        game.walkTo(300, 560, false);
        assertEquals("the trigger tile in column 4 starts event 2", 98, GameScreen.state);
        // Tiles are 32 px, so x in 128 to 159 is column 4.
        assertEquals(4, GameScreen.player.getPosX() / 32);
        int y = TileMap.y;
        // The camera's y is taken before the event pans it; the wait needs it more than 64 px (two
        // tiles) higher.
        game.waitFor("event 2 to pan the camera up", () -> TileMap.y < y - 64, 10000);
        finish();
        assertEquals(1, GameScreen.eventsDone[2]);
        game.walkTo(100, 560, false);
        // Crossing the tile both ways shows a done trigger no longer stops the player; the x check
        // allows 3 px either side.
        game.walkTo(200, 560, false);
        assertEquals("the done trigger lets the player pass", 200, GameScreen.player.getPosX(), 3);
    }

    @Test
    public void eventsWaitForTheEventAndTheItemTheyNeed() {
        // Without event 40 the medicine cabinet (actor 10) ignores fire.
        load(2, 500, 574, 7, GUN, 2);
        game.walkTo(600, 574, false);
        assertEquals("at the medicine cabinet", 10, GameScreen.player.target.npcId);
        assertNoEvent("event 42 waits for event 40");
        load(2, 300, 512, 6, GUN, 2, 40);
        game.walkTo(150, 512, false);
        assertNoEvent("fire alone does not run Gene's bandage event 41");
        assertEquals(0, GameScreen.eventsDone[41]);

        // With event 40 done the cabinet's event 42 runs and hands over the bandage, item 11.
        load(2, 500, 574, 7, GUN, 2, 40);
        game.walkTo(600, 574, false);
        game.press(F);
        game.waitFor("event 42 to end", () -> GameScreen.state == 96, 10000);
        assertNotNull("the bandage", GameScreen.player.findItem((short) 11));
        // y first, so the walk back from the cabinet leaves its row before heading left to Gene.
        game.walkTo(150, 512, true);
        assertEquals("back at Gene", 7, GameScreen.player.target.npcId);
        keys(Emulator.POUND, RIGHT, RIGHT, F, LEFT, F); // bag, third cell: use the bandage, yes
        assertEquals("using the bandage on Gene runs event 41", 98, GameScreen.state);
        finish();
        assertEquals(1, GameScreen.eventsDone[41]);
        assertNull(GameScreen.player.findItem((short) 11));
        // Event 41 gives the rifle, item 8, in return for the bandage.
        assertNotNull("the rifle", GameScreen.player.findItem((short) 8));
    }

    @Test
    public void anItemSectionDoesNotCutTheEventShort() {
        // event 99 (test data): an item section (item 3), then two hint boxes
        EventData event = EventData.read((short) 99, new DataInputStream(getClass().getResourceAsStream("/event/event_99.dat")));
        // loadEvents must return both hint boxes that follow the item section in the test event
        // file.
        assertEquals("both commands after the item section", 2, event.loadEvents().size());
    }

    @Test
    public void aStoryDialogWaitsForFireThenTheItemIsGiven() {
        load(2, 500, 478, 7, GUN, 2);
        game.walkTo(600, 478, false);
        assertEquals("at the IC-card cabinet", 9, GameScreen.player.target.npcId);
        game.press(F);
        // About two seconds of frames with no key, yet the event must still be running at its
        // dialog.
        game.frames(40);
        assertEquals("the dialog waits for the player", 98, GameScreen.state);
        assertEquals("the dialog box shows", 0x14285A, game.pixel(235, 225));
        assertNull(GameScreen.player.findItem((short) 10));
        finish();
        assertNotNull("the IC card", GameScreen.player.findItem((short) 10));
        // Event 35 is the IC-card cabinet's event, marked done only after the dialog closes and
        // item 10 is given.
        assertEquals(1, GameScreen.eventsDone[35]);
    }

    @Test
    public void theLockOpensOnlyForTheRightCode() {
        load(2, 420, 190, 6, GUN, 2);
        game.walkTo(300, 190, false);
        GameActor door = GameScreen.player.target;
        assertEquals("at the door", 17, door.npcId);
        startAgain();
        // The left soft key cancels the pad, and the right soft key submits it.
        game.press(Emulator.SOFT_LEFT);
        assertShut(door, "cancelled");
        startAgain();
        // enter with rows of 3 from cell 0: cell 4 is one down and one right, cell 3 one left,
        // cell 0 one up.
        enter(3, 0, 4, 3, 0); // keys 4,3,0 (shown 5,4,1): right digits, wrong order
        game.press(Emulator.SOFT_RIGHT);
        assertShut(door, "wrong code");
        startAgain();
        enter(3, 0, 3, 4, 0); // shown 4,5,1
        game.press(Emulator.SOFT_RIGHT);
        game.waitFor("the lock event to end", () -> GameScreen.state == 96, 5000);
        // action 17 marks the door open; assertShut expects 0 while shut.
        assertEquals("the door opens", 17, door.action);
        assertEquals(1, GameScreen.eventsDone[38]);
        game.walkTo(300, 190, false);
        // Getting below x 340 needs the door open, as the walk toward x 300 is now unobstructed.
        assertTrue("the player walks through the door", GameScreen.player.getPosX() < 340);
    }

    @Test
    public void theComputerTakesTheCardOnlyForTheRightPassword() {
        load(2, 100, 128, 6, new int[][] {{1, 1}, {2, 30}, {10, 1}}, 2);
        game.walkTo(20, 128, false);
        assertEquals("at the computer", 8, GameScreen.player.target.npcId);
        startAgain();
        // Leaves the computer, keeping the card and event 36 undone.
        pressUntil(Emulator.SOFT_LEFT, () -> GameScreen.state == 96); // leave once it has booted
        assertUnsolved("left the computer");
        startAgain();
        pressUntil(Emulator.SOFT_RIGHT, () -> padAt(15)); // insert the card
        // Rows of 10 from cell 15: cell 3 is one up and two left; cell 29 is row 2, column 9,
        // where the entry is submitted.
        enter(10, 15, 3, 7, 9, 5, 29); // 3795, submit
        game.frames(5);
        // The pad's cursor back on 29 shows the error text has gone and the pad takes input again.
        game.waitFor("the pad again after 密码错误", () -> padAt(29), 10000);
        assertEquals("a wrong password keeps the computer open", 98, GameScreen.state);
        assertUnsolved("wrong password");
        // Starts from 29, where the last submit left the cursor, and enters 3796.
        enter(10, 29, 3, 7, 9, 6, 29);
        finish();
        assertNull("the card is taken", GameScreen.player.findItem((short) 10));
        assertEquals(1, GameScreen.eventsDone[36]);
    }

    @Test
    public void exitsLeadBothWaysAndTheElevatorChangesMap() {
        load(2, 322, 150, 4, GUN, 2);
        // Walking up out of map 2 at x 322 lands in map 3 at (224, 630); walking down from there
        // returns to (320, 118).
        game.walkTo(322, 40, false);
        arrive(3, 224, 630);
        game.walkTo(224, 740, false);
        arrive(2, 320, 118);
        game.walkTo(322, 40, false);
        arrive(3, 224, 630);
        // y first, to reach the elevator (actor 11) from map 3's entrance.
        game.walkTo(470, 668, true);
        assertEquals("at the elevator", 11, GameScreen.player.target.npcId);
        keys(F, F); // 乘电梯回到一层吗？ yes
        arrive(2, 288, 128);
    }

    @Test
    public void theBossBarShowsOnlyWhileTheMonstersMapIsLoaded() {
        // Enemy 12 is left out so it stays alive in this save; JUnit makes a new instance per
        // test, so the other tests keep the full list.
        deadEnemies = new int[] {1, 2, 3, 10, 11};
        load(3, 224, 630, 5, GUN);
        // The boss bar is tested by one pixel at (190, 297) having the colour 0xFF5000.
        game.waitForPixel("the Monster's boss bar in map 3", 190, 297, 0xFF5000, 3000);
        game.walkTo(470, 668, true);
        keys(F, F); // 乘电梯回到一层吗？ yes
        arrive(2, 288, 128);
        assertNoBossBar("after the elevator");
        game.walkTo(322, 40, false);
        arrive(3, 224, 630);
        game.waitForPixel("the boss bar back in map 3", 190, 297, 0xFF5000, 3000);
        game.walkTo(224, 740, false);
        arrive(2, 320, 118);
        assertNoBossBar("after the exit");
    }

    private void assertNoBossBar(String when) {
        // Four frames let the new map repaint before the pixel is read.
        game.frames(4);
        assertTrue("no boss bar in map 2 " + when, game.pixel(190, 297) != 0xFF5000);
    }

    /** The save indices of the enemies of maps 2 and 3 that the save holds dead. */
    private int[] deadEnemies = {1, 2, 3, 10, 11, 12};

    /** Emulator.load (pistol, hints seen) from a save in which those enemies are dead. */
    private void load(int map, int x, int y, int facing, int[][] items, int... done) {
        short[] ids = new short[items.length], counts = new short[items.length];
        byte[] rounds = new byte[items.length], flags = new byte[256], gone = new byte[256];
        for (int i = 0; i < items.length; i++) {
            ids[i] = (short) items[i][0];
            counts[i] = (short) items[i][1];
            rounds[i] = (byte) new Item(ids[i]).magazineSize;
        }
        // Each listed event is flagged done, and each listed enemy is flagged gone.
        for (int d : done) flags[d] = 1;
        for (int g : deadEnemies) gone[g] = 1;
        // Resetting state first means the wait below passes only when the new GameScreen reaches
        // play, not on 96 left from the last test.
        GameScreen.state = 0;
        // The gun byte 1 equips the pistol; the camera sits at x - 120 and y - 200, clamped at 0,
        // so (100, 574) gives (0, 374).
        GameCanvas.screen = new GameScreen(new MapData((short) x, (short) y, (byte) facing, (byte) 100, ids, (byte) 1,
                (byte) map, (short) Math.max(0, x - 120), (short) Math.max(0, y - 200), flags, gone, new byte[50], "",
                false, counts, rounds, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        game.waitFor("play to start", () -> GameScreen.state == 96, 10000);
    }

    private void keys(int... keys) {
        for (int key : keys) game.press(key);
    }

    /** Presses fire (dialogs, hints) until the running event has ended. */
    private void finish() {
        pressUntil(F, () -> GameScreen.state == 96);
    }

    private void pressUntil(int key, Emulator.Condition done) {
        for (int i = 0; !done.holds(); i++) {
            // Each round takes the 120 ms of press plus 150 ms, so 80 presses give up after about
            // 21.6 seconds.
            assertTrue("no reaction to key " + key, i < 80);
            game.press(key);
            Emulator.pause(150);
        }
    }

    private void startAgain() {
        game.press(F);
        assertEquals("fire runs the event (again)", 98, GameScreen.state);
    }

    private void assertNoEvent(String message) {
        game.press(F);
        // Ten frames, about half a second, for an event to start before checking that play is
        // still in state 96.
        game.frames(10);
        assertEquals(message, 96, GameScreen.state);
    }

    /** Moves the cursor of a code pad (rows of w cells) from cell to cell and presses fire on each. */
    private void enter(int w, int at, int... cells) {
        for (int cell : cells) {
            // Rows first, then columns, each step toward the target cell; at then becomes that
            // cell, so every move is relative to the last press.
            for (int i = at / w; i != cell / w; i += i < cell / w ? 1 : -1) {
                game.press(i < cell / w ? DOWN : UP);
            }
            for (int i = at % w; i != cell % w; i += i < cell % w ? 1 : -1) {
                game.press(i < cell % w ? RIGHT : LEFT);
            }
            game.press(F);
            at = cell;
        }
    }

    private void assertShut(GameActor door, String why) {
        game.waitFor("the lock event to end (" + why + ")", () -> GameScreen.state == 96, 5000);
        // Three more frames pass after play resumes before the door's action is read.
        game.frames(3);
        assertEquals(why + ": the door stays shut", 0, door.action);
        assertEquals(why + ": event 38 not done", 0, GameScreen.eventsDone[38]);
    }

    private void assertUnsolved(String why) {
        assertNotNull(why + ": the card is kept", GameScreen.player.findItem((short) 10));
        assertEquals(why + ": event 36 not done", 0, GameScreen.eventsDone[36]);
    }

    /** The computer's password pad, its cursor on the cell. */
    private boolean padAt(int cell) {
        // Cells are 24 px apart: cell 15 is checked at x 5 * 24 + 15 = 135, y 24 + 215 = 239.
        return game.pixel(cell % 10 * 24 + 15, cell / 10 * 24 + 215) == ARROW;
    }

    private void arrive(int map, int x, int y) {
        // Both conditions are needed, as state alone would still hold on the old map before the
        // change.
        game.waitFor("map " + map, () -> GameScreen.state == 96 && mapId() == map, 10000);
        // Each landing coordinate may be off by up to 3 px.
        assertEquals("x in map " + map, x, GameScreen.player.getPosX(), 3);
        assertEquals("y in map " + map, y, GameScreen.player.getPosY(), 3);
    }

    static int mapId() {
        try {
            Field field = GameScreen.class.getDeclaredField("mapId");
            field.setAccessible(true);
            // getInt fails when the current screen is not a GameScreen, and the catch turns that
            // into -1 so arrive keeps waiting.
            return field.getInt(GameCanvas.screen);
        } catch (Exception e) {
            return -1;
        }
    }
}
