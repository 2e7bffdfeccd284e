/**
 * Behaves like its MoveSkill parent, but instead of walking it damages whatever it overlaps. Each
 * update it joins or leaves the top-sprite list as it enters or leaves the screen. While visible
 * it steps its animation, and when an animation ends it handles actions 16 and 17 before advancing
 * the script. During actions 8 to 11 it hits, on every update, each other interactive top sprite
 * that collidesWithFrame reports as overlapping one of that sprite's hitboxes.
 */
public final class AreaSkill extends MoveSkill {
    public AreaSkill() {
    }

    public AreaSkill(short skillId) {
        npcId = skillId;
        loadNpc(skillId);
        scriptPos = 0;
        active = false;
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
            // nextFrame's -1 is treated as the end of the current animation, and only then is the
            // script advanced.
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
                        // Action 17 returns without advancing the script, whether or not slot is
                        // 0.
                        return;
                }
                advanceScript();
            }
            switch (action) {
                case 8:
                case 9:
                case 10:
                case 11:
                    // Hit every other interactive actor touched by any of its hitboxes.
                    for (int i = 0; i < GameScreen.getTopSprites().size(); i++) {
                        GameActor target = (GameActor) GameScreen.getTopSprites().elementAt(i);
                        if (target.canInteract() && target != this) {
                            for (int j = 0; j < target.getHitboxCount(); j++) {
                                if (collidesWithFrame(target, j, 1)) {
                                    target.takeHit(damage, 0, 0, 0);
                                    // The break stops after the first overlapping hitbox, so a
                                    // target takes damage at most once per update however many
                                    // hitboxes overlap. It is still hit again on every later
                                    // update while the overlap lasts.
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }
}
