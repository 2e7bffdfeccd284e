/*
 * An enemy that walks, attacks and re-aims at the player. onKey sets its action and, for walk
 * actions 4 to 7, its facing. While the monster is on screen, update moves it for walk actions.
 * For attack actions 8 to 11 it either fires a FireGun projectile every fifth update (actorType 6)
 * or damages the top sprites its frame overlaps. When an animation ends it advances its script
 * and, in state 96 or while Turret2.aiming is set, usually turns to attack a lined-up player
 * sprite or steps sideways toward it. When a death action (16 to 19) finishes, the monster is
 * removed and recorded in GameScreen.actorsGone.
 */
import javax.microedition.lcdui.Graphics;

public final class ChaseMonster extends GameActor {
    /**
     * Counts updates spent in the current ranged attack. onKey resets it, so a shot fires on the
     * first attack update and again at counts 5, 10, 15 and so on.
     */
    private int attackTimer;

    public ChaseMonster() {
    }

    public ChaseMonster(short monsterId) {
        npcId = monsterId;
        loadNpc(monsterId);
        scriptPos = 0;
        active = false;
        onScreen = true;
    }

    public final void onKey(int key) {
        // Action codes 4 to 7 double as direction values, so a walk action also sets the facing;
        // every other action keeps the previous facing.
        action = key;
        attackTimer = 0;
        switch (action) {
            case 4: direction = 4; break;
            case 5: direction = 5; break;
            case 6: direction = 6; break;
            case 7: direction = 7; break;
        }
        setAction(action);
    }

    /**
     * Empty, so hits never lower this monster's health or change its action.
     */
    public final void takeHit(int damage, int hitX, int hitY, int hitbox) {
    }

    public final void update() {
        int frame;
        if (!active) {
            if (checkOnScreen()) {
                active = true;
                GameScreen.addTopSprite(this);
            }
        } else if (!checkOnScreen()) {
            active = false;
            GameScreen.removeTopSprite(this);
        } else {
            frame = nextFrame();
            switch (action) {
			case 4:
				byte gid = walkSpeed;
				ChaseMonster chaseMonster1 = this;
				tryMoveUp(gid, true, false, true);
				break;
			case 5:
				byte gid2 = walkSpeed;
				ChaseMonster chaseMonster2 = this;
				tryMoveDown(gid2, true, false, true);
				break;
			case 6:
				byte gid3 = walkSpeed;
				ChaseMonster chaseMonster3 = this;
				tryMoveLeft(gid3, false, false, true);
				break;
			case 7:
				byte gid4 = walkSpeed;
				ChaseMonster chaseMonster4 = this;
				tryMoveRight(gid4, false, false, true);
				break;
			case 8:
                // actorType 6 attacks at range: every fifth update it adds a FireGun to
                // screenEffects that starts at a muzzle offset and is aimed 200 pixels straight
                // ahead, here up with angle 0.
                if (actorType == 6) {
                    if (attackTimer % 5 == 0) {
                        GameScreen.screenEffects.addElement(
                            new FireGun(PlayerUnit.shoot, 0, posX + 15, posY - 32, posX, posY - 200, 4, damage));
                    }
                    attackTimer++;
                } else {
                    // Melee kinds test their frame against every top sprite, with no canInteract
                    // or self check. They pass the attack's direction (4 to 7) as takeHit's third
                    // argument and use box 0 for vertical attacks and box 1 for horizontal ones.
                    for (int i = 0; i < GameScreen.getTopSprites().size(); i++) {
                        GameActor actor = (GameActor) GameScreen.getTopSprites().elementAt(i);
                        if (collidesWithFrame(actor, 0, 1)) {
                            actor.takeHit(damage, 1, 4, 0);
                        }
                    }
                }
                break;
            case 9:
                if (actorType == 6) {
                    if (attackTimer % 5 == 0) {
                        GameScreen.screenEffects.addElement(
                            new FireGun(PlayerUnit.shoot, 180, posX, posY, posX, posY + 200, 4, damage));
                    }
                    attackTimer++;
                } else {
                    for (int i = 0; i < GameScreen.getTopSprites().size(); i++) {
                        GameActor actor = (GameActor) GameScreen.getTopSprites().elementAt(i);
                        if (collidesWithFrame(actor, 0, 1)) {
                            actor.takeHit(damage, 1, 5, 0);
                        }
                    }
                }
                break;
            case 10:
                if (actorType == 6) {
                    if (attackTimer % 5 == 0) {
                        GameScreen.screenEffects.addElement(
                            new FireGun(PlayerUnit.shoot, 272, posX, posY - 37, posX - 200, posY, 4, damage));
                    }
                    attackTimer++;
                } else {
                    for (int i = 0; i < GameScreen.getTopSprites().size(); i++) {
                        GameActor actor = (GameActor) GameScreen.getTopSprites().elementAt(i);
                        if (collidesWithFrame(actor, 1, 1)) {
                            actor.takeHit(damage, 1, 6, 0);
                        }
                    }
                }
                break;
            case 11:
                if (actorType == 6) {
                    if (attackTimer % 5 == 0) {
                        GameScreen.screenEffects.addElement(
                            new FireGun(PlayerUnit.shoot, 90, posX, posY - 37, posX + 200, posY, 4, damage));
                    }
                    attackTimer++;
                } else {
                    for (int i = 0; i < GameScreen.getTopSprites().size(); i++) {
                        GameActor actor = (GameActor) GameScreen.getTopSprites().elementAt(i);
                        if (collidesWithFrame(actor, 1, 1)) {
                            actor.takeHit(damage, 1, 7, 0);
                        }
                    }
                }
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                // Death animations wait for their last frame. The actor then sets its gone flag
                // only if tracked and queues any attachment as the pending event, and the return
                // skips advanceScript.
                if (frame == -1) {
                    GameScreen.removeTopSprite(this);
                    if (tracked) {
                        GameScreen.actorsGone[saveIndex] = 1;
                    }
                    if (attachment != null) {
                        GameScreen.setPendingEvent(attachment);
                    }
                    return;
                }
			}   

            // After any finished animation the script advances first, and the AI below may then
            // override the action it chose.
            if (frame == -1) {
                advanceScript();
                // Turn towards a player standing roughly in line and pick the next move or shot.
                if (GameScreen.state == 96 || Turret2.aiming) {
                    GameActor player;
                    for (int i = 0; i < GameScreen.getTopSprites().size(); i++) {
                        // randomInt(0, 4) != 1 passes over a player at random, so the monster
                        // sometimes keeps its scripted action.
                        if ((player = ((GameActor) GameScreen.getTopSprites().elementAt(i))).actorType == 1 
                            && GameCore.randomInt(0, 4) != 1) {
                            // Within 5 pixels horizontally counts as the same column. The monster
                            // attacks down (9) if the player is lower on screen and up (8)
                            // otherwise; for example, a player at x 103 and the monster at x 100
                            // differ by 3, so it attacks vertically.
                            if (Math.abs(player.getScreenX() - getScreenX()) <= 5) {
                                if (player.getScreenY() > getScreenY()) {
                                    onKey(9);
                                } else {
                                    onKey(8);
                                }
                                return;
                            }
                            // The same row within 5 pixels gives a horizontal attack: right (11)
                            // if the player is further right, else left (10).
                            if (Math.abs(player.getScreenY() - getScreenY()) <= 5) {
                                if (player.getScreenX() > getScreenX()) {
                                    onKey(11);
                                } else {
                                    onKey(10);
                                }
                                return;
                            }
                            // When not lined up, the monster only walks left or right toward the
                            // player. The loop then goes on, so a later player sprite's choice
                            // overrides this one.
                            if (getScreenX() < player.getScreenX()) {
                                onKey(7);
                            } else {
                                onKey(6);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void unload() {
    }

    public final void paint(Graphics g, boolean isTarget) {
        // Inactive monsters are not drawn; the image is taken from the shared tileImages by
        // imageIndex.
        if (active) {
            drawFrame(g, GameScreen.tileImages[imageIndex], isTarget);
        }
    }
}
