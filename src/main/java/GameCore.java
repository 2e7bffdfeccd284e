/*
 * Supplies the shared base for game screens: subclasses implement update, render and key handling,
 * while static helpers cover key remapping, image loading, strip-based tile and digit drawing,
 * text wrapping and paging, little-endian decoding, string splitting, random numbers, sound,
 * vibration and a translucent overlay. Paged text keeps its state in the static textPage and len
 * counters, which drawTextPages reads and nextTextPage and resetCounters reset. Music is two-step:
 * playMusic prepares curPlayer and resumeMusic starts it. The soundOn and vibrateOn flags gate the
 * sound and vibration calls.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public abstract class GameCore {


    /**
     * len is how many characters of the current text page drawTextPages shows; pageState is
     * cleared together with it.
     */
    static int
            pageState,
            len;
    private static int textPage;


    public static int screenWidth = 240;
    public static int screenHeight = 320;


    /**
     * Overwritten by TileMap with the first byte of a map's image info file, so tile maths follows
     * the loaded map.
     */
    public static byte tileSize = 32;

    public static boolean loadFailed = false;
    public static boolean soundOn = true;
    public static boolean vibrateOn = true;
    public static byte flag = 0;


    private static Player
            curPlayer = null,
            soundPlayer = null;




    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one wide glyph in the small system font; drawWrappedText uses it as the width of
     * every character when deciding how many fit on a line.
     */
    static int fontCharWidth = font.charWidth('科');
    public static int fontHeight = font.getHeight() + 2;

    public abstract void update();

    public abstract void render(Graphics g);

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    // Maps the numeric keys to the device's direction key codes (-1 up, -2 down, -3 left, -4 right, -5 fire)
    public static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                return -1;
            case Canvas.KEY_NUM8:
                return -2;
            case Canvas.KEY_NUM4:
                return -3;
            case Canvas.KEY_NUM6:
                return -4;
            case Canvas.KEY_NUM5:
                return -5;
            default:
                return keyCode;
        }
    }

    public static void printLog(String s) {
        System.out.println(s);
    }

    static void resetCounters() {
        pageState = 0;
        len = 0;
        textPage = 0;
    }

    protected static void onLoad() {
    }

    /**
     * Loads /Image/<name>.png from the jar; on any failure it prints the stack trace and returns
     * null, so callers must handle a null image.
     */
    public static Image loadImage(String imgName) {
        Image img = null;
        try {
            img = Image.createImage(new StringBuffer().append("/Image/")
                    .append(imgName).append(".png").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }



    /**
     * Draws a non-negative number below 1000000 in 3-by-5 cells from a strip whose column n holds
     * digit n, so 472 draws 4 at x, 7 at x+3 and 2 at x+6; larger values draw nothing.
     */
    static final void drawNumber(Graphics g, int num, int x, int y, int width,
                                 int height, Image font) {
        if (num < 10)
            drawTile(font, num, x, y, 3, 5, 0, g);
        else if (num >= 10 && num < 100) {
            drawTile(font, num / 10, x, y, 3, 5, 0, g);
            drawTile(font, num % 10, x + 3, y, 3, 5, 0, g);
        } else if (num >= 100 && num < 1000) {
            drawTile(font, num / 100, x, y, 3, 5, 0, g);
            drawTile(font, num % 100 / 10, x + 3, y, 3, 5, 0, g);
            drawTile(font, num % 100 % 10, x + 6, y, 3, 5, 0, g);
        } else if (num >= 1000 && num < 10000) {
            drawTile(font, num / 1000, x, y, 3, 5, 0, g);
            drawTile(font, num % 1000 / 100, x + 3, y, 3, 5, 0, g);
            drawTile(font, num % 100 / 10, x + 6, y, 3, 5, 0, g);
            drawTile(font, num % 1000 % 100 % 10, x + 9, y, 3, 5, 0, g);
        } else if (num >= 10000 && num < 100000) {
            drawTile(font, num / 10000, x, y, 3, 5, 0, g);
            drawTile(font, num % 10000 / 1000, x + 3, y, 3, 5, 0, g);
            drawTile(font, num % 1000 / 100, x + 6, y, 3, 5, 0, g);
            drawTile(font, num % 100 / 10, x + 9, y, 3, 5, 0, g);
            drawTile(font, num % 10000 % 1000 % 100 % 10, x + 12, y, 3, 5, 0,
                    g);
        } else if (num >= 100000 && num < 1000000) {
            drawTile(font, num / 100000, x, y, 3, 5, 0, g);
            drawTile(font, num % 100000 / 10000, x + 3, y, 3, 5, 0, g);
            drawTile(font, num % 10000 / 1000, x + 6, y, 3, 5, 0, g);
            drawTile(font, num % 1000 / 100, x + 9, y, 3, 5, 0, g);
            drawTile(font, num % 100 / 10, x + 12, y, 3, 5, 0, g);
            drawTile(font, num % 100000 % 10000 % 1000 % 100 % 10, x + 15, y,
                    3, 5, 0, g);
        }
    }

    /**
     * Clips to the destination cell and shifts the whole sheet so that column tile and row dist
     * land in it; with 32-pixel tiles, tile 5 and dist 2 the sheet is drawn at (dx-160, dy-64).
     * The previous clip is restored afterwards.
     */
    static final void drawTile(Image tilemap, int tile, int dx, int dy,
                               int tileSizeW, int tileSizeH, int dist, Graphics g) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        g.setClip(dx, dy, tileSizeW, tileSizeH);
        g.drawImage(tilemap, dx - tile * tileSizeW, dy - dist * tileSizeH,
                Graphics.LEFT | Graphics.TOP);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Draws the sheet's top-left tileSizeW by tileSizeH area at x 3 and y 3+(50-tileSizeH), so its
     * bottom edge always sits at y 53.
     */
    static final void drawClippedImage(Image tilemap, int tile, int dx,
                                       int dy, int tileSizeW, int tileSizeH, int dist, Graphics g) {
        int minus = 3;
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        g.setClip(minus, minus + (50 - tileSizeH), tileSizeW, tileSizeH);
        g.drawImage(tilemap, minus - tileSizeW * 0, minus - tileSizeH * 0,
                Graphics.LEFT | Graphics.TOP);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    static final void drawWrappedText(Graphics g, String text, int width, int y) {
        int textLen = text.length();
        // Characters per line come from the room right of the x position width: with screenWidth
        // 240, width 20 and 12-pixel glyphs, 220/12-1 = 17. lineLen must be positive for the
        // divisions below.
        int lineLen = (GameCore.screenWidth - width) / fontCharWidth - 1;
        for (int i = 0; i < text.length() / lineLen; i++) {
            g.drawString(text.substring(i * lineLen, (i + 1) * lineLen), width, y
                    + i * fontHeight, 0);
        }
        // The remainder goes on the line after the full ones: 40 characters with lineLen 17 draw
        // 0-17, 17-34, then 34-40 at y+2*fontHeight.
        if (text.length() % lineLen != 0)
            g.drawString(text.substring(textLen / lineLen * lineLen, textLen),
                    width, y + textLen / lineLen * fontHeight, 0);
    }

    // Little-endian byte order
    public static int bytesToInt(byte[] b) {
        return (b[3] & 0xff) << 24 | (b[2] & 0xff) << 16 | (b[1] & 0xff) << 8
                | b[0] & 0xff;
    }

    /**
     * Little-endian like bytesToInt: {0x34, 0x12} gives 0x1234; the cast leaves values above
     * 0x7FFF negative.
     */
    public static short bytesToShort(byte[] b) {
        return (short) (b[0] & 0xff | (b[1] & 0xff) << 8);
    }

    public static int stringWidth(String s) {
        return font.charsWidth(s.toCharArray(), 0, s.toCharArray().length);
    }

    /**
     * Splits on every occurrence of separator and keeps empty pieces: "a,,b" gives a, empty, b;
     * "a," gives a and an empty string; text without the separator comes back as one element.
     */
    public static String[] split(String original, String separator) {
        Vector nodes = new Vector();
        int index = original.indexOf(separator);
        int j = 0;
        while (index < original.length() && index != -1) {
            nodes.addElement(original.substring(j, index));
            j = index + separator.length();
            index = original.indexOf(separator, index + separator.length());
        }
        nodes.addElement(original.substring(j));
        String[] result = new String[nodes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) nodes.elementAt(i);
        }
        return result;
    }

    /**
     * Shows the first len characters of page textPage, each page holding max_rows*max_width
     * characters, in rows of max_width spaced sep pixels apart. Returns 2 once the shown text
     * reaches the end, 1 when the page is full, else 0. With max_width 10, max_rows 3, textPage 1
     * and len 25, the page starts at 30 and rows of 10, 10 and 5 are drawn.
     */
    static final byte drawTextPages(Graphics g, String text, int max_width,
                                    int max_rows, int x, int y, int sep) {
        int _begpos = textPage * max_rows * max_width;

        // The row of the last shown character picks the case; len 0 gives row 0 because integer
        // division truncates toward zero, and rows of 3 or more draw nothing.
        switch ((len - 1) / max_width) {
            case 0:
                g.drawSubstring(text, _begpos, len, x, y, 0);
                break;
            case 1:
                g.drawSubstring(text, _begpos, max_width, x, y, 0);
                g.drawSubstring(text, _begpos + max_width, len - max_width, x, y
                        + sep, 0);
                break;
            case 2:
                g.drawSubstring(text, _begpos, max_width, x, y, 0);
                g.drawSubstring(text, _begpos + max_width, max_width, x, y + sep, 0);
                g.drawSubstring(text, _begpos + (max_width << 1), len - (max_width << 1),
                        x, y + (sep << 1), 0);
                break;
        }

        if (_begpos + len == text.length())
            return 2;
        if (len == max_rows * max_width)
            return 1;
        return 0;
    }

    /**
     * Moves to the following page and starts its reveal from zero characters.
     */
    static void nextTextPage() {
        pageState = 0;
        len = 0;
        textPage++;
    }

    /**
     * Returns a value from min to max-1; max must exceed min, since max-min is the divisor.
     */
    public static int randomInt(int min, int max) {
        return min + Math.abs(rnd.nextInt()) % (max - min);
    }

    private static Random rnd = new Random(System.currentTimeMillis());

    static void setLoadFailed(int num, String txt) {
        loadFailed = true;
    }

    /**
     * Stops and closes any running effect player, then loads /mid/<s>.amr and loops it without end
     * (loop count -1); failures are only printed.
     */
    protected final void playSound(String s) {
        if (!soundOn)
            return;
        try {
            if (soundPlayer != null) {
                soundPlayer.stop();
                soundPlayer.close();
            }
            soundPlayer = Manager.createPlayer(getClass().getResourceAsStream(
                    new StringBuffer().append("/mid/").append(s).append(".amr")
                            .toString()), "audio/amr");
            soundPlayer.setLoopCount(-1);
            soundPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name of the last track passed to playMusic; it starts as "1", so a request for "1" is
     * ignored until another track has been chosen.
     */
    private static String bgSound = "1";

    /**
     * Only creates curPlayer and sets its loop count; resumeMusic starts it. The sound check comes
     * before bgSound is updated, so a track refused while sound is off can still load later.
     * stopMusic leaves bgSound set, so asking for the same name again afterwards returns early.
     */
    public static void playMusic(String name, int loopCount, boolean bl) {

        if (name.equals(bgSound))
            return;

        if (!soundOn)
            return;

        bgSound = name;
        try {
            if (curPlayer != null) {
                curPlayer.stop();
                curPlayer.close();
                curPlayer = null;
            }
            curPlayer = Manager.createPlayer(MMORPGMidlet.instance.getClass()
                            .getResourceAsStream(
                                    new StringBuffer().append("/mid/").append(name)
                                            .append(".amr").toString()), "audio/amr");
            curPlayer.setLoopCount(loopCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the prepared player when sound is on; if none is prepared, the exception from the
     * null player is swallowed.
     */
    public static void resumeMusic() {
        try {
            if (soundOn)
                curPlayer.start();
        } catch (Exception ignored) {
        }
    }

    public static void stopMusic() {
        try {
            if (curPlayer != null) {
                curPlayer.stop();
                curPlayer.close();
                curPlayer = null;
            }
        } catch (Exception ignored) {
        }
    }

    public static void vibrate(int duration) {
        if (!vibrateOn)
            return;
        try {
            // Runs the vibra at frequency 50 for duration milliseconds; any exception is ignored.
            DeviceControl.startVibra(50, duration);
        } catch (Exception e) {
        }
    }

    public static String getDateTime() {
        Calendar c = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        // Calendar months count from zero, hence +1; no field is zero-padded.
        sb.append(c.get(Calendar.YEAR)).append("-")
                .append(c.get(Calendar.MONTH) + 1).append("-")
                .append(c.get(Calendar.DATE)).append(" ")
                .append(c.get(Calendar.HOUR_OF_DAY)).append(":")
                .append(c.get(Calendar.MINUTE)).append(":")
                .append(c.get(Calendar.SECOND));
        return sb.toString();
    }
    public static void drawAlphaRect(int alpha, int width, int height,
                                     Graphics g) {

        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length; i++) {
            // Alpha in the top byte and zero RGB: alpha 128 gives 0x80000000, half-transparent
            // black, drawn from the origin with processAlpha true.
            rgb[i] = alpha << 24;
        }
        g.drawRGB(rgb, 0, width, 0, 0, width, height, true);
    }

}
