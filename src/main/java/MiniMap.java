/*
 * Draws a full-screen area map image with a blinking dot at the player's scaled position and a
 * current-objective hint underneath. From the map id, the constructor chooses which of two map
 * images to use, the pixel origin of the dot and the divisor that shrinks world coordinates. It
 * then picks the hint from the progress flags in GameScreen.eventsDone. paint is called once per
 * frame and reads the live player position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiniMap {
    private Image mapImage;
    /**
     * Default origin, kept for map ids that have no case below.
     */
    private int markerX = 112;
    private int markerY = 168;
    /**
     * World units per mini-map pixel; paint divides the player coordinates by it.
     */
    private int markerScale;
    /**
     * Counts paint calls to drive the marker's blink cycle.
     */
    private int blinkFrame;
    
    private String hintText;

    public MiniMap(int mid) {
        System.out.println(new StringBuffer().append("mid is ").append(mid).toString());
        // Each case fixes where that map's area sits on its image. For id 2, a player at world
        // (260, 130) is drawn at (111 + 260/13, 172 + 130/13) = (131, 182).
        switch (mid) {
            case 2: {
                this.markerX = 111;
                this.markerY = 172;
                this.markerScale = 13;
                this.mapImage = GameCore.loadImage("smallMap_1");
                break;
            }
            case 3: {
                this.markerX = 46;
                this.markerY = 172;
                this.markerScale = 12;
                this.mapImage = GameCore.loadImage("smallMap_1");
                break;
            }
            case 4: {
                this.markerX = 46;
                this.markerY = 127;
                this.markerScale = 12;
                this.mapImage = GameCore.loadImage("smallMap_1");
                break;
            }
            case 5: {
                this.markerX = 0;
                this.markerY = 87;
                this.markerScale = 12;
                this.mapImage = GameCore.loadImage("smallMap_1");
                break;
            }
            case 6: {
                this.markerX = 152;
                this.markerY = 133;
                this.markerScale = 12;
                this.mapImage = GameCore.loadImage("smallMap_1");
                break;
            }
            case 7: {
                this.markerX = 176;
                this.markerY = 161;
                this.markerScale = 11;
                this.mapImage = GameCore.loadImage("smallMap_2");
                break;
            }
            case 8: {
                this.markerX = 120;
                this.markerY = 180;
                this.markerScale = 13;
                this.mapImage = GameCore.loadImage("smallMap_2");
                break;
            }
            case 9: {
                this.markerX = 59;
                this.markerY = 176;
                this.markerScale = 13;
                this.mapImage = GameCore.loadImage("smallMap_2");
                break;
            }
            case 10: {
                this.markerX = 0;
                this.markerY = 186;
                this.markerScale = 13;
                this.mapImage = GameCore.loadImage("smallMap_2");
                break;
            }
            case 11: {
                this.markerX = 87;
                this.markerY = 117;
                this.markerScale = 13;
                this.mapImage = GameCore.loadImage("smallMap_2");
                break;
            }
            case 13: {
                this.markerX = 178;
                this.markerY = 172;
                this.markerScale = 12;
                this.mapImage = GameCore.loadImage("smallMap_1");
                break;
            }
            case 15: {
                this.markerX = 133;
                this.markerY = 122;
                this.markerScale = 13;
                this.mapImage = GameCore.loadImage("smallMap_2");
                break;
            }
            case 17: {
                this.markerX = 159;
                this.markerY = 96;
                this.markerScale = 13;
                this.mapImage = GameCore.loadImage("smallMap_2");
                break;
            }
        }
        // later flags override earlier hints
        this.hintText = "寻找幸存者";
        // Flags are checked in the order 38, 11 with 17, 35, 40, 60, 66, and the last one set
        // decides the text; with 38 and 60 both done, the flag-60 hint shows.
        if ((GameScreen.eventsDone[38] == 1)) {
            this.hintText = "寻找钥匙";
        }
        if (((GameScreen.eventsDone[11] == 1) && (GameScreen.eventsDone[17] == 1))) {
            this.hintText = "探索医院二层";
        }
        if (GameScreen.eventsDone[35] == 1) {
            this.hintText = "前往值班室寻找IC密码";
        }
        if (GameScreen.eventsDone[40] == 1) {
            this.hintText = "去药房帮吉恩找绷带";
        }
        if (GameScreen.eventsDone[60] == 1) {
            this.hintText = "寻找毒蛉资料";
        }
        if (GameScreen.eventsDone[66] == 1) {
            this.hintText = "寻找秘密研究室";
        }
    }

    public final void paint(Graphics g) {
        g.drawImage(this.mapImage, 0, 0, 0);
        // The blink cycle lasts 10 calls. At counter values 1 to 4 the dot is drawn, at 5 to 9 it
        // is hidden, and at 10 the counter resets to 0, also hidden, so the dot shows in 4 of
        // every 10 frames.
        ++this.blinkFrame;
        if (this.blinkFrame < 5) {
            g.setColor(65, 190, 255);
            // Integer division truncates, so with scale 12 every world coordinate from 0 to 11
            // maps to the same pixel; the dot is a 3 by 3 square.
            g.fillRect(this.markerX + GameScreen.player.getPosX() / this.markerScale, this.markerY + GameScreen.player.getPosY() / this.markerScale, 3, 3);
        } else if (this.blinkFrame >= 10) {
            this.blinkFrame = 0;
        }
        g.setColor(0xFF00);
        // Green hint text, drawn 60 pixels above the bottom edge of the screen.
        g.drawString(hintText, 5, GameCore.screenHeight - 60, 0);
    }
}
