import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Title job 7 (more games); it ends the MIDlet, so it has a game (JVM) of its own. */
public class MoreGamesTest {
    @Test
    public void moreGamesOpensSmsSenderInfoThenTheMidletEnds() {
        Emulator game = Emulator.start();
        // Kept here because instance becomes null once the MIDlet ends.
        MIDlet midlet = MMORPGMidlet.instance;
        game.waitForPixel("the second logo", 120, 160, 0x009696, 5000);
        game.waitForSoundPrompt();
        game.press(Emulator.SOFT_RIGHT);
        // SmsSender.init() has run (during the second logo); the stand-in SDK gives "" (no
        // More-Games property), so give it an address that can only come from SmsSender.info
        SmsSender.info = "http://example.com/more-games";
        // Title entry 5 is more games.
        game.chooseTitleEntry(5);
        game.waitFor("the MIDlet to end", new Emulator.Condition() {
            public boolean holds() {
                return MMORPGMidlet.instance == null;
            }
        }, 5000);
        assertNotSame("the phone no longer runs the game", midlet, MIDletBridge.getCurrentMIDlet());
        // platformRequest holds the address that the game asked the platform to open.
        assertEquals("http://example.com/more-games", game.platformRequest);
    }
}
