import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Title job 8 (exit); it ends the MIDlet, so it has a game (JVM) of its own. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        Emulator game = Emulator.start();
        MIDlet midlet = MMORPGMidlet.instance;
        // Starts the title directly, since this JVM runs only this test.
        GameCanvas.screen = new TitleScene(21);
        // Exit is the last of the seven entries, reached by one press up.
        game.chooseTitleEntry(6);
        game.waitFor("the MIDlet to end", new Emulator.Condition() {
            public boolean holds() {
                return MMORPGMidlet.instance == null;
            }
        }, 5000);
        assertNotSame("the phone no longer runs the game", midlet, MIDletBridge.getCurrentMIDlet());
        // Set only through the emulator's platformRequest. It stays null here because nothing else
        // in this JVM calls it.
        assertNull("exit opens no address", game.platformRequest);
    }
}
