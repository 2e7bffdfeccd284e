/*
 * A full-screen canvas that drives the game. Its constructor shows the title scene and starts a
 * thread that calls the current screen's update and requests a repaint about every 45 ms while
 * MMORPGMidlet.running is true. paint and key events are forwarded to the static screen, so
 * whichever GameCore is assigned there receives both drawing and input.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static GameCore screen = null;
    private static long frameStart;
    private static long frameTime;
    private static int frameInterval = 45;

    GameCanvas() {
        screen = new TitleScene(0);
        setFullScreenMode(true);
        new Thread(this).start();
    }

    protected final void paint(Graphics g) {
        g.setFont(GameCore.font);
        screen.render(g);
    }

    protected final void keyPressed(int keyCode) {
        // After a load failure, a key press only clears the flag and is not passed on.
        if (GameCore.loadFailed) {
            GameCore.loadFailed = false;
        } else {
            screen.onKeyPressed(GameCore.mapKeyCode(keyCode));
        }
    }

    public final void keyReleased(int keyCode) {
        // Releases pass the raw key code, while presses are mapped through mapKeyCode first.
        screen.onKeyReleased(keyCode);
    }

    protected final void hideNotify() {
        // Losing the display in state 96, 97 or 98 opens the in-game menu.
        if (GameScreen.state == 96 || GameScreen.state == 98 || GameScreen.state == 97) {
            GameScreen.openMenu();
        }
    }

    protected final void showNotify() {
    }

    public final void run() {
        // Any exception thrown inside ends the loop, and with it the game thread, after its stack
        // trace is printed.
        try {
            while (MMORPGMidlet.running) {
                frameStart = System.currentTimeMillis();
                screen.update();
                repaint();
                // Sleep for the rest of the frame interval, or at least 1 ms.
                frameTime = System.currentTimeMillis() - frameStart;
                // For example, a 30 ms frame sleeps 15 ms, and a 60 ms frame sleeps 1 ms so other
                // threads still get time.
                if (frameTime < frameInterval) {
                    frameTime = frameInterval - frameTime;
                } else {
                    frameTime = 0L;
                }

                if (frameTime > 0L) {
                    Thread.sleep(frameTime);
                } else {
                    Thread.sleep(1L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
