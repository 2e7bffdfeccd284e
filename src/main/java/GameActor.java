/*
 * Abstract base for map actors: it loads an actor's stats, image and animation tables from bundled
 * resources, then moves, animates, tests collisions and draws the actor each frame. loadNpc reads
 * the per-NPC record and calls loadActions, which fills the sprite, frame, hitbox and action
 * tables. setAction, nextFrame, drawFrame and the hitbox getters all index those tables, so
 * loadNpc or loadActions must run first. Movement changes world coordinates and scrolls the shared
 * TileMap offsets, which feed every screen-space calculation. It also re-inserts the actor into
 * GameScreen's shared top-sprite list, which is the same list isBlockedByActor scans.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply input handling (onKey), damage, per-tick update, cleanup and painting. This
 * base keeps all positional, animation and collision state, and the helpers those subclasses call.
 */
public abstract class GameActor {
    protected int posX;
    /**
     * World coordinates. The visibility and health-marker code treat posY as the actor's lower
     * edge and draw upward from it.
     */
    protected int posY;
    protected int width;
    protected int height;
    protected boolean active = false;
    protected byte kind;
    protected short level;
    protected int imageIndex;
    /**
     * Looping sequence of key codes read from the NPC file. advanceScript replays it whenever no
     * one-shot script is running.
     */
    protected byte[] frameSeq;
    protected byte[] script;
    protected boolean scripted;
    protected byte walkSpeed = 0;
    protected Vector attachments = new Vector();
    /**
     * Read position shared by script and frameSeq. It is reset to 0 whenever control passes from
     * one to the other.
     */
    protected int scriptPos;
    /**
     * When nonzero, setAction copies each new action into GameScreen.slotActions at this index,
     * and onRemove replaces frameSeq.
     */
    protected short slot = 0;
    protected int action;
    /**
     * One row per sprite rectangle in the image: source x, y, width, height, as used by drawFrame.
     */
    protected short[][] spriteTable;
    /**
     * Per frame, one entry per drawn part: x offset, y offset, spriteTable row, transform code.
     */
    protected short[][][] frameParts;
    /**
     * Per frame, hitbox rectangles as x, y, width, height offsets from the actor's position.
     */
    protected short[][][] hitboxes;
    /**
     * Per action, the ordered frame indexes to play. frameDelays holds the matching number of
     * nextFrame calls each frame stays on screen.
     */
    protected short[][] frameLists;
    protected byte[] frameDelays;
    protected boolean dead;
    public byte actorType;
    protected boolean shootable;
    protected byte attackPower;
    protected short health = 0;
    protected short maxHealth = 0;
    protected short damage;
    public boolean collidable;
    public boolean tracked;
    public boolean followsCamera;
    public byte direction;
    public short npcId = 0;
    protected boolean walkKeyHeld;
    public short saveIndex;
    protected EventData attachment;
    /**
     * Only an awake actor latches onScreen once it has been seen.
     */
    private boolean awake;
    protected boolean onScreen;
    /**
     * Counts nextFrame calls since the last frame advance.
     */
    private int tick;
    private int blinkTimer;
    /**
     * Current index into frameParts and hitboxes; frameIndex is the position within
     * frameLists[action] that produced it.
     */
    private int frame = 0;
    private int frameIndex;

    protected final void wake() {
        this.awake = true;
    }

    /**
     * Starts a one-shot key sequence from its first byte. While it runs, it takes precedence over
     * frameSeq.
     */
    protected final void setScript(final byte[] script) {
        this.script = script;
        this.scriptPos = 0;
        this.scripted = true;
    }

    /**
     * Feeds one key per call to onKey. Example: with a two-byte script, calls 1 and 2 send
     * script[0] and script[1], call 3 only clears scripted, and call 4 sends frameSeq[0]. A
     * non-null frameSeq must be non-empty, because index 0 is read right after the wrap check.
     */
    protected final void advanceScript() {
        if (this.scripted) {
            if (this.script != null) {
                // The call after the last byte sends nothing and just hands control back to
                // frameSeq.
                if (this.scriptPos >= this.script.length) {
                    this.scripted = false;
                    this.scriptPos = 0;
                } else {
                    this.onKey(this.script[this.scriptPos]);
                    ++this.scriptPos;
                }
            }
        } else if (this.frameSeq != null) {
            // Wrap before reading, so the sequence loops forever.
            if (this.scriptPos >= this.frameSeq.length) {
                this.scriptPos = 0;
            }
            this.onKey(this.frameSeq[this.scriptPos]);
            ++this.scriptPos;
        }
    }

    /**
     * Once an awake actor has been visible, it counts as on screen from then on, whatever its
     * position.
     */
    protected final boolean checkOnScreen() {
        if (this.onScreen) {
            return true;
        }
        // Off screen if entirely left or right of the view, if its lower edge (posY) is at or
        // above the top, or if its top (posY − height) is at or below the bottom.
        if (this.getScreenX() + this.width <= 0 || this.getScreenX() >= GameCore.screenWidth || this.getScreenY() <= 0 || this.getScreenY() - this.height >= GameCore.screenHeight) {
            return false;
        }
        if (this.awake) {
            this.onScreen = true;
        }
        return true;
    }

    /**
     * A null hitbox table or an out-of-range frame reports zero hitboxes instead of throwing.
     */
    public final int getHitboxCount() {
        try {
            return this.hitboxes[this.frame].length;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The vertical step is always 1 pixel and the horizontal step uses speed; both single-axis
     * moves run with actor blocking and the terrain probe on. The result is true when either axis
     * moved, so the actor can slide along a wall.
     */
    protected final boolean tryMoveUpLeft(final int speed, final boolean moveY, final boolean checkBounds, final boolean checkWalls) {
        final boolean up = this.tryMoveUp(1, true, false, true);
        final boolean left = this.tryMoveLeft(speed, true, false, true);
        if (up && left) {
            return true;
        }
        if (!up && !left) {
            return false;
        }
        return true;
    }

    /**
     * Same as tryMoveUpLeft with a downward 1-pixel step; true if either axis moved.
     */
    protected final boolean tryMoveDownLeft(final int speed, final boolean moveY, final boolean checkBounds, final boolean checkWalls) {
        final boolean down = this.tryMoveDown(1, true, false, true);
        final boolean left = this.tryMoveLeft(speed, true, false, true);
        if (down && left) {
            return true;
        }
        if (!down && !left) {
            return false;
        }
        return true;
    }

    /**
     * Downward 1-pixel step plus a rightward speed step; true if either axis moved.
     */
    protected final boolean tryMoveDownRight(final int speed, final boolean moveY, final boolean checkBounds, final boolean checkWalls) {
        final boolean down = this.tryMoveDown(1, true, false, true);
        final boolean right = this.tryMoveRight(speed, true, false, true);
        if (down && right) {
            return true;
        }
        if (!down && !right) {
            return false;
        }
        return true;
    }

    /**
     * Upward 1-pixel step plus a rightward speed step; true if either axis moved.
     */
    protected final boolean tryMoveUpRight(final int speed, final boolean moveY, final boolean checkBounds, final boolean checkWalls) {
        final boolean up = this.tryMoveUp(1, true, false, true);
        final boolean right = this.tryMoveRight(speed, true, false, true);
        if (up && right) {
            return true;
        }
        if (!up && !right) {
            return false;
        }
        return true;
    }
    

    /**
     * Going by the branches: a true first flag skips the screen-edge test, and a true second flag
     * skips the terrain probe. With both true, only the actor check (when requested) can stop the
     * move.
     */
    protected final boolean tryMoveUp(int pixels, boolean skipScreenCheck, boolean blockedByWall, final boolean blockedByActor) {
        // Blocking by other actors is tested before any other check, and it uses the current
        // facing direction, not the direction of this move.
        if (blockedByActor && this.isBlockedByActor()) {
            return false;
        }
        // Each successful move re-adds the actor to GameScreen's top-sprite list and may scroll
        // the map by the same number of pixels.
        if (skipScreenCheck && blockedByWall) {
            this.posY -= pixels;
            GameScreen.removeTopSprite(this);
            GameScreen.addTopSprite(this);
            // The camera follows upward once the actor is within screenHeight/2 + 40 of the top;
            // with a 320-pixel screen that is at screen y 200 or less.
            if (this.followsCamera && this.getScreenY() <= GameCore.screenHeight / 2 + 40) {
                TileMap.scrollUp(pixels);
            }
            return true;
        }
        // Edge-only mode refuses when the lower edge is already at or above the screen top.
        if (!skipScreenCheck && blockedByWall) {
            if (this.getScreenY() <= 0) {
                return false;
            }
            this.posY -= pixels;
            GameScreen.removeTopSprite(this);
            GameScreen.addTopSprite(this);
            if (this.followsCamera && this.getScreenY() <= GameCore.screenHeight / 2 + 40) {
                TileMap.scrollUp(pixels);
            }
            return true;
        } else if (skipScreenCheck && !blockedByWall) {
            // The terrain is probed 20 pixels above posY at the left edge, right edge and centre,
            // whatever pixels is. Any nonzero terrain value blocks the move.
            final boolean blocked = GameScreen.camera.getTerrain(this.posX, this.posY - 20) != 0 || GameScreen.camera.getTerrain(this.posX + this.width, this.posY - 20) != 0 || GameScreen.camera.getTerrain(this.posX + this.width / 2, this.posY - 20) != 0;
            if (!blocked) {
                this.posY -= pixels;
                GameScreen.removeTopSprite(this);
                GameScreen.addTopSprite(this);
                if (this.followsCamera && this.getScreenY() <= GameCore.screenHeight / 2 + 40) {
                    TileMap.scrollUp(pixels);
                }
                return true;
            }
        } else {
            // Both the screen-edge test and the terrain probe apply.
            final boolean blocked = this.getScreenY() <= 0 || GameScreen.camera.getTerrain(this.posX, this.posY - 20) != 0 || GameScreen.camera.getTerrain(this.posX + this.width, this.posY - 20) != 0 || GameScreen.camera.getTerrain(this.posX + this.width / 2, this.posY - 20) != 0;
            if (!blocked) {
                this.posY -= pixels;
                GameScreen.removeTopSprite(this);
                GameScreen.addTopSprite(this);
                if (this.followsCamera && this.getScreenY() <= GameCore.screenHeight / 2 + 40) {
                    TileMap.scrollUp(pixels);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same flag scheme as tryMoveUp, with the map scrolling down once the actor is at or below
     * screenHeight/2 − 20.
     */
    protected final boolean tryMoveDown(int pixels, boolean skipScreenCheck, boolean blockedByWall, final boolean blockedByActor) {
        if (blockedByActor && this.isBlockedByActor()) {
            return false;
        }
        if (skipScreenCheck && blockedByWall) {
            this.posY += pixels;
            GameScreen.removeTopSprite(this);
            GameScreen.addTopSprite(this);
            if (this.followsCamera && this.getScreenY() >= GameCore.screenHeight / 2 - 20) {
                TileMap.scrollDown(pixels);
            }
            return true;
        }
        if (skipScreenCheck && !blockedByWall) {
            // The downward probe looks 8 pixels below posY at the left edge, right edge and
            // centre.
            final boolean blocked = GameScreen.camera.getTerrain(this.posX, this.posY + 8) != 0 || GameScreen.camera.getTerrain(this.posX + this.width, this.posY + 8) != 0 || GameScreen.camera.getTerrain(this.posX + this.width / 2, this.posY + 8) != 0;
            if (!blocked) {
                this.posY += pixels;
                GameScreen.removeTopSprite(this);
                GameScreen.addTopSprite(this);
                if (this.followsCamera && this.getScreenY() >= GameCore.screenHeight / 2 - 20) {
                    TileMap.scrollDown(pixels);
                }
                return true;
            }
        } else {
            // Reached only with the first flag false, so this condition is true exactly when the
            // second flag is false: screen edge plus terrain.
            if (skipScreenCheck || !blockedByWall) {
                if (this.getScreenY() >= GameCore.screenHeight) {
                    return false;
                }
                boolean cameraCheck = GameScreen.camera.getTerrain(this.posX, this.posY + 8) != 0 || GameScreen.camera.getTerrain(this.posX + this.width, this.posY + 8) != 0 || GameScreen.camera.getTerrain(this.posX + this.width / 2, this.posY + 8) != 0;
                if (!cameraCheck) {
                	this.posY += pixels;
                	GameScreen.removeTopSprite(this);
                	GameScreen.addTopSprite(this);
                	if (this.followsCamera && this.getScreenY() >= GameCore.screenHeight / 2 - 20) {
                		TileMap.scrollDown(pixels);
                	}
                	return true;
                }
            } else {
                // Second flag true: only the bottom screen edge is checked.
                if (this.getScreenY() >= GameCore.screenHeight) {
                    return false;
                }
                this.posY += pixels;
                GameScreen.removeTopSprite(this);
                GameScreen.addTopSprite(this);
                if (this.followsCamera && this.getScreenY() >= GameCore.screenHeight / 2 - 20) {
                    TileMap.scrollDown(pixels);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same flag scheme. Unlike the other directions, the edge test uses world posX <= 0, not the
     * screen position. Scrolling starts once screen x is within screenWidth − 100.
     */
    protected final boolean tryMoveLeft(int pixels, boolean skipScreenCheck, boolean blockedByWall, final boolean blockedByActor) {
        if (blockedByActor && this.isBlockedByActor()) {
            return false;
        }
        if (skipScreenCheck && blockedByWall) {
            this.posX -= pixels;
            GameScreen.removeTopSprite(this);
            GameScreen.addTopSprite(this);
            if (this.followsCamera && this.getScreenX() <= GameCore.screenWidth - 100) {
                TileMap.scrollLeft(pixels);
            }
            return true;
        }
        if (!skipScreenCheck && blockedByWall) {
            if (this.posX <= 0) {
                return false;
            }
            this.posX -= pixels;
            GameScreen.removeTopSprite(this);
            GameScreen.addTopSprite(this);
            if (this.followsCamera && this.getScreenX() <= GameCore.screenWidth - 100) {
                TileMap.scrollLeft(pixels);
            }
            return true;
        } else if (skipScreenCheck && !blockedByWall) {
            // Probe 10 pixels left of posX, at posY and at 10 pixels above it.
            final boolean blocked = GameScreen.camera.getTerrain(this.posX - 10, this.posY) != 0 || GameScreen.camera.getTerrain(this.posX - 10, this.posY - 10) != 0;
            if (!blocked) {
                this.posX -= pixels;
                GameScreen.removeTopSprite(this);
                GameScreen.addTopSprite(this);
                if (this.followsCamera && this.getScreenX() <= GameCore.screenWidth - 100) {
                    TileMap.scrollLeft(pixels);
                }
                return true;
            }
        } else {
            final boolean blocked = this.posX <= 0 || GameScreen.camera.getTerrain(this.posX - 10, this.posY) != 0 || GameScreen.camera.getTerrain(this.posX - 10, this.posY - 10) != 0;
            if (!blocked) {
                this.posX -= pixels;
                GameScreen.removeTopSprite(this);
                GameScreen.addTopSprite(this);
                if (this.followsCamera && this.getScreenX() <= GameCore.screenWidth - 100) {
                    TileMap.scrollLeft(pixels);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same flag scheme. The edge test refuses when one tile width past screen x reaches the
     * screen's right side, and scrolling starts at screenWidth/2 − 40.
     */
    protected final boolean tryMoveRight(int pixels, boolean skipScreenCheck, boolean blockedByWall, final boolean blockedByActor) {
        if (blockedByActor && this.isBlockedByActor()) {
            return false;
        }
        if (skipScreenCheck && blockedByWall) {
            this.posX += pixels;
            GameScreen.removeTopSprite(this);
            GameScreen.addTopSprite(this);
            if (this.followsCamera && this.getScreenX() >= GameCore.screenWidth / 2 - 40) {
                TileMap.scrollRight(pixels);
            }
            return true;
        }
        if (!skipScreenCheck && blockedByWall) {
            // Example: with a 240-pixel screen and 16-pixel tiles, a move is refused once screen x
            // is 224 or more.
            if (this.getScreenX() + GameCore.tileSize >= GameCore.screenWidth) {
                return false;
            }
            this.posX += pixels;
            GameScreen.removeTopSprite(this);
            GameScreen.addTopSprite(this);
            if (this.followsCamera && this.getScreenX() >= GameCore.screenWidth / 2 - 40) {
                TileMap.scrollRight(pixels);
            }
            return true;
        } else if (skipScreenCheck && !blockedByWall) {
            // Probe 10 pixels past the right edge, at posY and at 10 pixels above it.
            final boolean blocked = GameScreen.camera.getTerrain(this.posX + this.width + 10, this.posY) != 0 || GameScreen.camera.getTerrain(this.posX + this.width + 10, this.posY - 10) != 0;
            if (!blocked) {
                this.posX += pixels;
                GameScreen.removeTopSprite(this);
                GameScreen.addTopSprite(this);
                if (this.followsCamera && this.getScreenX() >= GameCore.screenWidth / 2 - 40) {
                    TileMap.scrollRight(pixels);
                }
                return true;
            }
        } else {
            if (this.getScreenX() + GameCore.tileSize >= GameCore.screenWidth) {
                return false;
            }
            final boolean blocked = GameScreen.camera.getTerrain(this.posX + this.width + 10, this.posY) != 0 || GameScreen.camera.getTerrain(this.posX + this.width + 10, this.posY - 10) != 0;
            if (!blocked) {
                this.posX += pixels;
                GameScreen.removeTopSprite(this);
                GameScreen.addTopSprite(this);
                if (this.followsCamera && this.getScreenX() >= GameCore.screenWidth / 2 - 40) {
                    TileMap.scrollRight(pixels);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The two ints are hitbox indexes within each actor's current frame. The count guard keeps the
     * getters from returning the zero fallback for a missing box.
     */
    protected final boolean collidesWithFrame(final GameActor other, final int otherFrame, final int myFrame) {
    	if(other.getHitboxCount() > otherFrame && this.getHitboxCount() > myFrame ){
    		return rectsOverlap( other.getHitboxX( otherFrame ), other.getHitboxY( otherFrame ), other.getHitboxW( otherFrame ), other.getHitboxH( otherFrame ), this.getHitboxX( myFrame ), this.getHitboxY( myFrame ), this.getHitboxW( myFrame ), this.getHitboxH( myFrame )) ;
    	}
        return false;
    }

    /**
     * Compares a screen-space rectangle with the actor's first hitbox. A null actor gives false
     * rather than an exception.
     */
    protected static boolean collidesWithActor( final int x, final int y, final int width, final int height, final GameActor actor ) {
        try {
            return rectsOverlap(x, y, width, height, actor.getHitboxX( 0 ), actor.getHitboxY( 0 ), actor.getHitboxW( 0 ), actor.getHitboxH( 0 ));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tests a screen-space rectangle against one of this actor's current-frame hitboxes.
     */
    protected final boolean collidesWithHitbox( final int x, final int y, final int width, final int height, final int hitboxIndex) {
        try {
            return rectsOverlap( x, y, width, height, this.getHitboxX( hitboxIndex ), this.getHitboxY( hitboxIndex ), this.getHitboxW( hitboxIndex ), this.getHitboxH( hitboxIndex ));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Edges that only touch count as overlapping, because the tests are strict. Example:
     * (0,0,10,10) and (10,0,5,5) overlap, since x2 = 10 is not greater than x1 + w1 = 10.
     */
    public static boolean rectsOverlap(final int x1, final int y1, final int w1, final int h1,
                                       final int x2, final int y2, final int w2, final int h2 )
    {
        if( y2+h2 < y1 || y2 > y1+h1 || x2+w2 < x1 || x2 > x1+w1 ) {
            return false;
        }
        return true;
    }

    /**
     * Receives each key byte replayed by advanceScript from the script or frameSeq.
     */
    public abstract void onKey(final int action);

    public abstract void takeHit(final int damage, final int hitX, final int hitY, final int hitbox);

    public abstract void update();

    public abstract void unload();

    public abstract void paint(final Graphics g, final boolean isTarget);

    /**
     * Reads /action/<name>.act in order: sprite rectangles, then frames with parts and hitboxes,
     * then actions with their frame lists. 2-byte values go through GameCore.bytesToShort, and
     * count fields are read as either 2 bytes or 1 signed byte.
     */
    final void loadActions(final String actionFileName) {
        try {
            final DataInputStream actionFile = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/action/").append(actionFileName).append(".act").toString()));
            byte[] buffer =new byte[2];
            actionFile.read(buffer);
            // A 2-byte count, then four 2-byte values per sprite rectangle.
            spriteTable = new short[GameCore.bytesToShort(buffer)][4];
            for ( int i=0; i<spriteTable.length; ++i){
            	for(int j=0; j<4; j++){
            		actionFile.read(buffer);
            		spriteTable[i][j] =GameCore.bytesToShort(buffer);
            	}
            }
            actionFile.read(buffer);
            // frameParts and hitboxes share the same frame count, so a frame index is valid for
            // both.
            frameParts = new short[GameCore.bytesToShort(buffer)][][];
            hitboxes = new short[frameParts.length][][];
            for(int i=0; i<frameParts.length; i++){
            	// Per-frame part and hitbox counts are signed bytes, so each list holds at most
            	// 127 entries. Each part stores three 2-byte values and a 1-byte transform.
            	byte partCount =actionFile.readByte();
            	frameParts[i] = new short[partCount][4];
            	for (int j=0; j<partCount; j++){
            		actionFile.read(buffer);
            		frameParts[i][j][0] = GameCore.bytesToShort(buffer);
            		actionFile.read(buffer);
            		frameParts[i][j][1] = GameCore.bytesToShort(buffer);
            		actionFile.read(buffer);
            		frameParts[i][j][2] = GameCore.bytesToShort(buffer);
            		frameParts[i][j][3] = actionFile.readByte();
            	}
            	partCount=actionFile.readByte();
            	hitboxes[i]=new short[partCount][4];
            	for(int j=0; j<partCount; j++){
            		actionFile.read(buffer);
            		hitboxes[i][j][0]= GameCore.bytesToShort(buffer);
            		actionFile.read(buffer);
                	hitboxes[i][j][1]= GameCore.bytesToShort(buffer);
                	actionFile.read(buffer);
            		hitboxes[i][j][2]= GameCore.bytesToShort(buffer);
            		actionFile.read(buffer);
                	hitboxes[i][j][3]= GameCore.bytesToShort(buffer);
            	}
            }
            // Action count is one byte. Each action then holds a 2-byte frame count, a 1-byte
            // delay and that many 2-byte frame indexes.
            frameLists = new short[actionFile.readByte()][];
            frameDelays = new byte[frameLists.length];
            for (int i=0; i< frameLists.length; ++i) {
            	actionFile.read(buffer);
            	frameLists[i] = new short[GameCore.bytesToShort(buffer)];
            	frameDelays[i]=actionFile.readByte();
            	for (int j=0; j<frameLists[i].length; ++j)
            	{
            		actionFile.read(buffer);
            		frameLists[i][j] = GameCore.bytesToShort(buffer);
            	}
            }
            actionFile.close();
        }
        catch (Exception e3) {
            // On failure, the tables already assigned stay in place and the rest keep their
            // earlier values.
            e3.printStackTrace();
        }
    }
    
    // Returns -1 when the animation wraps around to its first frame
    protected final int nextFrame() {
        // Example with delay 3 and a two-frame list: calls 1–2 return 0, call 3 returns 1, calls
        // 4–5 return 1, and call 6 wraps and returns −1. A delay of 0 or 1 advances on every call.
        final byte delay = this.frameDelays[this.action];
        boolean advance = false;
        ++this.tick;
        if (this.tick >= delay) {
            this.tick = 0;
            advance = true;
        }

        if (advance) {
            ++this.frameIndex;
            if (this.frameIndex >= this.frameLists[this.action].length) {
                this.frameIndex = 0;
                // On wrap, the first frame is shown at once, so callers can react to the finished
                // cycle on the same tick.
                this.frame = this.frameLists[this.action][this.frameIndex];
                return -1;
            }
        }
        this.frame = this.frameLists[this.action][this.frameIndex];
        return this.frameIndex;
    }
    
    /**
     * Returns null, not an empty array, when nothing is attached. Otherwise it returns a fresh
     * array holding the Vector's elements in order.
     */
    protected final EventData[] getAttachments() {
        if (this.attachments.size() == 0) {
            return null;
        }
        final EventData[] attachmentsArray = new EventData[this.attachments.size()];
        for (int i = 0; i < attachmentsArray.length; ++i) {
            attachmentsArray[i] = (EventData)this.attachments.elementAt(i);
        }
        return attachmentsArray;
    }
    
    /**
     * Expands this actor's first hitbox by one pixel toward its facing direction and tests it
     * against every other collidable top sprite. Direction 4 probes upward, 5 downward, 6 left and
     * 7 right; any other direction never blocks.
     */
    protected boolean isBlockedByActor() {

        for (int i = 0; i < GameScreen.getTopSprites().size(); ++i) {
            final GameActor actor = (GameActor)GameScreen.getTopSprites().elementAt(i);
            // The actor itself and non-collidable sprites are skipped.
            if (!actor.equals(this) && actor.collidable) {
                switch (this.direction) {
                    case 4: {
                        // For an actor whose level is 1, every hitbox of its current frame is
                        // tested; for any other level, only its first hitbox is.
                        if (actor.level != 1) {
                            if (this.collidesWithActor(this.getHitboxX(0), this.getHitboxY(0) - 1, this.getHitboxW(0), this.getHitboxH(0), actor)) {
                                return true;
                            }
                            break;
                        }
                        else {
                            for (int j = 0; j < actor.getHitboxCount(); ++j) {
                                if (actor.collidesWithHitbox(this.getHitboxX(0), this.getHitboxY(0) - 1, this.getHitboxW(0), this.getHitboxH(0), j)) {
                                    return true;
                                }
                            }
                            break;
                        }
                    }
                    case 5: {
                        if (actor.level == 1) {
                            for (int j = 0; j < actor.getHitboxCount(); ++j) {
                                if (actor.collidesWithHitbox(this.getHitboxX(0), this.getHitboxY(0), this.getHitboxW(0), this.getHitboxH(0) + 1, j)) {
                                    return true;
                                }
                            }
                            break;
                        }
                        if (this.collidesWithActor(this.getHitboxX(0), this.getHitboxY(0), this.getHitboxW(0), this.getHitboxH(0) + 1, actor)) {
                            return true;
                        }
                        break;
                    }
                    case 6: {
                        if (actor.level == 1) {
                            for (int j = 0; j < actor.getHitboxCount(); ++j) {
                                if (actor.collidesWithHitbox(this.getHitboxX(0) - 1, this.getHitboxY(0), this.getHitboxW(0), this.getHitboxH(0), j)) {
                                    return true;
                                }
                            }
                            break;
                        }
                        if (this.collidesWithActor(this.getHitboxX(0) - 1, this.getHitboxY(0), this.getHitboxW(0), this.getHitboxH(0), actor)) {
                            return true;
                        }
                        break;
                    }
                    case 7: {
                        if (actor.level == 1) {
                            for (int j = 0; j < actor.getHitboxCount(); ++j) {
                                if (actor.collidesWithHitbox(this.getHitboxX(0), this.getHitboxY(0), this.getHitboxW(0) + 1, this.getHitboxH(0), j)) {
                                    return true;
                                }
                            }
                            break;
                        }
                        if (this.collidesWithActor(this.getHitboxX(0), this.getHitboxY(0), this.getHitboxW(0) + 1, this.getHitboxH(0), actor)) {
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * frameIdx must lie within frameLists[action], or the array access throws. The tick counter is
     * left as it is.
     */
    protected final void setFrameIndex(final int frameIdx) {
        this.frameIndex = frameIdx;
        this.frame = this.frameLists[this.action][this.frameIndex];
    }
    
    /**
     * Switches animation and restarts it at its first frame, without resetting tick. action must
     * index both frameLists and frameDelays.
     */
    protected final void setAction(final int action) {
        this.action = action;
        // Actions 16–19 mark the actor dead; nothing here clears the flag again.
        if (this.action == 17 || this.action == 18 || this.action == 19 || this.action == 16) {
            this.dead = true;
        }
        this.frameIndex = 0;
        this.frame = this.frameLists[this.action][this.frameIndex];
        // Actors bound to a nonzero slot publish their current action, narrowed to a byte, into
        // GameScreen.slotActions.
        if (this.slot != 0) {
            GameScreen.slotActions[this.slot] = (byte)this.action;
        }
    }
    
    /**
     * Screen position is world position minus the map scroll offset, narrowed to a short.
     */
    protected final short getScreenX() {
        return (short)(this.posX - TileMap.x);
    }
    
    protected final short getScreenY() {
        return (short)(this.posY - TileMap.y);
    }
    
    /**
     * The value is narrowed to a short even though the field is an int: 40000 is stored as −25536.
     */
    protected final void setPosX(int x) {
        this.posX = (short)x;
    }
    
    protected final void setPosY(int y) {
        this.posY = (short)y;
    }
    
    protected final int getPosY() {
        return this.posY;
    }
    
    protected final int getPosX() {
        return this.posX;
    }
    
    protected final int getHeight() {
        return this.height;
    }
    
    protected final int getWidth() {
        return this.width;
    }
    
    /**
     * Draws the sx, sy, width, height region of img at x, y, using one of eight transform codes.
     * It clips the Graphics to the destination rectangle and positions the whole image so that
     * only the region shows. Any invalid argument is caught and printed, and nothing is drawn.
     */
    public static void drawTransformedImage(final Graphics g, final Image img, int sx, int sy, int width, int height, int transform, int x, int y,int anchor) {
    	try{
    		if (g == null || img == null) {
    			throw new NullPointerException();
    		}
    		// A non-zero anchor needs exactly one horizontal and one vertical flag
    		if (anchor != 0 && (anchor <= 0 || anchor >= 128 || (anchor & 0x40) != 0x0
    				|| (anchor & 0x72) == 0x0 || ((anchor & 0x72) & ((anchor & 0x72) - 1)) != 0x0
    				|| (anchor & 0xD) == 0x0 || ((anchor & 0xD) & ((anchor & 0xD) - 1)) != 0x0)) {
    			throw new IllegalArgumentException();
    		}
    		// Transform codes are 0–7.
    		if (transform < 0 || transform > 7) {
    			throw new IllegalArgumentException();
    		}
    		// The source rectangle must lie fully inside the image.
    		if (width < 0 || height < 0 || sx < 0 || sy < 0 || sx + width > img.getWidth() || sy + height > img.getHeight()) {
    			throw new IllegalArgumentException();
    		}
    		// The caller's clip is saved here, because clipRect only narrows it and both
    		// successful paths restore it.
    		final int clipX = g.getClipX();
    		final int clipY = g.getClipY();
    		final int clipWidth = g.getClipWidth();
    		final int clipHeight = g.getClipHeight();
    		// Codes with bit 4 set (4–7) swap the destination width and height when placing and
    		// clipping.
    		if ((0x4 & transform) != 0x0) {
    			if (anchor != 0) {
    				// Anchor bits move x, y from the anchor point to the top-left corner: 0x20
    				// subtracts the full height, 0x8 the full width, 0x1 half the width, and 0x2
    				// half the height. Example: anchor 0x8|0x10 with width 20 at x = 100 draws
    				// from x = 80.
    				if ((anchor & 0x20) != 0x0) {
    					y -= width;
    				}
    				if ((anchor & 0x8) != 0x0) {
    					x -= height;
    				}
    				if ((anchor & 0x1) != 0x0) {
    					x -= height / 2;
    				}
    				if ((anchor & 0x2) != 0x0) {
    					y -= width / 2;
    				}
    			}
    			g.clipRect(x, y, height, width);
    		}
    		else {
    			if (anchor != 0) {
    				if ((anchor & 0x20) != 0x0) {
    					y -= height;
    				}
    				if ((anchor & 0x8) != 0x0) {
    					x -= width;
    				}
    				if ((anchor & 0x1) != 0x0) {
    					x -= width / 2;
    				}
    				if ((anchor & 0x2) != 0x0) {
    					y -= height / 2;
    				}
    			}
    			g.clipRect(x, y, width, height);
    		}
    		int manipulation = 0x0;
    		int offsetX = 0x0;
    		int offsetY = 0x0;
    		switch (transform) {
    		case 0: {
    			// Untransformed case: the whole image is drawn shifted by −sx, −sy, so the region
    			// lands at x, y and the clip hides the rest.
    			g.drawImage(img, x - sx, y - sy, 0x0);
    			g.setClip(clipX, clipY, clipWidth, clipHeight);
                return;
    		}
    		case 1: {
    			manipulation = 8372;
    			offsetX = sx;
    			// Each offset is where the region's corner ends up inside the transformed whole
    			// image. For code 2 with a 100-pixel-wide image, sx 10 and width 20, offsetX is
    			// 100 − 30 = 70.
    			offsetY = img.getHeight() - (sy + height);
    			break;
    		}
    		case 2: {
    			manipulation = 8192;
    			offsetX = img.getWidth() - (sx + width);
    			offsetY = sy;
    			break;
    		}
    		case 3: {
    			manipulation = 180;
    			offsetX = img.getWidth() - (sx + width);
    			offsetY = img.getHeight() - (sy + height);
    			break;
    		}
    		case 4: {
    			manipulation = 8462;
    			// Codes 4–7 swap the roles of sx and sy, matching the swapped destination size.
    			offsetX = sy;
    			offsetY = sx;
    			break;
    		}
    		case 5: {
    			manipulation = 270;
    			offsetX = img.getHeight() - (sy + height);
    			offsetY = sx;
    			break;
    		}
    		case 6: {
    			manipulation = 90;
    			offsetX = sy;
    			offsetY = img.getWidth() - (sx + width);
    			break;
    		}
    		case 7: {
    			manipulation = 8282;
    			offsetX = img.getHeight() - (sy + height);
    			offsetY = img.getWidth() - (sx + width);
    			break;
    		}
    		}
    		// The transformed draw goes through Nokia's DirectGraphics, passing the manipulation
    		// value chosen above.
    		final DirectGraphics graphics = DirectUtils.getDirectGraphics(g);
    		graphics.drawImage(img, x - offsetX, y - offsetY, 0x0, manipulation);
           
    		g.setClip(clipX, clipY, clipWidth, clipHeight);
    	}catch (Exception ee)
    	{
    		ee.printStackTrace();
    	}
    }
    
    /**
     * Draws every part of the current frame from its spriteTable rectangle, at an offset from the
     * actor's screen position, with the part's transform code. Markers are added only when the
     * actor has attachments.
     */
    protected final void drawFrame(final Graphics g, final Image img, final boolean isTarget) {
        for (int i = 0; i < this.frameParts[this.frame].length; ++i) {
        	drawTransformedImage(g, img,  this.spriteTable [this.frameParts[this.frame][i][2]][0], this.spriteTable[this.frameParts[this.frame][i][2]][1], this.spriteTable[this.frameParts[this.frame][i][2]][2], this.spriteTable[this.frameParts[this.frame][i][2]][3], this.frameParts[this.frame][i][3], this.getScreenX() + this.frameParts[this.frame][i][0], this.getScreenY() + this.frameParts[this.frame][i][1], Graphics.TOP | Graphics.LEFT);
        }
        // isTarget only matters when attachments exist; an actor without them gets no markers at
        // all.
        if (this.attachments.size() > 0) {
            // The hint tile is drawn only on calls where GameCore.randomInt(0, 8) returns 0, so it
            // flickers.
            if (GameCore.randomInt(0, 8) == 0) {
                GameCore.drawTile(GameScreen.tipImage, 1, this.getScreenX() + this.width / 2 - 10, this.getScreenY() - this.height / 2 - 10, 21, 21, 0, g);
            }
            if (isTarget) {
                // The marker image holds two side-by-side tiles, each half its width. Centering
                // one tile: actor width 40 with a 32-pixel image gives (40 − 16) / 2 = 12.
                final int healthX = (this.width - GameScreen.fiveImage.getWidth() / 2) / 2;
                int healthY = 0;
                if (GameScreen.fiveImage.getHeight() > this.height) {
                    healthY = this.height + GameScreen.fiveImage.getHeight();
                }
                else {
                    healthY = this.height;
                }
                // blinkTimer cycles over eleven values. Six calls show tile 1 (values 0–5) and
                // five show tile 0 (values 6–10).
                if (++this.blinkTimer > 10) {
                    this.blinkTimer = 0;
                }
                if (this.blinkTimer > 5) {
                    GameCore.drawTile(GameScreen.fiveImage, 0, this.getScreenX() + healthX, this.getScreenY() - healthY, GameScreen.fiveImage.getWidth() / 2, GameScreen.fiveImage.getHeight(), 0, g);
                }
                else {
                    GameCore.drawTile(GameScreen.fiveImage, 1, this.getScreenX() + healthX, this.getScreenY() - healthY, GameScreen.fiveImage.getWidth() / 2, GameScreen.fiveImage.getHeight(), 0, g);
                }
            }
        }
    }
    
    /**
     * The hitbox getters use the current frame. The X and Y getters are in screen space, and the
     * Abs variants are in world space. Any failure returns 0, so unchecked indexes yield zeros
     * rather than exceptions.
     */
    public final int getHitboxX(final int index) {
        try {
            return this.getScreenX() + this.hitboxes[this.frame][index][0];
        }
        catch (Exception exception) {
            return 0;
        }
    }
    
    /**
     * False for actor types 6 and 8, for dead actors, and while action is 12–15.
     */
    protected final boolean canInteract()
    {
        return this.actorType != 6 && this.actorType != 8 && !this.dead && this.action != 12 && this.action != 13 && this.action != 14 && this.action != 15;
    }
    
    /**
     * Cleanup on removal: it records tracked actors as gone, queues any attached event and gives
     * slot actors a fixed frameSeq.
     */
    protected final void onRemove() {
        if (this.tracked) {
            GameScreen.actorsGone[this.saveIndex] = 1;
        }
        if (this.slot != 0) {
            // advanceScript will then replay key 17 on every call once no script is running.
            this.frameSeq = new byte[] { 17 };
        }
        if (this.attachment != null) {
            GameScreen.setPendingEvent(this.attachment);
        }
    }
    
    public final int getHitboxY(final int index) {
        try {
            return this.getScreenY() + this.hitboxes[this.frame][index][1];
        }
        catch (Exception exception) {
            return 0;
        }
    }
    
    public final int getHitboxW(final int index) {
        try {
            return this.hitboxes[this.frame][index][2];
        }
        catch (Exception exception) {
            return 0;
        }
    }
    
    public final int getHitboxH(final int index) {
        try {
            return this.hitboxes[this.frame][index][3];
        }
        catch (Exception exception) {
            return 0;
        }
    }
    
    /**
     * Same hitbox offsets as getHitboxX, but added to world position, so the result does not
     * depend on map scrolling.
     */
    public final int getAbsHitboxX(final int index) {
        try {
            return this.posX + this.hitboxes[this.frame][index][0];
        }
        catch (Exception exception) {
            return 0;
        }
    }
    
    public final int getAbsHitboxY(final int index) {
        try {
            return this.posY + this.hitboxes[this.frame][index][1];
        }
        catch (Exception exception) {
            return 0;
        }
    }
    
    /**
     * Reads entry imgIndex from /Image/<name>.bin and turns it back into a PNG byte stream for
     * Image.createImage. Each entry holds a 4-byte length, a 13-byte header (2+2+1+4+4) and length
     * bytes of data.
     */
    final Image loadImage(final String imgFileName, final int imgIndex) {
        Image im = null;
        try {
            final DataInputStream is = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/Image/").append(imgFileName).append(".bin").toString()));
            for (int i = 0; i < imgIndex; ++i) {
                // Skipping an entry: the length just read plus the 13 header bytes lands on the
                // next entry's length field.
                is.skipBytes(is.readInt() + 13);
            }
            final int len = is.readInt();
            final int width = is.readShort();
            final int height = is.readShort();
            final int bitDepth = is.readByte();
            final int crc = is.readInt();
            final int end = is.readInt();
            final byte[] data = new byte[len];
            is.readFully(data);
            is.close();
            // Rebuild the PNG signature and IHDR chunk in front of the stored data
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            // Four fixed ints precede the stored fields, which are then written back in the order
            // they were read.
            dos.writeInt(-1991225785);
            dos.writeInt(218765834);
            dos.writeInt(13);
            dos.writeInt(1229472850);
            // Width and height are widened from 2 to 4 bytes in the rebuilt header.
            dos.writeInt(width);
            dos.writeInt(height);
            dos.writeByte(bitDepth);
            dos.writeInt(crc);
            dos.writeInt(end);
            dos.write(data);
            final byte[] pngImageData = baos.toByteArray();
            im = Image.createImage(pngImageData, 0, pngImageData.length);
        }
        catch (Exception e) {
            // On failure, the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return im;
    }
    
    /**
     * Reads /npcInfo/npcInfo_<id>.dat in fixed order: name, type, kind, level, image index, action
     * file id, flags, combat stats, the key sequence, walk speed and size. It loads the shared
     * image and this actor's own action tables along the way.
     */
    final void loadNpc(final short npcID)
    {
        final DataInputStream input = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/npcInfo/npcInfo_").append(npcID).append(".dat").toString()));
        try
        {
            // The name is stored as a 1-byte length followed by UTF-8 bytes.
            final byte[] buffer = new byte[input.readByte()];
            input.read(buffer, 0, buffer.length);
            final String name = new String(buffer, "UTF-8");
            this.actorType = input.readByte();
            this.kind = input.readByte();
            byte[] temp = new byte[2];
            input.read(temp);
            this.level = GameCore.bytesToShort(temp);
            this.imageIndex = input.readByte();
            // Images are cached in GameScreen.tileImages by index, so actors sharing an index load
            // it once.
            if (GameScreen.tileImages[this.imageIndex] == null) {
                // The listed indexes map in order to role.bin entries 0–13. Any other index loads
                // "actImage_" plus the index through GameCore.
                switch (this.imageIndex) {
                    case 8:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 0);
                        break;
                    case 9:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 1);
                        break;
                    case 10:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 2);
                        break;
                    case 12:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 3);
                        break;
                    case 13:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 4);
                        break;
                    case 14:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 5);
                        break;
                    case 15:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 6);
                        break;
                    case 16:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 7);
                        break;
                    case 18:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 8);
                        break;
                    case 25:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 9);
                        break;
                    case 29:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 10);
                        break;
                    case 30:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 11);
                        break;
                    case 31:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 12);
                        break;
                    case 32:
                        GameScreen.tileImages[this.imageIndex] = this.loadImage("role", 13);
                        break;
                    default:
                        GameScreen.tileImages[this.imageIndex] = GameCore.loadImage( "actImage_"+imageIndex);
                        break;
                }
            }
            
            final byte actionID = input.readByte();
            // The action tables are read from act_<id>.act on every call, so each actor holds its
            // own copy.
            this.loadActions(new StringBuffer().append("act_").append(actionID).toString());
            byte temp2 = input.readByte();
            if (temp2 == 0)
                this.collidable = false;
            else
                this.collidable = true;
            // This byte is read and discarded to keep the following fields aligned.
            input.readByte();
            temp2 = input.readByte();
            if (temp2 == 0)
                this.shootable = false;
            else
                this.shootable = true;
            
            this.attackPower = input.readByte();
            input.read(temp);
            this.health = GameCore.bytesToShort(temp);
            // Health starts full: maxHealth takes the loaded value.
            maxHealth = health;
            input.read(temp);
            this.damage = GameCore.bytesToShort(temp);
            // The key sequence is a 1-byte count followed by that many key bytes.
            this.frameSeq = new byte[input.readByte()];
            for (int i = 0; i < this.frameSeq.length; ++i) {
                this.frameSeq[i] = input.readByte();
            }
            this.walkSpeed = input.readByte();
            temp= new byte[2];
            input.read(temp);
            this.width = (int) GameCore.bytesToShort(temp);
            input.read(temp);
            this.height = GameCore.bytesToShort(temp);
            input.close();
        }
        catch (Exception ee)
        {

            // Any read failure is reported to GameCore with code 1 and the NPC id. Fields read
            // before the failure keep their new values.
            GameCore.setLoadFailed(1, new StringBuffer().append("NPC load exitect ").append(npcID).toString());
            ee.printStackTrace();
        }
    }
}
