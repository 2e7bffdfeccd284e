/*
 * Checks the SmsSender offers during play. Accepting a free trial revive restores the player. The
 * full-game offer at the exit to map 6 fails to send, returns, and can be cancelled to the title.
 * accept takes a trial offer through its confirmation and success pages. The offers are reached
 * through HurtTest's helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 21: the SmsSender offers with the billing stand-in (GameCore.flag < 2: free trial offers apply). */
public class PaidServicesTest {
    private final Emulator game = Emulator.start();

    /** 确定 (left soft) on a free trial offer shows "购买成功" (state 5); left soft ("返回") again takes it. */
    private void accept(SmsSender offer) {
        // Precondition: state 6 is the free trial offer.
        assertEquals("free trial offer (确定/取消)", 6, offer.state);
        game.press(Emulator.SOFT_LEFT);
        // State 5 is the success page, the only page accept leaves with the second left soft.
        game.waitFor("购买成功", () -> offer.state == 5, 2000);
        game.press(Emulator.SOFT_LEFT);
    }

    @Test
    public void freeTrialReviveGivesFullHp() throws Exception {
        HurtTest.walkIntoTheGas(game, false);
        accept(HurtTest.dieAndGetTheReviveOffer(game));
        game.waitFor("play again", () -> GameScreen.state == 96, 2000);
        assertEquals("full hp", 100, GameScreen.player.health);
        assertFalse("alive", GameScreen.player.dead);
    }

    @Test
    public void fullGameOfferAtTheExitToMap6EndsUnpaidAndItsCancelLeadsToTheTitle() throws Exception {
        game.load(2, 392, 128, 4, FightTest.PISTOL, 1, new int[] {2}, false);
        // The camera object is kept to check by identity that the map did not change.
        Object map = GameScreen.camera;
        game.walkTo(392, 40, true);
        game.waitFor("the full game offer", () -> GameScreen.state == 65, 3000);
        SmsSender offer = HurtTest.dialog();
        assertEquals("paid offer (发送/取消)", 0, offer.state);
        int x = GameScreen.player.getPosX(), y = GameScreen.player.getPosY();
        game.press(Emulator.SOFT_LEFT);
        boolean[] bought = new boolean[1];
        // bought latches if the success state 5 is ever seen. State 4 is the failure page named in
        // the wait.
        game.waitFor("发送失败，请重试", () -> (bought[0] |= offer.state == 5) || offer.state == 4, 8000);
        // State 0 means the paid offer is back after the failure.
        game.waitFor("the offer again", () -> (bought[0] |= offer.state == 5) || offer.state == 0, 5000);
        assertFalse("never bought", bought[0]);
        Field sent = SmsSender.class.getDeclaredField("sent");
        sent.setAccessible(true);
        // The private sent counter, read by reflection, stays 0.
        assertEquals("no message sent", 0, sent.getInt(offer));
        assertTrue("still unpaid", GameCore.flag < 2);
        assertTrue("still in map 2 at the exit", map == GameScreen.camera
                && x == GameScreen.player.getPosX() && y == GameScreen.player.getPosY());
        // Right soft cancels the paid offer.
        game.press(Emulator.SOFT_RIGHT);
        game.waitFor("the title", () -> GameCanvas.screen instanceof TitleScene, 3000);
    }
}
