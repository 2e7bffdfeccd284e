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
                        return;
                }
                advanceScript();
            }

            switch (action) {
                case 4:
                    moveLeft(walkSpeed);
                    return;
                case 5:
                    moveUp((int) walkSpeed);
                    return;
                case 6:
                    moveRight(walkSpeed);
                    return;
                case 7:
                    moveDown(walkSpeed);
                break;
            }
        }
    }

    public final void unload() {
        npcId = 0;
        active = false;
    }

    final boolean moveLeft(int frames) {
        direction = 4;
        return tryMoveUp(frames, false, false, true);
    }

    final boolean moveUp(int frames) {
        direction = 5;
        return tryMoveDown(frames, false, false, true);
    }

    final boolean moveRight(int frames) {
        direction = 6;
        return tryMoveLeft(frames, false, false, true);
    }

    final boolean moveDown(int frames) {
        direction = 7;
        return tryMoveRight(frames, false, false, true);
    }

    public final void paint(Graphics g, boolean isTarget) {
        if (active) {
            drawFrame(g, GameScreen.tileImages[imageIndex], isTarget);
        }
    }
}
