/*
 * Runs a projectile whose position is set only by launch. launch places it, picks one of eight
 * direction actions from an angle and arms it. Each paint call then advances the animation, tests
 * for a hit, tests the terrain and draws. A shot can damage at most one target, and only on
 * animation frame 2. It goes inactive when its animation ends or when a hitbox touches a cell
 * where camera.isBlocked returns 3.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet
extends GameActor {
    
    private Image image;
    /**
     * Set by launch and cleared by the first collision, so one shot never hits twice even over
     * later frames.
     */
    private boolean armed;
    
    public Bullet() {
        this.image = GameCore.loadImage("bullet2");
        this.loadActions("bu2");
    }
    
    /**
     * Angles of 22 or less, or above 338, choose action 0, and the rest fall into sectors of about
     * 45 degrees for actions 1 to 7. For example, angle 90 lies in (68, 112] and selects action 2,
     * and angle 300 passes every test and gets action 7. Negative angles also take action 0.
     */
    public final void launch(final int posX, final int posY, final int angle, final int damage) {
        this.damage = (short)damage;
        this.posX = posX;
        this.posY = posY;
        this.active = true;
        this.armed = true;
        if (angle <= 338 && angle > 22) {
            if (angle > 22 && angle <= 68) {
                this.setAction(1);
                return;
            }
            if (angle > 68 && angle <= 112) {
                this.setAction(2);
                return;
            }
            if (angle > 112 && angle <= 158) {
                this.setAction(3);
                return;
            }
            if (angle > 158 && angle <= 200) {
                this.setAction(4);
                return;
            }
            if (angle > 200 && angle <= 242) {
                this.setAction(5);
                return;
            }
            if (angle > 242 && angle <= 284) {
                this.setAction(6);
                return;
            }
            this.setAction(7);
            return;
        }
        else {
            this.setAction(0);
        }
    }
    
    public final void onKey(final int action) {
        this.setAction(action);
    }
    
    public final void takeHit(final int amount, final int x, final int y, final int part) {
    }
    
    public final void update() {
    }
    
    public final void unload() {
        this.image = null;
    }
    
    public final void paint(final Graphics graphics, final boolean isTarget) {
        if (this.active) {
            final int nextFrame;
            // A return of -1 means the animation has ended, and that also ends the shot.
            if ((nextFrame = this.nextFrame()) == -1) {
                this.active = false;
                return;
            }
            // Hits are tested on frame 2 only. The player is skipped, and a target's hitbox 0 is
            // never tested because k starts at 1.
            if (nextFrame == 2 && this.armed) {
                for (int i = 0; this.armed && i < GameScreen.getTopSprites().size(); ++i) {
                    final GameActor gameActor;
                    if ((gameActor = (GameActor)GameScreen.getTopSprites().elementAt(i)) != GameScreen.player && gameActor.canInteract()) {
                        for (int j = 0; this.armed && j < this.getHitboxCount(); ++j) {
                            for (int k = 1; k < gameActor.getHitboxCount(); ++k) {
                                if (this.collidesWithFrame(gameActor, k, j)) {
                                    if (gameActor.shootable) {
                                        gameActor.takeHit(this.damage, gameActor.getAbsHitboxX(k), gameActor.getAbsHitboxY(k), k);
                                    }
                                    // A target that is not shootable still absorbs the shot: it
                                    // takes no damage but disarms the bullet. The break leaves
                                    // only the k loop, and the armed checks in the outer loops
                                    // stop the rest.
                                    this.armed = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Samples the four corners and four edge midpoints of each hitbox. Any one of them
            // returning 3 removes the bullet before it is drawn this frame.
            for (int l = 0; l < this.getHitboxCount(); ++l) {
                if (GameScreen.camera.isBlocked(this.getAbsHitboxX(l), this.getAbsHitboxY(l)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(l) + this.getHitboxW(l), this.getAbsHitboxY(l)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(l) + this.getHitboxW(l) / 2, this.getAbsHitboxY(l)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(l), this.getAbsHitboxY(l) + this.getHitboxH(l)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(l), this.getAbsHitboxY(l) + this.getHitboxH(l) / 2) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(l) + this.getHitboxW(l), this.getAbsHitboxY(l) + this.getHitboxH(l)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(l) + this.getHitboxW(l) / 2, this.getAbsHitboxY(l) + this.getHitboxH(l)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(l) + this.getHitboxW(l), this.getAbsHitboxY(l) + this.getHitboxH(l) / 2) == 3) {
                    this.active = false;
                    return;
                }
            }
            this.drawFrame(graphics, this.image, isTarget);
        }
    }
}
