/*
 * Drives the running game through the emulator to check how each kind of actor behaves in a fight.
 * Each test loads a map with the player at a set position and finds actors on screen by exact
 * class and save index. It then waits on their fields, the player's health or screen pixels. The
 * helpers actor, shoot and aim are also used by HurtTest. shoot raises the gun if needed, aim
 * steers the sight with held arrow keys until it is within 3 px of a point on the target, and only
 * then does shoot fire. The cannon test reads private fields by reflection to check how many steps
 * the event ran.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Job 18: each actor type does what its class does in a fight. */
public class FightTest {
    /**
     * Inventory for load as {item id, count} pairs: item 1 (the pistol, whose rounds other tests
     * read) and 30 of item 2, its ammo.
     */
    static final int[][] PISTOL = {{1, 1}, {2, 30}};
    private final Emulator game = Emulator.start();

    /** The on-screen actor of this class and save index (0 for untracked ones). */
    static GameActor actor(Class<?> type, int saveIndex) {
        // A one-element array lets the lambda below store its result, since captured locals must
        // be effectively final.
        GameActor[] found = new GameActor[1];
        Emulator.start().waitFor(type + " on screen", () -> {
            // Iterates over a toArray snapshot, not the live collection.
            for (Object o : GameScreen.getTopSprites().toArray()) {
                // Matches the exact class, so subclasses never count. If several actors match, the
                // last one in the snapshot wins.
                if (o.getClass() == type && ((GameActor) o).saveIndex == saveIndex) {
                    found[0] = (GameActor) o;
                }
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    /** As a player: fire raises the gun, arrows move the sight onto the target (dy above its feet), fire shoots. */
    static void shoot(Emulator game, GameActor t, int dy) {
        PlayerUnit p = GameScreen.player;
        // Fire is pressed only when the gun is down, because fire while aiming would shoot instead
        // of raising the gun.
        if (!p.isAiming()) {
            game.press(Emulator.FIRE);
            game.frames(2);
        }
        // State 96 is play. If a hint (state 98) opens mid-aim, aim stops steering.
        Emulator.Condition aiming = () -> p.isAiming() && GameScreen.state == 96;
        aim(game, t, 0, dy, aiming);
        // The shot is skipped when the gun is no longer aimed in play, so a hint page is never
        // turned by this press.
        if (aiming.holds()) {
            game.press(Emulator.FIRE);
            game.frames(6);
        }
    }

    /** Arrows move the sight onto the target (dx right of its middle, dy above its feet) while the condition holds. */
    static void aim(Emulator game, GameActor t, int dx, int dy, Emulator.Condition on) {
        // Uses the display's raw key events so a key can stay held down between keyPressed and
        // keyReleased, instead of being pressed once.
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // At most 12 corrections. Each one fixes one axis, and the loop gives up early if the
        // condition stops holding.
        for (int i = 0; i < 12 && on.holds(); i++) {
            // The horizontal error is fixed first. Vertical steering only starts once x is within
            // 3 px.
            boolean h = Math.abs(miss(t, dx, dy, true)) > 3;
            // sign keeps the first error's direction. For example, e = -20 means the point is 20
            // px left of the sight, so LEFT is held.
            int e = miss(t, dx, dy, h), sign = e;
            if (Math.abs(e) <= 3) {
                break;
            }
            // miss is the target minus the sight, so a negative value means the point lies left of
            // or above the sight.
            int key = h ? (e < 0 ? Emulator.LEFT : Emulator.RIGHT) : (e < 0 ? Emulator.UP : Emulator.DOWN);
            keys.keyPressed(key);
            // Holds the key until the error in the first direction falls to 3 or less, or changes
            // sign after an overshoot (the product drops below 4), or 2 s pass.
            for (long end = System.currentTimeMillis() + 2000; miss(t, dx, dy, h) * sign > 3 && System.currentTimeMillis() < end;) {
                Emulator.pause(5);
            }
            keys.keyReleased(key);
            game.frames(1);
        }
    }

    /**
     * Target point minus sight along one axis. For example, posX 100, width 20, dx 0 and shootX 90
     * give 20, so the sight must move 20 px right.
     */
    private static int miss(GameActor t, int dx, int dy, boolean h) {
        return h ? t.posX + t.width / 2 + dx - GameScreen.shootX : t.posY + dy - GameScreen.shootY;
    }

    @Test
    public void zombiesComeToStrikeAndAPistolHeadShotKillsOneForGood() {
        // Map 2 with the player at (232, 160), PISTOL as inventory, item 1 held, events {2} done
        // and hints off.
        game.load(2, 232, 160, 6, PISTOL, 1, new int[] {2}, false);
        GameActor near = actor(Enemy.class, 2), far = actor(Enemy.class, 1), chaser = actor(Chaser.class, 3);
        // gap is the near zombie's Manhattan distance to the player's start, and chaserY is the
        // chaser's start row. Both are compared at the end.
        int gap = Math.abs(near.posX - 232) + Math.abs(near.posY - 160), chaserY = chaser.posY;
        // Shoots until the far zombie's health leaves 30, checking before each shot that it has
        // not moved from x 96.
        for (int shot = 0; far.health == 30; shot++) {
            assertTrue("a hit within 8 shots", shot < 8);
            assertEquals("the zombie out of reach (4 tiles) waits", 96, far.posX);
            // Aims 42 px above its feet, at the head as the test name has it.
            shoot(game, far, -42);
        }
        assertEquals("one pistol shot (10) in the head kills at once", 0, far.health);
        game.waitFor("the dead zombie to go", () -> !GameScreen.getTopSprites().contains(far), 3000);
        assertTrue("it drops worms", GameScreen.effects.size() > 0);
        // actorsGone is indexed by save index, so entry 1 is the far zombie.
        assertEquals("it stays dead", 1, GameScreen.actorsGone[1]);
        game.waitFor("the other zombie to strike", () -> GameScreen.player.health < 100, 10000);
        assertEquals("a zombie strike takes 5", 95, GameScreen.player.health);
        assertTrue("it came to the player", Math.abs(near.posX - 232) + Math.abs(near.posY - 160) < gap);
        assertEquals("the chaser waits while the player is over 50 px away", chaserY, chaser.posY);
    }

    @Test
    public void gunPostShootsUpAndTheAllyShootsAZombieInItsLine() {
        game.load(2, 232, 160, 6, PISTOL, 1, new int[] {2}, false);
        GameActor post = actor(SkillEffect.class, 0);
        FireGun[] shot = new FireGun[1];
        game.waitFor("the gun post's shot", () -> {
            for (Object o : GameScreen.screenEffects.toArray()) {
                // The gun post's shot is the effect whose x is exactly 10 right of the post.
                shot[0] = ((FireGun) o).posX == post.posX + 10 ? (FireGun) o : shot[0];
            }
            return shot[0] != null;
        }, 5000);
        int y = shot[0].posY;
        game.frames(2);
        // Either the shot rose within 2 frames, or it had already left the effect list.
        assertTrue("it flies up", shot[0].posY < y || !GameScreen.screenEffects.contains(shot[0]));

        // Reloads with the player at x 40 to meet the ally.
        game.load(2, 40, 160, 6, PISTOL, 1, new int[] {2}, false);
        GameActor ally = actor(ChaseMonster.class, 0), zombie = actor(Enemy.class, 1);
        boolean[] fired = new boolean[1];
        game.waitFor("the ally to shoot the zombie coming to the player", () -> {
            // Latches true if the ally's action is ever seen in 8..11, but only at the moments the
            // condition is polled.
            fired[0] |= ally.action >= 8 && ally.action <= 11;
            return zombie.health < 30;
        }, 15000);
        assertTrue(fired[0]);
    }

    @Test
    public void soldierTurret3AndFloorTrapEachHurtThePlayer() {
        // Arguments are the player's position, the actor's class and save index, and the range of
        // its attack actions.
        hurts(180, 288, Soldier.class, 10, 10, 11);
        hurts(448, 256, Turret3.class, 11, 8, 11);
        hurts(240, 300, AreaSkill.class, 0, 8, 8);
    }

    /** Standing at x, y in map 3, the player is hurt by 5 (the actor's attack) after its attack action. */
    private void hurts(int x, int y, Class<?> type, int saveIndex, int from, int to) {
        game.load(3, x, y, 6, PISTOL, 1, new int[0], false);
        GameActor a = actor(type, saveIndex);
        boolean[] attacked = new boolean[1];
        game.waitFor(type + " to hurt the player", () -> {
            // Latches a sighting of the attack action before the hit ends the wait.
            attacked[0] |= a.action >= from && a.action <= to;
            return GameScreen.player.health < 100;
        }, 8000);
        assertTrue(type + " attacked", attacked[0]);
        assertEquals(type + "'s attack takes 5", 95, GameScreen.player.health);
    }

    @Test
    public void aTurretHitByTheRifleComesOnToStrike() {
        // Inventory of item 8 and 16 of item 9, with item 8 held. Other tests use this as the
        // rifle.
        game.load(3, 380, 140, 6, new int[][] {{8, 1}, {9, 16}}, 8, new int[0], false);
        GameActor turret = actor(Turret.class, 0);
        game.waitFor("the turret to come down into the rifle's line, facing right", () -> turret.posY > 96 && turret.action == 7, 5000);
        // The first fire raises the rifle and the second shoots.
        game.press(Emulator.FIRE);
        game.press(Emulator.FIRE);
        game.waitFor("the rifle's hit", () -> turret.health < 80, 2000);
        int x = turret.posX;
        // Ends on either the charged strike or a move more than 6 px left. The assertion then
        // accepts only the strike without any retreat.
        game.waitFor("its charged strike to the right (23), or a retreat", () -> turret.action == 23 || turret.posX < x - 6, 5000);
        assertTrue("it came on toward the player: x " + x + " -> " + turret.posX, turret.posX >= x);
    }

    @Test
    public void bossBarShowsAndShrinksAsTheMonsterIsHit() {
        game.load(3, 200, 345, 7, new int[][] {{8, 1}, {9, 16}}, 8, new int[0], false);
        game.waitFor("the full boss bar", () -> game.pixel(190, 297) == 0xFF5000, 3000);
        GameActor monster = actor(Monster.class, 12);
        // After each shot, within polls for up to 1 s for the hit. At most 4 shots are allowed.
        for (int shot = 0; !HurtTest.within(() -> monster.health < 100, 1000); shot++) {
            assertTrue("a hit within 4 shots", shot < 4);
            shoot(game, monster, -32);
        }
        game.waitFor("its boss bar width to fall", () -> Monster.bossBarWidth < 150, 1000);
        game.waitFor("the boss bar to shrink", () -> game.pixel(190, 297) == 0x3C3C3C, 3000);
    }

    @Test
    public void cannonEventPutsTheCannonUnderTheArrowKeysAndItFires() throws Exception {
        game.load(3, 224, 576, 4, PISTOL, 1, new int[0], false);
        game.walkTo(224, 530, true);
        game.waitFor("event 63", () -> GameScreen.state == 98 && HurtTest.screen().eventId == 63, 5000);
        HurtTest.readText(game);
        game.waitFor("the cannon to take aim (kind 24)", () -> Turret2.aiming, 5000);
        // Private fields: currentEvent holds the running event object on the screen, and step is
        // its frame counter on Stage.
        Field current = GameScreen.class.getDeclaredField("currentEvent"), step = Stage.class.getDeclaredField("step");
        current.setAccessible(true);
        step.setAccessible(true);
        Object cannon = current.get(HurtTest.screen());
        // The sight's x before LEFT is held for 300 ms.
        int x = GameScreen.shootX;
        game.hold(Emulator.LEFT, 300);
        assertTrue("left steers the sight", GameScreen.shootX < x);
        Vector fallen = new Vector();
        boolean[] worms = new boolean[1];
        // Runs for up to 30 s while the cannon aims, trying to fell every live zombie that
        // appears.
        for (long end = System.currentTimeMillis() + 30000; Turret2.aiming && System.currentTimeMillis() < end;) {
            for (Object o : GameScreen.getTopSprites().toArray()) {
                GameActor z = (GameActor) o;
                // aiming is checked again because the cannon can stop between sprites.
                if (z.getClass() == Enemy.class && z.health > 0 && Turret2.aiming) {
                    // its shots leave the muzzle (x+35, y-95) parallel to the line from its foot (x+20, y-20)
                    // to the sight: the sight goes 15 left of and 75 below the zombie's head
                    aim(game, z, -15, -42 + 75, () -> Turret2.aiming && z.health > 0);
                    // Allows 1.5 s for the zombie to fall. Zombies that survive are simply retried
                    // on later passes.
                    if (HurtTest.within(() -> z.health <= 0, 1500)) {
                        assertTrue("it came at the cannon", z.posY > 384);
                        fallen.addElement(z);
                    }
                }
                // Notes worms at any moment, since they may be gone by the time the loop ends.
                worms[0] |= GameScreen.effects.size() > 0;
            }
            Emulator.pause(20);
        }
        assertTrue("the cannon's shots fell zombies", fallen.size() >= 2);
        game.waitFor("the fallen zombies to leave", () -> {
            for (Object z : fallen.toArray()) {
                if (GameScreen.getTopSprites().contains(z)) {
                    return false;
                }
            }
            return true;
        }, 3000);
        assertTrue("they dropped worms", worms[0]);
        game.waitFor("the cannon to stop", () -> !Turret2.aiming, 3000);
        // step counts the event's frames, so fewer than 600 means the event stopped before its
        // limit.
        assertTrue("it stopped because they fell, before its 600-frame limit", step.getInt(cannon) < 600);
        HurtTest.readHint(game);
        game.waitFor("the event to end", () -> GameScreen.eventsDone[63] == 1, 5000);
    }
}
