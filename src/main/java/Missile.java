/*
 * Runs an enemy projectile that can only hurt the player. launch places it with an action chosen
 * by the caller and a 22 by 13 size. Each paint then advances the animation, checks for the
 * player, checks the terrain and draws. It goes inactive when the animation ends, when it strikes
 * the player, or when a hitbox meets a cell where isBlocked returns 3.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Missile
extends GameActor {
    
    /**
     * Static, so every Missile draws with the image loaded by the most recently constructed one.
     */
    private static Image image;
    
    public Missile() {
        Missile.image = GameCore.loadImage("bu3");
        this.loadActions("bu3");
    }
    
    public final void launch(final int posX, final int posY, final int action, final int damage) {
        this.damage = (short)damage;
        this.posX = posX;
        this.posY = posY;
        this.active = true;
        this.setAction(action);
        this.width = 22;
        this.height = 13;
    }
    
    public final void onKey(final int action) {
        this.setAction(action);
    }
    
    public final void takeHit(final int amount, final int x, final int y, final int part) {
    }
    
    public final void update() {
    }
    
    public final void unload() {
    }
    
    public final void paint(final Graphics graphics, final boolean isTarget) {
        if (this.active) {
            if (this.nextFrame() == -1) {
                this.active = false;
                return;
            }
            // Tests the player's hitbox 0 against this missile's hitbox 1. A hit passes zeros as
            // the position and part.
            if (this.collidesWithFrame(GameScreen.player, 0, 1)) {
                GameScreen.player.takeHit(this.damage, 0, 0, 0);
                this.active = false;
                return;
            }
            // Hitbox 0 is left out of the terrain test.
            for (int i = 1; i < this.getHitboxCount(); ++i) {
                if (GameScreen.camera.isBlocked(this.getAbsHitboxX(i), this.getAbsHitboxY(i)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(i) + this.getHitboxW(i), this.getAbsHitboxY(i)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(i) + this.getHitboxW(i) / 2, this.getAbsHitboxY(i)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(i), this.getAbsHitboxY(i) + this.getHitboxH(i)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(i), this.getAbsHitboxY(i) + this.getHitboxH(i) / 2) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(i) + this.getHitboxW(i), this.getAbsHitboxY(i) + this.getHitboxH(i)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(i) + this.getHitboxW(i) / 2, this.getAbsHitboxY(i) + this.getHitboxH(i)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(i) + this.getHitboxW(i), this.getAbsHitboxY(i) + this.getHitboxH(i) / 2) == 3) {
                    this.active = false;
                    return;
                }
                this.drawFrame(graphics, Missile.image, isTarget);
            }
        }
    }
}
