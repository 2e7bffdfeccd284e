/**
 * Drives a melee enemy through a state machine keyed by its action number: idle (2, 3), walking
 * left or right (6, 7), attacking (10, 11), recoiling (14, 15) and dying (18, 19). tick advances
 * the animation on each call. It uses the returned frame index both to time the attack and to
 * detect that an animation has ended (-1). takeHit lowers health and jumps into the recoil or
 * death state, and tick then returns the soldier to chasing the player. When the death animation
 * ends, the soldier removes itself from the screen lists and leaves three worms behind.
 */
public final class Soldier
extends Monster {
    
    public Soldier() {
    }
    
    /**
     * Loads the data for the given NPC id and starts inactive, with the script at position 0.
     */
    public Soldier(final short npcId) {
        this.npcId = npcId;
        this.loadNpc(npcId);
        this.scriptPos = 0;
        this.active = false;
    }
    
    /**
     * Damage is subtracted from health and also summed into damageTaken before the death test.
     */
    public final void takeHit(final int amount, final int x, final int y, final int part) {
        this.health -= amount;
        this.damageTaken += amount;
        int knockback = 10;
        // Death picks action 18 when facing direction 6 and action 19 for direction 7; any other
        // direction keeps the current action. No health bar is added on the killing hit.
        if (this.health <= 0) {
            this.dead = true;
            switch (this.direction) {
                case 6: {
                    this.onKey(18);
                    break;
                }
                case 7: {
                    this.onKey(19);
                    break;
                }
            }
            return;
        }
        // Hits over 20 push the soldier 25 instead of 10. For example, 25 damage on 30 health
        // leaves 5 health and gives the longer push.
        if (amount > 20) {
            knockback = 25;
        }
        switch (this.direction) {
            case 6: {
                this.onKey(14);
                this.tryMoveRight(knockback, false, false, true);
                break;
            }
            case 7: {
                this.onKey(15);
                this.tryMoveLeft(knockback, false, false, true);
                break;
            }
        }
        effects.addElement(new HealthBar(x, y));
    }
    
    public final void tick() {
        final int nextFrame = this.nextFrame();
        switch (this.action) {
            case 2:
            case 3: {
                // The player is noticed within 60 vertically and 150 horizontally in screen
                // position. Otherwise the soldier only turns to face the player when its idle
                // animation ends.
                if (Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 60 && Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 150) {
                    if (this.getScreenX() < GameScreen.player.getScreenX()) {
                        this.onKey(7);
                        return;
                    }
                    this.onKey(6);
                }
                else if (nextFrame == -1) {
                    if (this.getScreenX() < GameScreen.player.getScreenX()) {
                        this.onKey(3);
                        return;
                    }
                    this.onKey(2);
                }
                break;
            }
            case 6: 
            case 7: {
                // Action 6 walks left and attacks within 20 of the player horizontally, while
                // action 7 walks right and attacks within 60. Each one steps diagonally to close a
                // vertical gap and moves straight when the rows match.
                if (this.action == 6) {
                    if (Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 20) {
                        this.onKey(10);
                    }
                    else if (this.getScreenY() < GameScreen.player.getScreenY()) {
                        this.tryMoveDownLeft(this.walkSpeed, true, false, true);
                    }
                    else if (this.getScreenY() > GameScreen.player.getScreenY()) {
                        this.tryMoveUpLeft(this.walkSpeed, true, false, true);
                    }
                    else {
                        this.tryMoveLeft(this.walkSpeed, true, false, true);
                    }
                }
                else if (Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 60) {
                    this.onKey(11);
                }
                else if (this.getScreenY() < GameScreen.player.getScreenY()) {
                    this.tryMoveDownRight(this.walkSpeed, true, false, true);
                }
                else if (this.getScreenY() > GameScreen.player.getScreenY()) {
                    this.tryMoveUpRight(this.walkSpeed, true, false, true);
                }
                else {
                    this.tryMoveRight(this.walkSpeed, true, false, true);
                }
                break;
            }
            case 10:
            case 11: {
                // Damage lands on frame 4 only. It applies at most once per swing because of
                // hasAttacked, and not while the player is in actions 12 to 15. The player's
                // hitbox 0 must touch this soldier's hitbox 4.
                if (nextFrame == 4 && !this.hasAttacked && GameScreen.player.action != 13 && GameScreen.player.action != 12 && GameScreen.player.action != 14 && GameScreen.player.action != 15 && this.collidesWithFrame(GameScreen.player, 0, 4)) {
                    this.hasAttacked = true;
                    GameScreen.player.takeHit(this.damage, 0, 0, 0);
                }
                // The end of the swing clears hasAttacked for the next attack and returns to idle
                // facing the same way.
                if (nextFrame == -1) {
                    this.hasAttacked = false;
                    if (this.action == 11) {
                        this.onKey(3);
                        return;
                    }
                    this.onKey(2);
                    return;
                }
                break;
            }
            // When the recoil animation ends, the soldier resumes walking toward whichever side
            // the player is on.
            case 14: {
                if (nextFrame == -1) {
                    if (this.getScreenX() < GameScreen.player.getScreenX()) {
                        this.onKey(7);
                        return;
                    }
                    this.onKey(6);
                    return;
                }
                break;
            }
            case 15: {
                if (nextFrame == -1) {
                    if (this.getScreenX() < GameScreen.player.getScreenX()) {
                        this.onKey(7);
                        return;
                    }
                    this.onKey(6);
                    return;
                }
                break;
            }
            case 18:
            case 19: {
                // Removal waits until the death animation finishes. The three worms start 20 right
                // of and 20 above the soldier's position, with random settings.
                if (nextFrame == -1) {
                    GameScreen.removeTopSprite(this);
                    GameScreen.removeSprite(this);
                    for (int i = 0; i < 3; ++i) {
                        GameScreen.effects.addElement(new Worm(this.posX + 20, this.posY - 20, 0, GameCore.randomInt(0, 7), GameCore.randomInt(1, 4), GameCore.randomInt(1, 2)));
                    }
                    this.onRemove();
                }
                break;
            }
        }
    }
}
