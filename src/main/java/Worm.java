/*
 * Animates a short-lived crawling sprite effect that wanders over open terrain and removes itself
 * from GameScreen.effects. updateAndDraw is called once per frame. For directions 0 to 7 it probes
 * the terrain ahead and either steps or picks a random new direction. It then advances the
 * animation at the rate set by frameDelay and draws from a shared 4-column sprite sheet. Direction
 * 8 stays put and plays its frames once before removal, and a worm more than 30 pixels off screen
 * is also removed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Worm {
    public int direction;
    public int posX;
    public int posY;
    /**
     * Pixels moved per update along each axis that the direction uses.
     */
    private int step;
    /**
     * Updates per animation frame; a value of 3 advances the frame on every third call.
     */
    private int frameDelay;
    private byte[] frames;
    private int frameIndex;
    private int frameTick;
    private int spriteWidth = 30;
    private int spriteHeight = 30;
    /**
     * Shared by every worm and loaded by the first one constructed.
     */
    private static Image sprite;

    public Worm(int x, int y, int type, int dir, int dst, int speed) {
        this.posX = x;
        this.posY = y;
        this.frameTick = 0;
        this.frameDelay = dst;
        this.direction = dir;
        this.step = speed;
        this.setDirection(this.direction);
        if (sprite == null) {
            sprite = GameCore.loadImage("worms");
        }
    }

    /**
     * Chooses sprite-sheet frames: 8 to 11 for direction 8, 0 to 3 for directions 3 and 7, and 4
     * to 7 for the rest. The frame index restarts at 0.
     */
    final void setDirection(int d) {
        this.direction = d;
        this.frameIndex = 0;
        if (d == 8) {
            this.frames = new byte[]{8, 9, 10, 11};
        } else if (d == 3 || d == 7) {
            this.frames = new byte[]{0, 1, 2, 3};
        } else {
            this.frames = new byte[]{4, 5, 6, 7};
        }
    }

    public final void updateAndDraw(Graphics g) {
        boolean canMove = false;
        // Each direction probes one point of a 32-pixel box anchored at posX, posY: 0 top-left, 1
        // top-middle, 2 top-right, 3 right-middle, 4 bottom-right, 5 bottom-middle, 6 bottom-left,
        // 7 left-middle. Only terrain 0 at that point allows the step.
        if (this.direction != 8) {
            switch (this.direction) {
                case 0: {
                    if (GameScreen.camera.getTerrain(this.posX, this.posY) == 0) {
                        canMove = true;
                    }
                    break;
                }
                case 1: {
                    if (GameScreen.camera.getTerrain(this.posX + 16, this.posY) == 0) {
                        canMove = true;
                    }
                    break;
                }
                case 2: {
                    if (GameScreen.camera.getTerrain(this.posX + 32, this.posY) == 0) {
                        canMove = true;
                    }
                    break;
                }
                case 3: {
                    if (GameScreen.camera.getTerrain(this.posX + 32, this.posY + 16) == 0) {
                        canMove = true;
                    }
                    break;
                }
                case 4: {
                    if (GameScreen.camera.getTerrain(this.posX + 32, this.posY + 32) == 0) {
                        canMove = true;
                    }
                    break;
                }
                case 5: {
                    if (GameScreen.camera.getTerrain(this.posX + 16, this.posY + 32) == 0) {
                        canMove = true;
                    }
                    break;
                }
                case 6: {
                    if (GameScreen.camera.getTerrain(this.posX, this.posY + 32) == 0) {
                        canMove = true;
                    }
                    break;
                }
                case 7: {
                    if (GameScreen.camera.getTerrain(this.posX, this.posY + 16) == 0) {
                        canMove = true;
                    }
                    break;
                }
            }
            if (!canMove) {
                // A blocked worm doesn't move on this update; it only turns and resets its frames.
                this.direction = GameCore.randomInt(0, 7);
                this.setDirection(this.direction);
            } else {
                switch (this.direction) {
                    case 0: {
                        this.posX -= this.step;
                        this.posY -= this.step;
                        break;
                    }
                    case 1: {
                        this.posY -= this.step;
                        break;
                    }
                    case 2: {
                        this.posX += this.step;
                        this.posY -= this.step;
                        break;
                    }
                    case 3: {
                        this.posX += this.step;
                        break;
                    }
                    case 4: {
                        this.posX += this.step;
                        this.posY += this.step;
                        break;
                    }
                    case 5: {
                        this.posY += this.step;
                        break;
                    }
                    case 6: {
                        this.posX -= this.step;
                        this.posY += this.step;
                        break;
                    }
                    case 7: {
                        this.posX -= this.step;
                        break;
                    }
                }
            }
        }
        boolean animate = false;
        ++this.frameTick;
        if (this.frameTick >= this.frameDelay) {
            this.frameTick = 0;
            animate = true;
        }
        if (animate) {
            ++this.frameIndex;
            if (this.frameIndex >= this.frames.length) {
                // Direction 8 plays only once: running past its last frame removes the worm before
                // drawing.
                if (this.direction == 8) {
                    GameScreen.effects.removeElement(this);
                    return;
                }
                this.frameIndex = 0;
            }
        }
        // The frame number gives column frame % 4 and row frame / 4, so frame 6 is column 2, row
        // 1; world position minus the TileMap offset gives the screen position.
        GameCore.drawTile(sprite, this.frames[this.frameIndex] % 4, this.posX - TileMap.x, this.posY - TileMap.y, this.spriteWidth, this.spriteHeight, this.frames[this.frameIndex] / 4, g);
        g.setColor(0xFF0000);
        if (this.posX - TileMap.x < -30 || this.posX - TileMap.x > GameCore.screenWidth + 30 || this.posY - TileMap.y < -30 || this.posY - TileMap.y > GameCore.screenHeight + 30) {
            GameScreen.effects.removeElement(this);
        }
    }
}
