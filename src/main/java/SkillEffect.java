/*
 * A caster-style skill actor that starts a sound when built and fires one projectile per attack
 * animation. onKey sets the action, keeps the facing for walk actions 4 to 7, and maps idle
 * actions 0 to 3 to the idle that matches the current facing. While on screen, update adds a
 * FireGun to GameScreen.screenEffects on frame 2 of action 8 for actorTypes 3, 4 and 5. It also
 * removes the actor when a death animation (16 to 19) ends. Hits are ignored.
 */
import javax.microedition.lcdui.Graphics;

public final class SkillEffect extends GameActor {
    /**
     * Stops a second shot while frame 2 lasts over several updates; onKey clears it, so each new
     * action may fire once.
     */
    private boolean attacked;

    public SkillEffect() {
    }

    public SkillEffect(short skillId) {
        npcId = skillId;
        loadNpc(skillId);
        scriptPos = 0;
        active = false;
        // Playback starts at construction, before the actor is ever on screen.
        GameCore.playMusic("1", 1, false);
    }

    public final void onKey(int key) {
        action = key;
        attacked = false;
        switch (action) {
            case 4: direction = 4; break;
            case 5: direction = 5; break;
            case 6: direction = 6; break;
            case 7: direction = 7; break;
        }
        // Idle actions follow the current facing direction.
        if (action == 0 || action == 1 || action == 2 || action == 3) {
            // For example, action 2 while facing 4 becomes action 0. A direction outside 4 to 7
            // leaves the action as given.
            switch (direction) {
                case 4: action = 0; break;
                case 5: action = 1; break;
                case 6: action = 2; break;
                case 7: action = 3; break;
            }
        }
        setAction(action);
    }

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
                case 8:
                    if (actorType == 3) {
                        // The actor types differ only in the shot's angle (50, 0 or 315) and start
                        // offset. Every shot aims at (posX + 100, posY − 100) and carries the
                        // actor's damage.
                        if (frame == 2 && !attacked) {
                        	int caster = this.posX;
                        	int casterY = this.posY;
                        	attacked = true;
                            GameScreen.screenEffects.addElement(
                                new FireGun(PlayerUnit.shoot, 50, caster + 20, casterY - 52, caster + 100, casterY - 100, 4, damage));
                        }
                    } else if (actorType == 4) {
                        if (frame == 2 && !attacked) {
                            // Type 4 also resumes music at the moment it fires.
                            GameCore.resumeMusic();
                        	int caster = this.posX;
                        	int casterY = this.posY;
                            attacked = true;
                            GameScreen.screenEffects.addElement(
                                new FireGun(PlayerUnit.shoot, 0, caster + 10, casterY - 52, caster + 100, casterY - 100, 4, damage));
                        }
                    } else if (actorType == 5) {
                        if (frame == 2 && !attacked) {
                        	int caster = this.posX;
                        	int casterY = this.posY;
                            attacked = true;
                            GameScreen.screenEffects.addElement(
                                new FireGun(PlayerUnit.shoot, 315, caster - 7, casterY - 58, caster + 100, casterY - 100, 4, damage));
                        }
                    }
                break;
                case 16:
                case 17:
                case 18:
                case 19:
                    // Acts only after the last frame: it removes the actor from the top sprites,
                    // marks saveIndex gone if tracked, and queues any attachment. The return skips
                    // advanceScript.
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
                break;
            }
            // A finished non-death animation advances the script.
            if (frame == -1) {
                advanceScript();
            }
        }
    }

    public final void unload() {
    }

    public final void paint(Graphics g, boolean isTarget) {
        if (active) {
            drawFrame(g, GameScreen.tileImages[imageIndex], isTarget);
        }
    }
}
