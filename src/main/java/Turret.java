/**
 * Runs an enemy that idles, turns toward the player, walks along one of four facings and strikes
 * when lined up close. After more than 20 accumulated damage it makes a long-range charge instead.
 * Each tick advances the animation with nextFrame, and most state changes happen when it returns
 * -1 at the end of an action's animation. Walk actions 4 to 7 pair with strikes 8 to 11 and with
 * charges 21, 20, 22 and 23. Every strike or charge ends in idle action 0 to 3 for the same
 * facing, and from there faceTowardPlayer starts the next walk.
 */
public final class Turret extends Enemy {

    /**
     * Damage since the last charge; above 20, the walking cases look for a charge line instead of
     * a strike range.
     */
    private int damageTaken;
    private int idleTicks;

    public Turret() {
    }

    /**
     * Every hit, including the killing one, adds a HealthBar effect; at 0 health or below, the
     * enemy is marked dead and plays action 16.
     */
    public final void takeHit(int hitStrength, int x1, int y1, int x2) {
        this.health -= hitStrength;
        this.damageTaken += hitStrength;
        if (this.health <= 0) {
            this.dead = true;
            this.onKey(16);
        }
        effects.addElement(new HealthBar(x1, y1));
    }

    public Turret(short eventIndex) {
        super();
        this.npcId = eventIndex;
        this.loadNpc(eventIndex);
        this.scriptPos = 0;
        this.active = false;
    }

    public final void tick() {
        int frameEvent = this.nextFrame();
        switch (this.action) {
            // Actions 12 to 15 only wait for their animation to end, then pick a walking facing.
            case 12: 
            case 13: 
            case 14: 
            case 15: {
                if (frameEvent != -1) break;
                this.faceTowardPlayer();
                break;
            }
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                if (frameEvent != -1) break;
                // idleTicks is 0 before this increment, so the check passes at the end of every
                // idle loop and the enemy re-faces each time.
                ++this.idleTicks;
                if (this.idleTicks <= 0) break;
                this.idleTicks = 0;
                this.faceTowardPlayer();
                break;
            }
            case 4: {
                // Charge mode starts after more than 20 damage; hits of 12 and 10 give 22. Walking
                // up, the enemy charges with 21 when the player is within 30 horizontally and 150
                // vertically, and damageTaken restarts at 0; otherwise it keeps closing in.
                if (this.damageTaken > 20) {
                    if (Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 150 && Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 30) {
                        this.onKey(21);
                        this.damageTaken = 0;
                    } else if (this.getScreenX() < GameScreen.player.getScreenX()) {
                        this.tryMoveUpRight(this.walkSpeed, true, false, true);
                    } else if (this.getScreenX() > GameScreen.player.getScreenX()) {
                        this.tryMoveUpLeft(this.walkSpeed, true, false, true);
                    } else {
                        this.tryMoveUp(this.walkSpeed, true, false, true);
                    }
                } else if (Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 40 && Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 5) {
                    this.onKey(8);
                } else if (this.getScreenX() < GameScreen.player.getScreenX()) {
                    this.tryMoveUpRight(this.walkSpeed, true, false, true);
                } else if (this.getScreenX() > GameScreen.player.getScreenX()) {
                    this.tryMoveUpLeft(this.walkSpeed, true, false, true);
                } else {
                    this.tryMoveUp(this.walkSpeed, true, false, true);
                }
                if (frameEvent != -1) break;
                this.faceTowardPlayer();
                break;
            }
            // Mirror of case 4 for moving down: charge 20 needs the player within 20 horizontally,
            // and the strike is 9.
            case 5: {
                if (this.damageTaken > 20) {
                    if (Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 150 && Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 20) {
                        this.onKey(20);
                        this.damageTaken = 0;
                    } else if (this.getScreenX() < GameScreen.player.getScreenX()) {
                        this.tryMoveDownRight(this.walkSpeed, true, false, true);
                    } else if (this.getScreenX() > GameScreen.player.getScreenX()) {
                        this.tryMoveDownLeft(this.walkSpeed, true, false, true);
                    } else {
                        this.tryMoveDown(this.walkSpeed, true, false, true);
                    }
                } else if (Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 40 && Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 5) {
                    this.onKey(9);
                } else if (this.getScreenX() < GameScreen.player.getScreenX()) {
                    this.tryMoveDownRight(this.walkSpeed, true, false, true);
                } else if (this.getScreenX() > GameScreen.player.getScreenX()) {
                    this.tryMoveDownLeft(this.walkSpeed, true, false, true);
                } else {
                    this.tryMoveDown(this.walkSpeed, true, false, true);
                }
                if (frameEvent != -1) break;
                this.faceTowardPlayer();
                break;
            }
            // Horizontal facings swap the axes. Charge 22 needs the player within 20 vertically
            // and 150 horizontally, strike 10 needs 40 horizontally and 5 vertically, and the
            // vertical part of each step follows the player's row.
            case 6: {
                if (this.damageTaken > 20) {
                    if (Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 20 && Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 150) {
                        this.onKey(22);
                        this.damageTaken = 0;
                    } else if (this.getScreenY() < GameScreen.player.getScreenY()) {
                        this.tryMoveDownLeft(this.walkSpeed, true, false, true);
                    } else if (this.getScreenY() > GameScreen.player.getScreenY()) {
                        this.tryMoveUpLeft(this.walkSpeed, true, false, true);
                    } else {
                        this.tryMoveLeft(this.walkSpeed, true, false, true);
                    }
                } else if (Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 40 && Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 5) {
                    this.onKey(10);
                } else if (this.getScreenY() < GameScreen.player.getScreenY()) {
                    this.tryMoveDownLeft(this.walkSpeed, true, false, true);
                } else if (this.getScreenY() > GameScreen.player.getScreenY()) {
                    this.tryMoveUpLeft(this.walkSpeed, true, false, true);
                } else {
                    this.tryMoveLeft(this.walkSpeed, true, false, true);
                }
                if (frameEvent != -1) break;
                this.faceTowardPlayer();
                break;
            }
            // Rightward version of case 6, with charge 23 and strike 11.
            case 7: {
                if (this.damageTaken > 20) {
                    if (Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 20 && Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 150) {
                        this.onKey(23);
                        this.damageTaken = 0;
                    } else if (this.getScreenY() < GameScreen.player.getScreenY()) {
                        this.tryMoveDownRight(this.walkSpeed, true, false, true);
                    } else if (this.getScreenY() > GameScreen.player.getScreenY()) {
                        this.tryMoveUpRight(this.walkSpeed, true, false, true);
                    } else {
                        this.tryMoveRight(this.walkSpeed, true, false, true);
                    }
                } else if (Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 40 && Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 5) {
                    this.onKey(11);
                } else if (this.getScreenY() < GameScreen.player.getScreenY()) {
                    this.tryMoveDownRight(this.walkSpeed, true, false, true);
                } else if (this.getScreenY() > GameScreen.player.getScreenY()) {
                    this.tryMoveUpRight(this.walkSpeed, true, false, true);
                } else {
                    this.tryMoveRight(this.walkSpeed, true, false, true);
                }
                if (frameEvent != -1) break;
                this.faceTowardPlayer();
                break;
            }
            case 10: 
            case 11: 
            case 8: 
            case 9: {
                // One hit per strike: hasAttacked blocks repeats until the animation ends, and no
                // hit lands while the player is in actions 12 to 15.
                if (!this.hasAttacked && GameScreen.player.action != 13 && GameScreen.player.action != 12 && GameScreen.player.action != 14 && GameScreen.player.action != 15 && this.collidesWithFrame(GameScreen.player, 0, 1)) {
                    this.hasAttacked = true;
                    GameScreen.player.takeHit(this.damage, 0, 0, 0);
                }
                if (frameEvent != -1) break;
                // Each strike returns to idle with the same facing: 11 to 3, 10 to 2, 8 to 0 and 9
                // to 1.
                this.hasAttacked = false;
                if (this.action == 11) {
                    this.onKey(3);
                    break;
                }
                if (this.action == 10) {
                    this.onKey(2);
                    break;
                }
                if (this.action == 8) {
                    this.onKey(0);
                    break;
                }
                this.onKey(1);
                break;
            }
            case 20: 
            case 21: 
            case 22: 
            case 23: {
                if (GameScreen.player.action != 13 && GameScreen.player.action != 12 && GameScreen.player.action != 14 && GameScreen.player.action != 15 && !this.hasAttacked && this.collidesWithFrame(GameScreen.player, 0, 1)) {
                    this.hasAttacked = true;
                    GameScreen.player.takeHit(this.damage, 0, 0, 0);
                }
                if (frameEvent != -1) break;
                // Charges map back the same way: 23 to 3, 22 to 2, 21 to 0 and 20 to 1.
                this.hasAttacked = false;
                if (this.action == 23) {
                    this.onKey(3);
                    break;
                }
                if (this.action == 22) {
                    this.onKey(2);
                    break;
                }
                if (this.action == 21) {
                    this.onKey(0);
                    break;
                }
                this.onKey(1);
                break;
            }
            // After the death animation the sprite leaves both GameScreen lists and the screen
            // state becomes 69.
            case 16: {
                if (frameEvent != -1) break;
                GameScreen.removeTopSprite(this);
                GameScreen.removeSprite(this);
                GameScreen.state = 69;
            }
        }
    }

    /**
     * The larger screen-axis gap decides the facing. With dx 50 and dy 20 it chooses 7 when left
     * of the player, else 6. When dy is at least dx it chooses 5 when above the player, else 4, so
     * an exact tie turns vertical.
     */
    private void faceTowardPlayer() {
        if (Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) > Math.abs(this.getScreenY() - GameScreen.player.getScreenY())) {
            if (this.getScreenX() < GameScreen.player.getScreenX()) {
                this.onKey(7);
            } else {
                this.onKey(6);
            }
        } else if (this.getScreenY() < GameScreen.player.getScreenY()) {
            this.onKey(5);
        } else {
            this.onKey(4);
        }
    }
}
