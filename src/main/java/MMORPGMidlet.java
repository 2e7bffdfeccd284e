/*
 * The MIDlet entry point. It keeps a static instance, builds the canvas (and with it the game
 * thread) in a field initializer, and shows the canvas on start. Start and pause both open the
 * in-game menu when the state is 96, 97 or 98; exit notifies the platform and clears instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MMORPGMidlet extends MIDlet {
    static MMORPGMidlet instance;
    /**
     * Field initializers run before the constructor body, so the canvas and its thread exist
     * before instance is assigned.
     */
    private GameCanvas canvas = new GameCanvas();
    static boolean running = true;

    public MMORPGMidlet() {
        instance = this;
    }

    public void startApp() {
        if (GameScreen.state == 96 || GameScreen.state == 98 || GameScreen.state == 97) {
            GameScreen.openMenu();
        }
        Display.getDisplay(this).setCurrent(canvas);
        if (GameScreen.state == 96 || GameScreen.state == 98 || GameScreen.state == 97) {
            GameScreen.openMenu();
        }
    }

    public void pauseApp() {
        if (GameScreen.state == 96 || GameScreen.state == 98 || GameScreen.state == 97) {
            GameScreen.openMenu();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Requires instance to be set; calling exit a second time would throw NullPointerException.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
