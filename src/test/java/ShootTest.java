/*
 * Checks the player's moves and guns against the game's state: the dodge roll, aiming and moving
 * the sight, pistol shots, reloads, and the rifle's bullet. Fields are read directly or by
 * reflection where private. One test checks FixedMath alone, without the emulator screen.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Job 10: '7' dodges, fire aims, arrows move the sight, fire shoots a round, '*' reloads. */
public class ShootTest {
    private final Emulator game = Emulator.start();

    @Test
    public void dodgeAimMoveTheSightShootAndReload() {
        game.load(2, 300, 600, 6, new int[][] {{1, 1}, {2, 30}}, 1, new int[] {2}, false);
        PlayerUnit p = GameScreen.player;
        game.press(Emulator.KEY_7);
        // Actions 60 to 63 are the roll, and 62 rolls left.
        assertEquals("'7' rolls left", 62, p.action);
        game.waitFor("the roll to end", () -> p.action < 60 || p.action > 63, 3000);
        // The player started at x 300, so the roll must carry it more than 20 px.
        assertTrue("the roll moved the player left: x " + p.getPosX(), p.getPosX() < 280);

        game.press(Emulator.FIRE);
        assertTrue("fire aims", p.isAiming());
        int sightY = GameScreen.shootY;
        game.hold(Emulator.UP, 300);
        game.frames(2);
        // Holding UP for 300 ms must lift the sight by more than 10 px.
        assertTrue("up moves the sight up: " + sightY + " -> " + GameScreen.shootY, GameScreen.shootY < sightY - 10);

        game.press(Emulator.FIRE);
        game.waitFor("the pistol's FireGun", () -> !GameScreen.screenEffects.isEmpty(), 2000);
        // The magazine holds 15, so one shot leaves 14.
        assertEquals("the shot took a round", 14, p.currentItem.rounds);
        game.press(Emulator.STAR);
        game.waitFor("the reload", () -> p.currentItem.rounds == 15, 3000);
        // A reload from 30 ammo moves the one missing round, leaving 29.
        assertEquals("one round taken from the ammo item", 29, p.findItem((short) 2).count);
    }

    @Test
    public void theRifleFiresItsBulletNotAFireGun() throws Exception {
        game.load(2, 300, 600, 4, new int[][] {{8, 1}, {9, 16}}, 8, new int[] {2}, false);
        PlayerUnit p = GameScreen.player;
        Field field = PlayerUnit.class.getDeclaredField("bullet");
        field.setAccessible(true);
        GameActor bullet = (GameActor) field.get(p);
        game.press(Emulator.FIRE);
        game.waitFor("the rifle's aim (actions 68-75)", () -> p.action >= 68 && p.action <= 75, 2000);
        game.press(Emulator.FIRE);
        // The private bullet is placed at the player's position when launched.
        game.waitFor("the rifle's bullet, launched from the player", () -> bullet.getPosX() == 300 && bullet.getPosY() == 600, 2000);
        // One rifle shot takes a round, leaving 7.
        assertEquals("the shot took a round", 7, p.currentItem.rounds);
        assertTrue("no pistol FireGun", GameScreen.screenEffects.isEmpty());
    }

    @Test
    public void theRiflesShotStopsAtTheWallBelowAtItsHitFrame() throws Exception {
        game.load(2, 300, 600, 5, new int[][] {{8, 1}, {9, 16}}, 8, new int[] {2}, false);
        Field field = PlayerUnit.class.getDeclaredField("bullet"), frame = GameActor.class.getDeclaredField("frameIndex");
        field.setAccessible(true);
        frame.setAccessible(true);
        GameActor bullet = (GameActor) field.get(GameScreen.player);
        game.press(Emulator.FIRE);
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Holds fire through the display so the shot fires during polling.
        keys.keyPressed(Emulator.FIRE);
        boolean fired = false, further = false;
        // Polls every 2 ms for up to 2 s, until the bullet has fired and gone inactive.
        for (long end = System.currentTimeMillis() + 2000; !(fired && !bullet.active) && System.currentTimeMillis() < end; Emulator.pause(2)) {
            fired |= bullet.active && bullet.action == 4;
            // further records frame 3 of the bullet ever being seen after firing.
            further |= fired && bullet.active && frame.getInt(bullet) == 3;
        }
        keys.keyReleased(Emulator.FIRE);
        assertTrue("the rifle's bullet fired down (action 4)", fired);
        assertFalse("the wall (row 19) under its hit box stops it: it flies no further", further || bullet.active);
    }

    @Test
    public void fixedPointProductsOfLargeFractionsStayRight() {
        // Expects the raw product shifted right by 12 (4096 as one): 49151 × 49151 = 2,415,820,801
        // / 4096 ≈ 589,800, and that raw product exceeds the int maximum.
        assertEquals("11.9998 squared", 589800, FixedMath.multiply(49151, 49151));
    }

    @Test
    public void outOfRoundsFireReloadsInsteadAndUsesUpAShortAmmoItem() {
        game.load(2, 300, 600, 4, new int[][] {{1, 1}, {2, 5}}, 1, new int[] {2}, false);
        PlayerUnit p = GameScreen.player;
        // An empty magazine, so fire must reload rather than aim.
        p.currentItem.rounds = 0;
        game.press(Emulator.FIRE);
        game.press(Emulator.FIRE);
        assertFalse("reloading, not aiming", p.isAiming());
        game.waitFor("the reload", () -> p.currentItem.rounds == 5, 3000);
        // Reloading the last 5 rounds uses up the ammo item, which is then removed.
        assertNull("the 5 rounds left emptied the ammo item", p.findItem((short) 2));
        assertTrue("no shot", GameScreen.screenEffects.isEmpty());
    }
}
