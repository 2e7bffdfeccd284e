/*
 * The base for skill actors that move under their script. onKey sets the action and its animation.
 * update activates or deactivates the actor as it crosses the screen edge and advances the script
 * whenever an animation ends. It then moves walkSpeed pixels for actions 4 to 7, and each move
 * helper also sets the facing. Hits lower health and start action 16 once health reaches zero.
 */
import javax.microedition.lcdui.Graphics;

public class MoveSkill extends GameActor {
    public final void onKey(int key) {
        action = key;
        setAction(action);
    }

    public MoveSkill() {
    }

    public MoveSkill(short skillId) {
        npcId = skillId;
        loadNpc(skillId);
        scriptPos = 0;
        active = false;
    }

    /**
     * The hit position and hitbox are ignored. Any damage that brings health to 0 or below starts
     * action 16, whose end calls onRemove; for example, health 10 and damage 12 leave −2.
     */
    public final void takeHit(int damage, int hitX, int hitY, int hitbox) {
        health -= damage;
        if (health <= 0) {
            onKey(16);
        }
    }

    public void update() {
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
            if ((frame = nextFrame()) == -1) {
                switch (action) {
                    case 16:
                        onRemove();
                        break;
                    case 17:
                        if (slot == 0) {
                            GameScreen.removeSprite(this);
                            GameScreen.removeTopSprite(this);
                        }
                        // Returning skips both advanceScript and the move below.
                        return;
                }
                // The script may change the action, so the move below uses the new action in the
                // same update.
                advanceScript();
            }

            switch (action) {
                case 4:
                    moveUp(walkSpeed);
                    return;
                case 5:
                    moveDown(walkSpeed);
                    return;
                case 6:
                    moveLeft(walkSpeed);
                    return;
                case 7:
                    moveRight(walkSpeed);
                break;
            }
        }
    }

    public final void unload() {
        // Only clears npcId and active; neither sprite list is touched here.
        npcId = 0;
        active = false;
    }

    final boolean moveUp(int pixels) {
        direction = 4;
        // Passes back the result of tryMoveUp, which update ignores.
        return tryMoveUp(pixels, false, false, true);
    }

    final boolean moveDown(int pixels) {
        direction = 5;
        return tryMoveDown(pixels, false, false, true);
    }

    final boolean moveLeft(int pixels) {
        direction = 6;
        return tryMoveLeft(pixels, false, false, true);
    }

    final boolean moveRight(int pixels) {
        direction = 7;
        return tryMoveRight(pixels, false, false, true);
    }

    public final void paint(Graphics g, boolean isTarget) {
        if (active) {
            drawFrame(g, GameScreen.tileImages[imageIndex], isTarget);
        }
    }
}
