/*
 * Shared helpers for waiting with a timeout, reading event text page by page and dying in the gas,
 * plus tests of first-time hints and the path from death to the title. screen and dialog expose
 * the current GameScreen and its private static SmsSender field. readText presses fire whenever a
 * page is full while the same event stage stays on screen. readHint repeats readText until play
 * (state 96) resumes. FightTest and PaidServicesTest reuse these helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 19: first-time hints, death, game over and declining the revive offer. */
public class HurtTest {
    private final Emulator game = Emulator.start();

    static GameScreen screen() {
        // Assumes a GameScreen is showing. Otherwise the cast throws ClassCastException.
        return (GameScreen) GameCanvas.screen;
    }

    static SmsSender dialog() throws Exception {
        Field f = GameScreen.class.getDeclaredField("dialog");
        f.setAccessible(true);
        // The field is static, so get takes null as its instance.
        return (SmsSender) f.get(null);
    }

    static boolean within(Emulator.Condition c, long millis) {
        // Polls every 20 ms and returns false instead of failing once millis pass. A condition
        // that already holds returns true with no pause.
        for (long end = System.currentTimeMillis() + millis; !c.holds(); Emulator.pause(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    /** Reads the text (dialog or hint) of the event stage on screen as a reader does: fire once a page is full. */
    static void readText(Emulator game) {
        // The stage index is kept so reading stops once the event moves to its next stage or play
        // resumes.
        int stage = screen().eventIndex;
        while (GameScreen.state == 98 && screen().eventIndex == stage) {
            game.waitFor("a full page", () -> screen().eventIndex != stage || GameCore.pageState == 1 || GameCore.pageState == 2, 8000);
            // Checked again because the wait may have ended on a stage change, and a fire press
            // then would act on the next stage.
            if (GameScreen.state == 98 && screen().eventIndex == stage) {
                game.press(Emulator.FIRE);
                game.frames(2);
            }
        }
    }

    /** Reads the event on screen (a hint) to its end. */
    static void readHint(Emulator game) {
        // readText runs inside the condition, so hints that follow one another are all read until
        // play resumes, within 20 s.
        game.waitFor("play after the hint", () -> {
            if (GameScreen.state == 98) {
                readText(game);
            }
            return GameScreen.state == 96;
        }, 20000);
    }

    /** Walks up the gas corridor from the south hall into the gas (event 4) and stays there. */
    static void walkIntoTheGas(Emulator game, boolean hints) {
        // Starts in the south hall, then walks north to y 380 to enter the gas.
        game.load(2, 432, 470, 4, FightTest.PISTOL, 1, new int[] {2}, hints);
        game.walkTo(432, 380, true);
        game.waitFor("the gas event", () -> GameScreen.state == 98 && screen().eventId == 4, 5000);
        readHint(game);
    }

    /** Waits in the gas (10 hp every 20 frames) until death and the revive offer (SmsSender dialog). */
    static SmsSender dieAndGetTheReviveOffer(Emulator game) throws Exception {
        // At 10 hp every 20 frames, full health of 100 lasts about 200 frames.
        game.waitFor("death", () -> GameScreen.player.dead, 20000);
        game.waitFor("the revive offer", () -> GameScreen.state == 65, 8000);
        return dialog();
    }

    @Test
    public void firstFireFirstAimedShotAndFirstEnemyHitShowTheirHints() {
        // Hints on, so first-time events show.
        game.load(2, 260, 285, 6, FightTest.PISTOL, 1, new int[] {2}, true);
        game.press(Emulator.FIRE);
        game.waitFor("a hint", () -> GameScreen.state == 98, 3000);
        assertEquals("the first fire's hint", 23, screen().eventId);
        readHint(game);
        assertTrue("fire raised the gun", GameScreen.player.isAiming());
        // Fire while already aiming is the first aimed shot.
        game.press(Emulator.FIRE);
        game.waitFor("a hint", () -> GameScreen.state == 98, 3000);
        assertEquals("the first aimed shot's hint", 24, screen().eventId);
        readHint(game);
        GameActor chaser = FightTest.actor(Chaser.class, 3);
        for (int shot = 0; chaser.health == 30; shot++) {
            assertTrue("the chaser hit within 8 shots", shot < 8);
            FightTest.shoot(game, chaser, -20);
        }
        game.waitFor("a hint", () -> GameScreen.state == 98, 3000);
        assertEquals("the first enemy hit's hint", 26, screen().eventId);
    }

    @Test
    public void deathEndsInGameOverAndDecliningTheReviveLeadsToTheTitle() throws Exception {
        walkIntoTheGas(game, true);
        game.waitFor("a hint", () -> GameScreen.state == 98, 3000);
        assertEquals("the first hit taken's hint", 25, screen().eventId);
        assertTrue("the gas hurt", GameScreen.player.health < 100);
        readHint(game);
        SmsSender offer = dieAndGetTheReviveOffer(game);
        assertEquals("free trial revive offer (确定/取消)", 6, offer.state);
        assertEquals(1, offer.type);
        // Right soft declines the offer.
        game.press(Emulator.SOFT_RIGHT);
        game.waitFor("game over", () -> GameScreen.state == 71 && game.pixel(120, 160) == 0x780000, 3000);
        game.waitFor("the title", () -> GameCanvas.screen instanceof TitleScene, 5000);
    }
}
