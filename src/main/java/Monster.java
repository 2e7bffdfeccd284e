/**
 * Drives a boss-style enemy that waits, walks toward the player, strikes at close range, reappears
 * beside the player after heavy damage and bursts into worms on death. tick runs once per game
 * frame: it refreshes the shared boss bar width and advances the animation through nextFrame. When
 * nextFrame returns -1 at the end of an action's animation, tick picks the next action through
 * onKey. takeHit feeds damage in from outside and can switch the action at any moment, while the
 * engaged flag separates 50-tick idle spells from active pursuit.
 */
public class Monster extends Enemy {
    /**
     * Damage accumulated since the last teleport; reaching 40 triggers one and resets it to 0.
     */
    public int damageTaken;
    private int idleCount;
    private boolean engaged;
    /**
     * Static, so every Monster writes the same bar width, and the last one to tick sets what is
     * shown.
     */
    public static int bossBarWidth;

    /**
     * Ticks spent in attack actions 10 or 11 while the animation is held; every onKey resets it.
     */
    private int waitTicks;

    public Monster() {
    }

    /**
     * Every action change goes through here so that waitTicks and hasAttacked reset, which lets
     * each new swing land once. Actions 4 to 7 also become the facing direction; other actions
     * leave the direction unchanged.
     */
    public final void onKey(int nextAction) {
        this.action = nextAction;
        this.waitTicks = 0;
        this.hasAttacked = false;
        switch (this.action) {
            case 4: {
                this.direction = 4;
                break;
            }
            case 5: {
                this.direction = 5;
                break;
            }
            case 6: {
                this.direction = 6;
                break;
            }
            case 7: {
                this.direction = 7;
                break;
            }
        }
        this.setAction(this.action);
    }

    /**
     * Lowers health and adds to damageTaken. A killing blow starts death animation 18 or 19 for
     * directions 6 or 7 and returns before the hit effect is added. Otherwise, once 40 damage has
     * built up it starts teleport 21 when this monster is left of the player on screen, else 20;
     * hits of 15, 15 and 12 reach 42 on the third hit. Below that, a non-engaged monster is pushed
     * 5 units for hits over 20 and 1 unit otherwise, moving right when facing 6 and left when
     * facing 7.
     */
    public void takeHit(int hitStrength, int x1, int y1, int x2) {
        this.health -= hitStrength;
        this.damageTaken += hitStrength;
        if (this.health <= 0) {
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
        if (this.damageTaken >= 40) {
            this.damageTaken = 0;
            if (this.getScreenX() < GameScreen.player.getScreenX()) {
                this.onKey(21);
            } else {
                this.onKey(20);
            }
        } else if (!this.engaged) {
            int knockback = hitStrength > 20 ? 5 : 1;
            switch (this.direction) {
                case 6: {
                    this.tryMoveRight(knockback, true, true, true);
                    break;
                }
                case 7: {
                    this.tryMoveLeft(knockback, true, true, true);
                    break;
                }
            }
        }
        effects.addElement(new HealthBar(x1, y1));
    }

    /**
     * Loads the npc data for this index, starts inactive with scriptPos 0, and loads the boss bar
     * before computing its first width.
     */
    public Monster(short npcIndex) {
        super();
        this.npcId = npcIndex;
        this.loadNpc(npcIndex);
        this.scriptPos = 0;
        this.active = false;
        this.onScreen = true;
        GameScreen.loadBossBar();
        this.updateRating();
    }

    /**
     * Width out of 150: health 300 of maxHealth 600 gives 300 × 150 / 600 = 75. A maxHealth of 0
     * throws ArithmeticException, which is swallowed and leaves the previous width in place.
     */
    private void updateRating() {
        try {
            bossBarWidth = this.health * 150 / this.maxHealth;
        }
        catch (Exception e) {
        }
    }

    public void tick() {
        try {
            this.updateRating();
            // Holds the swing before nextFrame runs. The limit is (health / 100) × 2, so at health
            // 350 the tick returns until waitTicks exceeds 6; after that the frame advances on
            // every later tick until onKey resets the count.
            if (this.action == 10 || this.action == 11) {
                ++this.waitTicks;
                if (this.waitTicks <= (this.health / 100 << 1)) {
                    return;
                }
            }
            int frameEvent = this.nextFrame();
            switch (this.action) {
                // During death every tick returns here, so no AI runs. At the animation's end the
                // sprite is removed from both lists and 20 worms spawn 10 right of and 15 above
                // its position, each with a random direction, frame delay and speed. The bar is
                // then unloaded.
                case 18: 
                case 19: {
                    if (frameEvent == -1) {
                        GameScreen.removeTopSprite(this);
                        GameScreen.removeSprite(this);
                        for (int i = 0; i < 20; ++i) {
                            GameScreen.effects.addElement(new Worm(this.posX + 10, this.posY - 15, 0, GameCore.randomInt(0, 7), GameCore.randomInt(1, 4), GameCore.randomInt(1, 2)));
                        }
                        GameScreen.unloadBossBar();
                        this.onRemove();
                    }
                    return;
                }
            }
            // stays idle for 50 ticks before engaging
            if (!this.engaged) {
                ++this.idleCount;
                if (this.idleCount >= 50) {
                    this.idleCount = 0;
                    this.engaged = true;
                }
                // nextFrame has already run, so the animation keeps playing while the AI is
                // skipped.
                return;
            }
            switch (this.action) {
                // Actions 14 and 15 end in actions 2 and 3.
                case 14: {
                    if (frameEvent == -1) {
                        this.onKey(2);
                    }
                    break;
                }
                case 15: {
                    if (frameEvent == -1) {
                        this.onKey(3);
                    }
                    break;
                }
                // At the end of the swing the monster returns to action 2 and disengages, so
                // another 50 idle ticks follow every attack. The hit is tested only on frame event
                // 1 and at most once per swing; while the player is in actions 12 to 15, the tick
                // returns without testing.
                case 10: {
                    if (frameEvent == -1) {
                        this.onKey(2);
                        this.engaged = false;
                        break;
                    }
                    if (frameEvent != 1 || this.hasAttacked) break;
                    if (GameScreen.player.action == 13 || GameScreen.player.action == 12 || GameScreen.player.action == 14 || GameScreen.player.action == 15) {
                        return;
                    }
                    if (this.collidesWithFrame(GameScreen.player, 0, 1)) {
                        this.hasAttacked = true;
                        GameScreen.player.takeHit(this.damage, 0, 0, 0);
                    }
                    break;
                }
                case 11: {
                    if (frameEvent == -1) {
                        this.onKey(3);
                        this.engaged = false;
                        break;
                    }
                    if (frameEvent != 1 || this.hasAttacked) break;
                    if (GameScreen.player.action == 13 || GameScreen.player.action == 12 || GameScreen.player.action == 14 || GameScreen.player.action == 15) {
                        return;
                    }
                    if (this.collidesWithFrame(GameScreen.player, 0, 1)) {
                        this.hasAttacked = true;
                        GameScreen.player.takeHit(this.damage, 0, 0, 0);
                    }
                    break;
                }
                // Teleport end: the monster reappears 35 units left of the player facing 7 and
                // swings with 11. Case 21 mirrors this on the right with 6 and 10.
                case 20: {
                    if (frameEvent == -1) {
                        this.posX = GameScreen.player.posX - 35;
                        this.posY = GameScreen.player.posY;
                        this.direction = 7;
                        this.onKey(11);
                    }
                    break;
                }
                case 21: {
                    if (frameEvent == -1) {
                        this.posX = GameScreen.player.posX + 35;
                        this.posY = GameScreen.player.posY;
                        this.direction = 6;
                        this.onKey(10);
                    }
                    break;
                }
                // Walking: within 40 horizontally and 10 vertically the monster switches to swing
                // 10; otherwise it steps left and diagonally toward the player's row. At the end
                // of each walk loop it re-faces only when the horizontal gap exceeds the vertical
                // one; with dx 60 and dy 20 it picks 7 if it is left of the player, else 6.
                case 6: {
                    if (Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 40 && Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 10) {
                        this.onKey(10);
                    } else if (this.getScreenY() < GameScreen.player.getScreenY()) {
                        this.tryMoveDownLeft(this.walkSpeed, true, false, true);
                    } else if (this.getScreenY() > GameScreen.player.getScreenY()) {
                        this.tryMoveUpLeft(this.walkSpeed, true, false, true);
                    } else {
                        this.tryMoveLeft(this.walkSpeed, true, false, true);
                    }
                    if (frameEvent == -1 && Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) > Math.abs(this.getScreenY() - GameScreen.player.getScreenY())) {
                        if (this.getScreenX() < GameScreen.player.getScreenX()) {
                            this.onKey(7);
                            break;
                        }
                        this.onKey(6);
                    }
                    break;
                }
                case 7: {
                    if (Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) <= 40 && Math.abs(this.getScreenY() - GameScreen.player.getScreenY()) <= 10) {
                        this.onKey(11);
                    } else if (this.getScreenY() < GameScreen.player.getScreenY()) {
                        this.tryMoveDownRight(this.walkSpeed, true, false, true);
                    } else if (this.getScreenY() > GameScreen.player.getScreenY()) {
                        this.tryMoveUpRight(this.walkSpeed, true, false, true);
                    } else {
                        this.tryMoveRight(this.walkSpeed, true, false, true);
                    }
                    if (frameEvent == -1 && Math.abs(this.getScreenX() - GameScreen.player.getScreenX()) > Math.abs(this.getScreenY() - GameScreen.player.getScreenY())) {
                        if (this.getScreenX() < GameScreen.player.getScreenX()) {
                            this.onKey(7);
                            break;
                        }
                        this.onKey(6);
                    }
                    break;
                }
                // Any other action turns toward the player when its animation ends. When
                // randomInt(1, 8) returns 5 and GameScreen.state is 96, the monster teleports with
                // 21 or 20 instead of walking.
                default: {
                    if (frameEvent == -1) {
                        if (this.getScreenX() < GameScreen.player.getScreenX()) {
                            if (GameCore.randomInt(1, 8) == 5) {
                                if (GameScreen.state == 96) {
                                    this.onKey(21);
                                } else {
                                    this.onKey(7);
                                }
                            } else {
                                this.onKey(7);
                            }
                        } else if (GameCore.randomInt(1, 8) == 5) {
                            if (GameScreen.state == 96) {
                                this.onKey(20);
                            } else {
                                this.onKey(6);
                            }
                        } else {
                            this.onKey(6);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Any runtime exception in a tick is printed, and the rest of that tick's work is
            // dropped.
            e.printStackTrace();
        }
    }
}
