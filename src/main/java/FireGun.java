/*
 * Moves a projectile in a straight line from a fixed start point, testing targets, worms and
 * terrain on each paint, and plays an impact animation when it stops against something that takes
 * no damage. A template made with the no-argument constructor loads the shared static image and
 * the action tables. Each shot built with the other constructor reuses that template's tables. A
 * shot lives in GameScreen.screenEffects and removes itself when it damages a target, stops a
 * worm, finishes its impact animation or runs past its range. The hit flag splits paint into a
 * moving phase and an impact phase.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FireGun
extends GameActor {
    
    public static Image image;
    private int angle;
    private int travel;
    /**
     * _x and _y hold the start point in fixed point. Each new position is derived from them and
     * travel, not by adding to the previous position.
     */
    private int _x;
    private int _y;
    /**
     * Once true, paint only plays the impact animation and no longer moves or tests anything.
     */
    private boolean hit;
    
    public FireGun() {
        travel = 5;
        FireGun.image = GameCore.loadImage("fireGun");
        loadActions("fire2");
    }
    
    /**
     * Copies references to the template's animation tables instead of loading them, then starts
     * action 0 with a frame picked from the angle; for example, angle 40 gives frame 20.
     */
    public FireGun(final FireGun fireGun, final int angle, final int posX, final int posY, final int targetX, final int targetY, final int speed, final int damage) {
        travel = 5;
        this.damage = (short)damage;
        this._x = FixedMath.toFixed(posX);
        this._y = FixedMath.toFixed(posY);
        this.posX = posX;
        this.posY = posY;
        this.angle = angle;
        this.frameParts = fireGun.frameParts;
        this.spriteTable = fireGun.spriteTable;
        this.hitboxes = fireGun.hitboxes;
        this.frameLists = fireGun.frameLists;
        this.frameDelays = fireGun.frameDelays;
        this.onKey(0);
        this.setFrameIndex(this.angle / 2);
    }
    
    public final void onKey(final int action) {
        this.action = action;
        this.setAction(action);
    }
    
    public final void takeHit(final int amount, final int x, final int y, final int part) {
    }
    
    public final void update() {
    }
    
    public final void unload() {
    }
    
    public final void paint(final Graphics graphics, final boolean isTarget) {
        if (this.hit) {
            if (this.nextFrame() == -1) {
                GameScreen.screenEffects.removeElement(this);
                return;
            }
        }
        else {
            // Targets are every interactive top sprite other than the player, with their hitbox 0
            // skipped. On contact the shot's position is first moved to its touching hitbox in
            // world space.
            for (int i = 0; i < GameScreen.getTopSprites().size(); ++i) {
                final GameActor gameActor;
                if ((gameActor = (GameActor)GameScreen.getTopSprites().elementAt(i)) != GameScreen.player && gameActor.canInteract()) {
                    for (int j = 0; j < this.getHitboxCount(); ++j) {
                        for (int k = 1; k < gameActor.getHitboxCount(); ++k) {
                            if (this.collidesWithFrame(gameActor, k, j)) {
                                this.posX = this.getHitboxX(j) + TileMap.x;
                                this.posY = this.getHitboxY(j) + TileMap.y;
                                // A shootable target is damaged at the centre of the hit hitbox,
                                // and the shot vanishes without an impact animation. Any other
                                // target starts action 1 as the impact.
                                if (gameActor.shootable) {
                                    gameActor.takeHit(this.damage, gameActor.getAbsHitboxX(k) + gameActor.getHitboxW(k) / 2, gameActor.getAbsHitboxY(k) + gameActor.getHitboxH(k) / 2, k);
                                    GameScreen.screenEffects.removeElement(this);
                                    return;
                                }
                                this.hit = true;
                                this.onKey(1);
                                return;
                            }
                        }
                    }
                }
            }
            // Casts each element of GameScreen.effects to Worm. Direction 8 marks a worm already
            // struck, so such worms are skipped; a hit sets direction 8 and removes the shot. The
            // worm is tested as a 4 by 4 box placed 14 in from its position.
            for (int l = 0; l < GameScreen.effects.size(); ++l) {
                final Worm worm;
                if ((worm = (Worm)GameScreen.effects.elementAt(l)).direction != 8 && this.rectsOverlap(this.getAbsHitboxX(0), this.getAbsHitboxY(0), this.getHitboxW(0), this.getHitboxH(0), worm.posX + 14, worm.posY + 14, 4, 4)) {
                    worm.setDirection(8);
                    GameScreen.screenEffects.removeElement(this);
                    return;
                }
            }
            // Uses the same eight-point terrain test as the other projectiles, but a blocked point
            // starts the impact animation at that hitbox's position.
            for (int n = 0; n < this.getHitboxCount(); ++n) {
                if (GameScreen.camera.isBlocked(this.getAbsHitboxX(n), this.getAbsHitboxY(n)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(n) + this.getHitboxW(n), this.getAbsHitboxY(n)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(n) + this.getHitboxW(n) / 2, this.getAbsHitboxY(n)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(n), this.getAbsHitboxY(n) + this.getHitboxH(n)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(n), this.getAbsHitboxY(n) + this.getHitboxH(n) / 2) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(n) + this.getHitboxW(n), this.getAbsHitboxY(n) + this.getHitboxH(n)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(n) + this.getHitboxW(n) / 2, this.getAbsHitboxY(n) + this.getHitboxH(n)) == 3 || GameScreen.camera.isBlocked(this.getAbsHitboxX(n) + this.getHitboxW(n), this.getAbsHitboxY(n) + this.getHitboxH(n) / 2) == 3) {
                    this.hit = true;
                    this.posX = this.getAbsHitboxX(n);
                    this.posY = this.getAbsHitboxY(n);
                    this.onKey(1);
                    return;
                }
            }
            // travel starts at 5 and grows by 40 per moving frame, so it takes the values 5, 45
            // and so on up to 565. That gives 15 moving frames, and the shot is removed on the
            // frame it reaches 605.
            if (this.travel >= 600) {
                GameScreen.screenEffects.removeElement(this);
                return;
            }
            // advance along the firing angle in fixed-point steps from the start point
            final int fixed = FixedMath.toFixed(this.travel);
            // The angle is offset by 90 before cos and sin are taken, and the fixed-point sums are
            // turned back to whole pixels.
            this.posX = FixedMath.toInt(this._x + FixedMath.multiply(fixed, FixedMath.cos(this.angle - 90)));
            this.posY = FixedMath.toInt(this._y + FixedMath.multiply(fixed, FixedMath.sin(this.angle - 90)));
            this.travel += 40;
        }
        this.drawFrame(graphics, FireGun.image, isTarget);
    }
}
