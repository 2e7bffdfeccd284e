// Stand-in for the Nokia UI API's DirectGraphics (not served by any registry): draws a whole image
// flipped and rotated as asked, handing on to MIDP 2.0's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;

    // Nokia turns counter-clockwise, then flips; index: quarter turns
    private static final int[] TURNED = {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90};
    private static final int[] TURNED_FLIPPED = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    private Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean flipped = (manipulation & FLIP_HORIZONTAL) != 0;
        int degrees = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
        if ((manipulation & FLIP_VERTICAL) != 0) {
            // a vertical flip is a horizontal one after half a turn
            flipped = !flipped;
            degrees += 180;
        }
        int quarter = degrees / 90 % 4;
        int transform = flipped ? TURNED_FLIPPED[quarter] : TURNED[quarter];
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
