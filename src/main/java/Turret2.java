/*
 * Runs a turret that steers an aim cursor (GameScreen.shootX and shootY) across the screen from
 * key codes and fires FireGun shots toward it. fire starts aiming: it places the cursor above the
 * turret, sets the static aiming flag and resumes music. turn sets the cursor's direction, and
 * update then moves the cursor with acceleration, recomputes the aim angle and spawns shots on
 * three timers; stopAiming ends it. The aim angle picks both the turret's pose action and the
 * muzzle point of each shot. While aiming is true, onKey records the action without changing the
 * animation.
 */
import javax.microedition.lcdui.Graphics;

public final class Turret2
extends GameActor {
    
    /**
     * Cap on the cursor's step per update. speed climbs by 1 each update toward it.
     */
    private int maxSpeed;
    private int speed;
    /**
     * Angle from computeAngle between the turret and the cursor. Only the ranges 0 to 69 and 301
     * to 359 change the pose.
     */
    private int aimAngle;
    private int friction;
    /**
     * Cursor direction: 0 stopped, 1 left, 2 right, 3 up, 4 down.
     */
    public int direction2;
    /**
     * Static, so one flag is shared by every Turret2 and read by onKey.
     */
    public static boolean aiming;
    /**
     * Counters for the three firing cadences in update.
     */
    private int spawnTimerA;
    private int spawnTimerB;
    private int spawnTimerC;
    
    /**
     * The cursor starts 35 right of and 200 above the turret and moves up. onKey runs here before
     * aiming is set to true, so the pose from this first angle reaches setAction.
     */
    public final void fire() {
        GameScreen.player.onKey(20);
        GameScreen.shootX = this.posX + 35;
        GameScreen.shootY = this.posY - 200;
        this.speed = 1;
        this.friction = 0;
        this.direction2 = 3;
        if (this.direction2 != 0) {
            this.aimAngle = PlayerUnit.computeAngle(this.posX + 20, GameScreen.shootY, GameScreen.shootX, this.posY - 20);
        }
        // Angles 0 to 69 map to actions 14 to 27, and angles 301 to 359 map to actions 2 to 13.
        // For example, 30 gives 20 and 330 gives 8.
        if (this.aimAngle >= 0 && this.aimAngle < 70) {
            this.onKey(this.aimAngle / 5 + 14);
        }
        if (this.aimAngle > 300 && this.aimAngle < 360) {
            this.onKey((this.aimAngle - 300) / 5 + 2);
        }
        Turret2.aiming = true;
        GameCore.resumeMusic();
    }
    
    /**
     * Returns the player to action 0 and stops the music. The cursor is left where it is.
     */
    public static void stopAiming() {
        GameScreen.player.onKey(0);
        Turret2.aiming = false;
        GameCore.stopMusic();
    }
    
    // moves the aim cursor: -1 up, -2 down, -3 left, -4 right
    public final void turn(final int keyCode) {
        // Each direction key restarts speed at 1, so the cursor accelerates again; other key codes
        // leave the motion unchanged.
        switch (keyCode) {
            case -1: {
                this.speed = 1;
                this.friction = 0;
                this.direction2 = 3;
                break;
            }
            case -2: {
                this.speed = 1;
                this.friction = 0;
                this.direction2 = 4;
                break;
            }
            case -3: {
                this.speed = 1;
                this.friction = 0;
                this.direction2 = 1;
                break;
            }
            case -4: {
                this.speed = 1;
                this.friction = 0;
                this.direction2 = 2;
                break;
            }
        }
    }
    
    public final void onKey(final int action) {
        this.action = action;
        if (!Turret2.aiming) {
            this.setAction(action);
        }
    }
    
    public Turret2() {
        this.friction = 4;
        this.maxSpeed = 20;
        this.spawnTimerA = 0;
        this.spawnTimerB = 0;
        this.spawnTimerC = 0;
    }
    
    /**
     * aimAngle / 5 picks a bucket whose muzzle offset follows the barrel. Buckets 0 to 10 (angles
     * 0 to 54) add spread to the angle, and buckets 66 to 71 (angles 330 to 359) subtract it.
     * Bucket 72 (angle 360) shares bucket 0's offset. Any other bucket, such as 12 for angle 60,
     * adds no shot. Each shot copies its tables from PlayerUnit.shoot.
     */
    private void spawnShot(final int spread) {
        switch (this.aimAngle / 5) {
            case 0:
            case 72: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 35, this.posY - 95, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 1: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 38, this.posY - 95, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 2: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 42, this.posY - 95, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 3: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 43, this.posY - 95, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 4: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 46, this.posY - 95, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 5: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 48, this.posY - 95, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 6: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 50, this.posY - 95, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 7: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 52, this.posY - 95, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 8: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 54, this.posY - 90, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 9: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 56, this.posY - 90, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 10: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle + spread, this.posX + 56, this.posY - 90, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 66: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle - spread, this.posX + 17, this.posY - 93, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 67: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle - spread, this.posX + 19, this.posY - 93, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 68: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle - spread, this.posX + 22, this.posY - 93, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 69: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle - spread, this.posX + 24, this.posY - 93, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 70: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle - spread, this.posX + 27, this.posY - 93, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
            case 71: {
                GameScreen.screenEffects.addElement(new FireGun(PlayerUnit.shoot, this.aimAngle - spread, this.posX + 33, this.posY - 93, GameScreen.shootX, GameScreen.shootY, 4, this.damage));
                break;
            }
        }
    }
    
    /**
     * Starts active with the script at position 0, registers as a top sprite and starts music at
     * once.
     */
    public Turret2(final short npcId) {
        this.friction = 4;
        this.maxSpeed = 20;
        this.spawnTimerA = 0;
        this.spawnTimerB = 0;
        this.spawnTimerC = 0;
        this.npcId = npcId;
        this.loadNpc(npcId);
        this.scriptPos = 0;
        this.active = true;
        GameScreen.addTopSprite(this);
        GameCore.playMusic("4", -1, false);
    }
    
    public final void takeHit(final int amount, final int x, final int y, final int part) {
    }
    
    public final void update() {
        // Nothing happens while not aiming; even the animation frame stays where it is.
        if (Turret2.aiming) {
            this.nextFrame();
            final Turret2 turret2 = this;
            turret2.friction += 2;
            final Turret2 turret3 = this;
            // Speed rises by 1 per update to at most 20. After a turn the cursor therefore moves
            // 2, 3, 4 and so on, reaching full speed on the 19th update.
            ++turret3.speed;
            if (this.speed > this.maxSpeed) {
                this.speed = this.maxSpeed;
            }
            switch (this.direction2) {
                case 1: {
                    // A step that would put the cursor past the left edge of the view (shootX -
                    // TileMap.x below 0) is undone, and the cursor stops.
                    if ((GameScreen.shootX -= this.speed) - TileMap.x < 0) {
                        GameScreen.shootX += this.speed;
                        this.friction = 0;
                        this.direction2 = 0;
                        break;
                    }
                    break;
                }
                case 2: {
                    // The right limit is the screen width less 16; passing it undoes the step and
                    // stops the cursor.
                    if ((GameScreen.shootX += this.speed) - TileMap.x > GameCore.screenWidth - 16) {
                        GameScreen.shootX -= this.speed;
                        this.friction = 0;
                        this.direction2 = 0;
                        break;
                    }
                    break;
                }
                case 3: {
                    if ((GameScreen.shootY -= this.speed) - TileMap.y < 0) {
                        GameScreen.shootY += this.speed;
                        this.friction = 0;
                        this.direction2 = 0;
                        break;
                    }
                    break;
                }
                case 4: {
                    // The bottom limit is the screen height less 16, handled the same way.
                    if ((GameScreen.shootY += this.speed) - TileMap.y > GameCore.screenHeight - 16) {
                        GameScreen.shootY -= this.speed;
                        this.friction = 0;
                        this.direction2 = 0;
                    }
                    // Moving down is also stopped once the cursor is 200 or more below the top of
                    // the view.
                    if (GameScreen.shootY - TileMap.y >= 200) {
                        this.friction = 0;
                        this.direction2 = 0;
                        GameScreen.shootY -= this.speed;
                    }
                    break;
                }
            }
            // The angle is recomputed only while the cursor moves, but the pose mapping below is
            // applied again on every update.
            if (this.direction2 != 0) {
                this.aimAngle = PlayerUnit.computeAngle(this.posX + 20, GameScreen.shootY, GameScreen.shootX, this.posY - 20);
            }
            if (this.aimAngle >= 0 && this.aimAngle < 70) {
                this.onKey(this.aimAngle / 5 + 14);
            }
            if (this.aimAngle > 300 && this.aimAngle < 360) {
                this.onKey((this.aimAngle - 300) / 5 + 2);
            }
            // Three independent timers fire on every 3rd, 5th and 8th update, with spreads 0, +2
            // and -2. Over 120 updates that is 40 + 24 + 15 = 79 shots.
            ++this.spawnTimerA;
            if (this.spawnTimerA >= 3) {
                this.spawnTimerA = 0;
                this.spawnShot(0);
            }
            ++this.spawnTimerB;
            if (this.spawnTimerB >= 5) {
                this.spawnTimerB = 0;
                this.spawnShot(2);
            }
            ++this.spawnTimerC;
            if (this.spawnTimerC >= 8) {
                this.spawnTimerC = 0;
                this.spawnShot(-2);
            }
        }
    }
    
    /**
     * Clears the NPC id and deactivates, so paint draws nothing afterward.
     */
    public final void unload() {
        this.npcId = 0;
        this.active = false;
    }
    
    public final void paint(final Graphics graphics, final boolean isTarget) {
        if (this.active) {
            // Draws from the shared tile images at this NPC's imageIndex.
            this.drawFrame(graphics, GameScreen.tileImages[this.imageIndex], isTarget);
        }
    }
}
