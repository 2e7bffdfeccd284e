/*
 * Models the player actor: its item inventory, the selected weapon, walking, pushing, dodging,
 * aiming a world-space cursor, firing and reloading, all driven by a numeric action code.
 * handleKey turns key codes into actions through onKey, which sets the facing and remaps actions
 * for the second gun type before calling setAction. update then advances the animation each tick
 * and acts on the current action, with a separate branch for scripted play when eventDriven is
 * true. The aim cursor lives in the shared GameScreen.shootX and shootY, and computeAngle turns
 * cursor and player positions into an angle that picks both the aim action and a row of
 * aimOffsetTable. Reloading takes two steps: startReload plays a reload action, and update's
 * reload case calls reloadAmmo when nextFrame reports -1.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerUnit extends GameActor
{
    /**
     * Inventory of Item objects. addItem merges entries by itemId, so an id normally appears once,
     * and findItem, removeItem and startReload act on the first match.
     */
    private Vector items = new Vector();
    /**
     * The selected weapon item. Its gunType (0 or 1 in this class) chooses the ammo id, the aim
     * and reload actions and the idle pose, and its rounds and magazineSize drive firing and
     * reloading. resetIdle reads it, so selectItem must set it before resetIdle runs.
     */
    public Item currentItem;
    /**
     * Actor that isBlockedByActor found just ahead of the player, or null when nothing blocks. The
     * push actions 56 to 59 move it, and findFreeEvent and findEventForItem read its attached
     * events.
     */
    public GameActor target = null;
    // aiming variables
    private int aimMoveDir;
    /**
     * Per-tick increment added to speed while the aim cursor moves. handleKey resets it to 0
     * whenever a move starts, and updateAiming resets it when the cursor reaches a screen edge.
     * aimMoveDir above picks the cursor's direction: 1 left, 2 right, 3 up, 4 down, 0 still.
     */
    private int accel;
    /**
     * Pixels the cursor moves this tick. It grows by the rising accel and is capped at
     * maxAimSpeed: starting from 1, the next ticks give 2, 4, 7, then 10 instead of 11.
     */
    private int speed;
    /**
     * Aim angle in whole degrees, 0 to 359, measured clockwise with 0 up, 90 right, 180 down and
     * 270 left (see computeAngle). aimAngle / 10 indexes aimOffsetTable, and aimAngle /
     * angleDivisor + 20 gives the gunType 0 aim action.
     */
    private int aimAngle;
    private int maxAimSpeed = 10;
    /**
     * Degrees per gunType 0 aim action. An angle of 135 gives 135 / 10 + 20 = action 33, so the
     * full circle maps onto actions 20 to 55, the range isAiming accepts.
     */
    private int angleDivisor = 10;
    /**
     * Sprite sheet that paint draws through drawFrame.
     */
    private Image imgRole;
    /**
     * True from the moment handleKey fires a shot until nextFrame returns -1 in update. While it
     * is set, update only animates the shot and spawns its projectile. onKey clears it, so any new
     * action cancels a shot in progress.
     */
    private boolean firing;
    /**
     * Chooses which branch update runs. When true, the player follows the script, calling
     * advanceScript when an animation ends and walking on action codes alone. When false, update
     * handles firing, aiming, walking and the other player actions.
     */
    public boolean eventDriven = true;
    /**
     * Static, so every PlayerUnit shares one FireGun. Each gunType 0 shot passes it to a new
     * FireGun that is added to GameScreen.screenEffects.
     */
    public static FireGun shoot;
    /**
     * Static gun image that selectItem loads from "equit_" plus the gunType. release sets it to
     * null.
     */
    public static Image imgGun;
    /**
     * Index in items of the ammo stack that startReload found, or -1 when the player holds none. A
     * value of -1 makes startReload do nothing.
     */
    private int bulletRecycle;
    /**
     * Set when a reload starts during aim. When the reload animation ends, update restores
     * aimAction if this is true and calls resetIdle otherwise.
     */
    private boolean resumeAimAfterReload;
    /**
     * Aim action saved by startReload so the player returns to the same aim pose after reloading.
     */
    private int aimAction;
    /**
     * Single projectile used by gunType 1. update launches it, paint draws it and release unloads
     * it.
     */
    private Bullet bullet;
    /**
     * Sound name passed to GameCore.playMusic on each shot. selectItem sets it only for items 1
     * and 8.
     */
    private String audioName;
    /**
     * Ticks since the last angle recompute in updateAiming. While the cursor moves, the angle and
     * aim offsets are refreshed on every 5th tick.
     */
    private int actionDelay;
    /**
     * Limits each shot to one projectile. update spawns only when nextFrame returns 2 and this
     * flag is false, then keeps it set until the shot ends.
     */
    private boolean shotSpawned;

    // blink
    private boolean blink;
    /**
     * Paint calls since startBlink. The blink stops at 60.
     */
    private int blinkCount;
    /**
     * Counts paint calls from 1 to 3 while blinking, so the role is drawn only on every third
     * call.
     */
    private int blinkTick;
    // aiming offset: player world pos = ( x+offset, y-offset )
    private int aimOffsetX = 0;
    /**
     * Y offset subtracted from posY for the same aim origin, also taken from aimOffsetTable.
     */
    private int aimOffsetY = 0;
    /**
     * Indexed by aimAngle / 10, one row per 10 degrees. Column 0 feeds aimOffsetX and column 1
     * feeds aimOffsetY. An angle of 95, for example, reads row 9. Because aimAngle stays below
     * 360, the index stays within 0 to 35.
     */
    private int[][] aimOffsetTable =
    {
        {12,  60}, // 0
        {16,  60}, // 1
        {18,  60}, // 2
        {18,  55}, // 3
        {21,  55}, // 4
        {24,  55}, // 5
        {22,  52}, // 6
        {22,  52}, // 7
        {26,  48}, // 8
        {32,  47}, // 9
        {28,  40}, // 10
        {26,  38}, // 11
        {24,  34}, // 12
        {24,  36}, // 13
        {24,  30}, // 14
        {20,  28}, // 15
        {10,  32}, // 16
        {10,  32}, // 17
        {5,   32}, // 18
        {6,   32}, // 19
        {5,   32}, // 20
        {-1,  28}, // 21
        {-4,  30}, // 22
        {-6,  33}, // 23
        {-10, 37}, // 24
        {-5,  43}, // 25
        {-10, 44}, // 26
        {-10, 47}, // 27
        {-10, 53}, // 28
        {-8,  54}, // 29
        {-7,  56}, // 30
        {-2,  58}, // 31
        {2,   58}, // 32
        {2,   58}, // 33
        {8,   58}, // 34
        {7,   60}, // 35
        {10,  60}, // 36
    };


    /**
     * Removes only the first item whose itemId matches, and the break stops the loop right after
     * the removal shifts later elements down. Nothing changes if the id is absent.
     */
    final void removeItem(short itemId)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (((Item) items.elementAt(i)).itemId == itemId)
            {
                items.removeElementAt(i);
                break;
            }
        }
    }


    /**
     * Consumes one unit of a healing item. For example, health 90 plus healAmount 30 gives 120,
     * which is clamped to a maxHealth of 100. The item's count then drops by one. The item must be
     * in items, because findItem's result is used directly.
     */
    final void useItem(int id)
    {
        short healAmount = findItem((short) id).healAmount;

        health += healAmount;

        if (this.health > this.maxHealth)
        {
            this.health = this.maxHealth;
        }

        findItem((short) id).count--;

        // An emptied stack is taken out of items here rather than being left with a count of zero.
        if (findItem((short) id).count <= 0)
        {
            removeItem((short) id);
        }
    }


    /**
     * Moves rounds from the ammo stack into the current weapon, using id 2 for gunType 0 and id 9
     * for gunType 1. update calls this when a reload animation ends.
     */
    final void reloadAmmo()
    {
        int ammoId = 0;

        if (currentItem.gunType == 0)
        {
            ammoId = 2;
        }
        else if (currentItem.gunType == 1)
        {
            ammoId = 9;
        }

        // Example with magazineSize 12 and rounds 4, so 8 are needed: a stack of 20 drops to 12
        // and rounds becomes 12. A stack of 5 is emptied into the gun, giving rounds 9, and is
        // removed. A full magazine changes nothing.
        if (this.currentItem.rounds < this.currentItem.magazineSize)
        {
            // Because the test is strict greater-than, a stack holding exactly the shortfall goes
            // to the else branch, which adds all of it and removes the emptied stack.
            if (findItem((short) ammoId).count > this.currentItem.magazineSize - this.currentItem.rounds)
            {
                findItem((short) ammoId).count -= this.currentItem.magazineSize - this.currentItem.rounds;
                this.currentItem.rounds += this.currentItem.magazineSize - this.currentItem.rounds;
            }
            else
            {
                this.currentItem.rounds += findItem((short) ammoId).count;
                removeItem((short) ammoId);
            }
        }
    }


    /**
     * Makes the item with itemId the current weapon. The item must already be in items, and its
     * gunType picks the gun image.
     */
    final void selectItem(short itemId)
    {
        currentItem = findItem(itemId);
        imgGun = GameCore.loadImage("equit_" + currentItem.gunType);

        // Only items 1 and 8 set the shot sound, the bullet image and damage (10 and 30). Any
        // other id keeps the values from the previous weapon.
        switch (itemId)
        {
            case 1:
                audioName = "1";
                GameScreen.bulletImage = GameCore.loadImage("bullet");
                this.damage = 10;

                break;

            case 8:
                audioName = "5";
                GameScreen.bulletImage = GameCore.loadImage("bulletL");
                this.damage = 30;

                break;

        }

        // The idle action depends on gunType, so the pose is reset after a weapon change.
        this.resetIdle();
    }


    /**
     * Returns the inventory Vector itself, so a caller's changes to it change the player's items.
     */
    final Vector getItems()
    {
        return items;
    }


    public PlayerUnit(
        short x, short y, byte g, byte atk, byte def, byte dir,
        short[] initialItemIds, byte weaponId)
    {
        this.walkSpeed = 4;
        this.shoot = new FireGun();
        this.bullet = new Bullet();
        this.imgRole = loadImage("role", 14);
        loadActions("ds");
        this.npcId = 999;

        // Items are added through addItem, so ids of 0 are skipped and repeated ids merge into one
        // stack.
        items = new Vector();
        for (int j = 0; j < initialItemIds.length; j++)
        {
            addItem(initialItemIds[j]);
        }

        // Must come after the loop, because selectItem looks weaponId up in items and dereferences
        // the result.
        selectItem((short) weaponId);

        this.actorType = 100;
        this.posX = x;
        this.posY = y;
        this.width = 18;
        this.height = 54;
        this.width = 15;
        this.height = 54;
        // Starting health comes from def, while maxHealth is fixed at 100, which is the limit
        // useItem clamps healing to.
        this.health = (short) def;
        this.maxHealth = 100;
        this.active = true;
        this.direction = dir;
        this.walkKeyHeld = false;

        // Runs again after direction is assigned so that the idle action faces dir. The call
        // inside selectItem ran before the direction was set.
        this.resetIdle();
    }


    public PlayerUnit()
    {
    }


    /**
     * Drops the static gun image that all PlayerUnits share, and unloads the gunType 1 bullet.
     */
    public final void release()
    {
        imgGun = null;

        bullet.unload();
    }


    public final void unload()
    {
    }


    /**
     * Squashes worms under the player. Each entry of GameScreen.effects is cast to Worm and tested
     * against hitbox 1 of the player. The walk helpers call this before each move step.
     */
    private void squashWorms()
    {
        for (int i = 0; i < GameScreen.effects.size(); i++)
        {
            Worm worm = (Worm) GameScreen.effects.elementAt(i);

            // Direction 8 is the state this loop gives a squashed worm, so a worm already set to 8
            // is neither tested nor set again.
            if (worm.direction == 8)
            {
                continue;
            }

            // The worm's test area is a 4x4 box starting 14 pixels right of and 14 pixels below
            // its position.
            if (rectsOverlap(
                    this.getAbsHitboxX(1),
                    this.getAbsHitboxY(1),
                    this.getHitboxW(1),
                    this.getHitboxH(1),
                    worm.posX + 14,
                    worm.posY + 14,
                    4,
                    4))
            {
                worm.setDirection(8);
            }
        }
    }


    /**
     * Probes a thin on-screen strip just ahead of the player in the facing direction and reports
     * the first collidable actor from GameScreen.getTopSprites that touches it, storing that actor
     * in target. The player itself and non-collidable actors are skipped.
     */
    public final boolean isBlockedByActor()
    {
        for (int i = 0; i < GameScreen.getTopSprites().size(); i++)
        {
            final GameActor sp =
                (GameActor)GameScreen.getTopSprites().elementAt(i);

            if (sp.equals(this) || !sp.collidable)
            {
                continue;
            }

            switch (direction)
            {
                case 4:

                    // Actors of level 1 are tested hitbox by hitbox; actors of any other level are
                    // tested as a whole through collidesWithActor.
                    if (sp.level == 1)
                    {
                        for (int j = 0; j < sp.getHitboxCount(); j++)
                        {
                            if (sp.collidesWithHitbox(
                                    this.getScreenX() + 3,
                                    this.getScreenY() - 20,
                                    this.width - 5,
                                    1,
                                    j))
                            {
                                this.target = sp;

                                return true;
                            }
                        }
                    }
                    else if (this.collidesWithActor(
                                 this.getScreenX() + 3,
                                 this.getScreenY() - 20,
                                 this.width - 5,
                                 1,
                                 sp))
                    {
                        this.target = sp;

                        return true;
                    }

                    break;

                case 5:

                    if (sp.level == 1)
                    {
                        for (int j = 0; j < sp.getHitboxCount(); j++)
                        {
                            if (sp.collidesWithHitbox(
                                    this.getScreenX() + 3,
                                    this.getScreenY() + 15,
                                    this.width - 5,
                                    1,
                                    j))
                            {
                                this.target = sp;

                                return true;
                            }
                        }
                    }
                    else if (this.collidesWithActor(
                                 this.getScreenX() + 3,
                                 this.getScreenY() + 15,
                                 this.width - 5,
                                 1,
                                 sp))
                    {
                        this.target = sp;

                        return true;
                    }

                    break;

                case 6:

                    if (sp.level == 1)
                    {
                        for (int j = 0; j < sp.getHitboxCount(); j++)
                        {
                            if (sp.collidesWithHitbox(
                                    this.getScreenX() - 3,
                                    this.getScreenY() - 10,
                                    1,
                                    10,
                                    j))
                            {
                                this.target = sp;

                                return true;
                            }
                        }
                    }
                    else if (this.collidesWithActor(
                                 this.getScreenX() - 3,
                                 this.getScreenY() - 10,
                                 1,
                                 10,
                                 sp))
                    {
                        this.target = sp;

                        return true;
                    }

                    break;

                case 7:

                    if (sp.level == 1)
                    {
                        for (int j = 0; j < sp.getHitboxCount(); j++)
                        {
                            if (sp.collidesWithHitbox(
                                    this.getScreenX() + this.width + 3,
                                    this.getScreenY() - 10,
                                    1,
                                    10,
                                    j))
                            {
                                this.target = sp;

                                return true;
                            }
                        }
                    }
                    else if (this.collidesWithActor(
                                 this.getScreenX() + this.width + 3,
                                 this.getScreenY() - 10,
                                 1,
                                 10,
                                 sp))
                    {
                        this.target = sp;

                        return true;
                    }

                    break;
            }
        }

        // Cleared on a miss so that a stale actor is not pushed or asked for events.
        this.target = null;

        return false;
    }


    /**
     * Scales health onto a 50-pixel bar: health 40 of 100 gives 40 * 50 / 100 = 20.
     */
    final int getHealthBarHeight()
    {
        try
        {
            return this.health * 50 / this.maxHealth;
        }
        catch (final Exception e)
        {
            return 0;
        }
    }


    /**
     * Returns the direction from the first point to the second in whole degrees, 0 to 359, from
     * the arctangent of |dx| / |dy| placed by quadrant. The callers in this class pass the cursor
     * Y second and the player Y fourth, which makes 0 point up and angles grow clockwise on
     * screen.
     */
    public static int computeAngle(int posX, int posY, int targetX, int targetY)
    {
        int result = 0;

        int x = FixedMath.toFixed(posX);
        int y = FixedMath.toFixed(posY);
        int x2 = FixedMath.toFixed(targetX);
        int y2 = FixedMath.toFixed(targetY);
        int px = FixedMath.abs(FixedMath.subtract(x2, x));
        int py = FixedMath.abs(FixedMath.subtract(y2, y));

        // A zero difference becomes 1 so the division below never gets a zero divisor. A vertical
        // aim gives a ratio near 0 and an angle near 0; a level aim gives a large ratio and an
        // angle near 90.
        if (px == 0)
        {
            px = 1;
        }

        if (py == 0)
        {
            py = 1;
        }

        // atan(|dx| / |dy|) is the angle away from vertical in radians. It is converted to degrees
        // and then to a whole number by FixedMath.toInt.
        int sqr = FixedMath.divide(px, py);
        int angle = FixedMath.atan(sqr);
        int finger = angle;
        int direction_angle = angle;
        direction_angle = FixedMath.multiply(finger, FixedMath.DEGREES_PER_RADIAN);
        direction_angle = FixedMath.toInt(direction_angle);

        // With the callers' argument order, a cursor 10 right and 10 above yields 45; 10 right and
        // 10 below yields 180 - 45 = 135; 10 left and 10 below yields 45 + 180 = 225; and 10 left
        // and 10 above yields 360 - 45 = 315.
        if (targetX < posX)
        {
            if (targetY < posY)
            {
                direction_angle += 180;
                result = direction_angle;
            }
            else
            {
                direction_angle = 360 - direction_angle;
                result = direction_angle;
            }
        }
        else
        {
            if (targetY < posY)
            {
                direction_angle = 180 - direction_angle;
                result = direction_angle;
            }
            else
            {
                result = direction_angle;
            }
        }

        // A result of 360 can only come from 360 - 0. Folding it to 0 keeps aimAngle / 10 inside
        // the offset table.
        if (result == 360)
        {
            result = 0;
        }

        return result;
    }


    /**
     * Runs on each update while the player is aiming and not firing. It moves the cursor with
     * acceleration, turns the player toward an edge the cursor nears, refreshes the angle every 5
     * ticks while moving, and re-picks the aim action from aimAngle on every tick.
     */
    private void updateAiming()
    {
        accel++;

        speed += accel;

        if (speed > maxAimSpeed)
        {
            speed = maxAimSpeed;
        }

        switch (aimMoveDir)
        {
            // Screen X is shootX - TileMap.x. Within 30 pixels of the left edge the player turns
            // to direction 6. Past the edge the step is undone and the move stops, so the cursor
            // stays on screen.
            case 1:
                GameScreen.shootX -= speed;

                if ((GameScreen.shootX - TileMap.x) <= 30)
                {
                    direction = 6;
                }

                if ((GameScreen.shootX - TileMap.x) < 0)
                {
                    GameScreen.shootX += speed;
                    accel = 0;
                    aimMoveDir = 0;
                }

                break;

            // Right side works the same way: the player turns to direction 7 within 30 pixels of
            // screenWidth, and the step is undone and the move stopped once screen X exceeds
            // screenWidth - 16.
            case 2:
                GameScreen.shootX += speed;

                if ((GameScreen.shootX - TileMap.x) >= (GameCore.screenWidth - 30))
                {
                    direction = 7;
                }

                if ((GameScreen.shootX - TileMap.x) > (GameCore.screenWidth - 16))
                {
                    GameScreen.shootX -= speed;
                    accel = 0;
                    aimMoveDir = 0;
                }

                break;

            // Moving up, the facing becomes 4 once screen Y is below 40, and the move stops if
            // screen Y goes below 0.
            case 3:
                GameScreen.shootY -= speed;

                if ((GameScreen.shootY - TileMap.y) < 40)
                {
                    direction = 4;
                }

                if ((GameScreen.shootY - TileMap.y) < 0)
                {
                    GameScreen.shootY += speed;
                    accel = 0;
                    aimMoveDir = 0;
                }

                break;

            // Moving down, the facing becomes 5 past screenHeight - 40, and the move stops past
            // screenHeight - 16.
            case 4:
                GameScreen.shootY += speed;

                if ((GameScreen.shootY - TileMap.y) > (GameCore.screenHeight - 40))
                {
                    direction = 5;
                }

                if ((GameScreen.shootY - TileMap.y) > (GameCore.screenHeight - 16))
                {
                    GameScreen.shootY -= speed;
                    accel = 0;
                    aimMoveDir = 0;
                }

                break;
        }

        // Only a moving cursor refreshes the angle, and only every 5th tick, so the offsets used
        // as the angle's origin change in steps while the aim sweeps.
        if (aimMoveDir != 0)
        {
            actionDelay++;

            if (actionDelay >= 5)
            {
                actionDelay = 0;

                // The origin includes the current offsets, so the new angle is measured from the
                // point the previous angle chose.
                aimAngle =
                    computeAngle(
                        this.posX + aimOffsetX,
                        GameScreen.shootY,
                        GameScreen.shootX,
                        this.posY - aimOffsetY);
                aimOffsetX = aimOffsetTable[aimAngle / 10][0];
                aimOffsetY = aimOffsetTable[aimAngle / 10][1];
            }
        }

        // set action based on angle of shoot
        if (currentItem.gunType == 0)
        {
            // gunType 0 has one aim action per 10 degrees, from 20 to 55; an angle of 359 gives
            // 55.
            this.onKey((byte) (aimAngle / angleDivisor + 20));
        }
        else if (currentItem.gunType == 1)
        {
            // gunType 1 uses eight sectors of roughly 45 degrees, actions 68 to 75 going clockwise
            // from up. Angles 10 and 350 give 68, 90 gives 70, 180 gives 72 and 270 gives 74.
            if (aimAngle > 338 || aimAngle <= 22)
            {
                this.onKey(68);
            }
            else if ((aimAngle > 22) && (aimAngle <= 68))
            {
                this.onKey(69);
            }
            else if ((aimAngle > 68) && (aimAngle <= 112))
            {
                this.onKey(70);
            }
            else if ((aimAngle > 112) && (aimAngle <= 158))
            {
                this.onKey(71);
            }
            else if ((aimAngle > 158) && (aimAngle <= 200))
            {
                this.onKey(72);
            }
            else if ((aimAngle > 200) && (aimAngle <= 242))
            {
                this.onKey(73);
            }
            else if ((aimAngle > 242) && (aimAngle <= 284))
            {
                this.onKey(74);
            }
            else
            {
                this.onKey(75);
            }
        }
    }


    /**
     * True for the aim actions of both gun types: 20 to 55 for gunType 0 and 68 to 75 for gunType
     * 1. handleKey, update, recalcAim and startReload all branch on it.
     */
    final boolean isAiming()
    {
        if (action >= 20 && action <= 55)
        {
            return true;
        }

        if (action >= 68 && action <= 75)
        {
            return true;
        }

        return false;
    }


    /**
     * Advances the player by one tick. The eventDriven branch follows a script. The other branch
     * splits into firing, aiming and all other actions, and compares the return value of nextFrame
     * with -1, 1 and 2.
     */
    public final void update()
    {
        if (eventDriven)
        {
            // An inactive scripted player becomes active and joins GameScreen's top sprites once
            // checkOnScreen reports it on screen.
            if (!active)
            {
                if (checkOnScreen())
                {
                    active = true;

                    GameScreen.addTopSprite(this);
                }
            }

            int stat = this.nextFrame();

            // A result of -1 from nextFrame lets the script move on to its next step.
            if (stat == -1)
            {
                this.advanceScript();
            }

            switch (this.action)
            {
                // Actions 12 to 15 are the hit reactions that takeHit sets. When their animation
                // returns -1, the player goes back to idle.
                case 12:
                case 13:
                case 14:
                case 15:
                    if (stat == -1)
                    {
                        this.resetIdle();
                    }

                    break;

                // Actions 16 to 19 are the death actions from takeHit. A nextFrame result of 1
                // sets GameScreen.state to 77.
                case 16:
                case 17:
                case 18:
                case 19:
                    if (stat == 1)
                    {
                        GameScreen.state = 77;
                    }

                    break;

                // Scripted walking moves walkSpeed pixels each tick for as long as a walk action
                // lasts. Actions 76 to 79 are the gunType 1 forms of 4 to 7 produced by onKey, and
                // action 9 also walks down here.
                case 4:
                case 76:
                    this.walkUp(this.walkSpeed);

                    break;

                case 9 :
                case 5:
                case 77:
                    this.walkDown(this.walkSpeed);

                    break;

                case 6:
                case 78:
                    this.walkLeft(this.walkSpeed);

                    break;

                case 79:
                case 7:
                    this.walkRight(this.walkSpeed);

                    break;
            }
        }
        else
        {
            // A shot in progress: the projectile spawns on the tick where nextFrame returns 2, and
            // the shot ends when it returns -1.
            if (firing)
            {
                int stat = this.nextFrame();

                if (stat != -1)
                {
                    if ((stat == 2) && (!shotSpawned))
                    {
                        shotSpawned = true;

                        // targetDir, passed on to FireGun, is 4 when the cursor is above the
                        // player's posY and 5 otherwise.
                        int targetDir = 0;

                        if (this.posY > GameScreen.shootY)
                        {
                            targetDir = 4;
                        }
                        else
                        {
                            targetDir = 5;
                        }

                        // Recomputed just before spawning so the projectile uses the cursor's
                        // latest position, even if the cursor moved since the last 5-tick refresh.
                        aimAngle =
                            computeAngle(
                                this.posX + aimOffsetX,
                                GameScreen.shootY,
                                GameScreen.shootX,
                                this.posY - aimOffsetY);
                        aimOffsetX = aimOffsetTable[aimAngle / 10][0];
                        aimOffsetY = aimOffsetTable[aimAngle / 10][1];

                        // gunType 0 adds a new FireGun effect, built from the shared shoot
                        // template, that runs from the offset origin toward the cursor with the
                        // player's damage. gunType 1 launches the single bullet from posX, posY.
                        if (currentItem.gunType == 0)
                        {
                            GameScreen.screenEffects.addElement(
                                new FireGun(shoot, aimAngle,
                                            this.posX + aimOffsetX,
                                            this.posY - aimOffsetY,
                                            GameScreen.shootX,
                                            GameScreen.shootY,
                                            targetDir,
                                            this.damage));
                        }
                        else if (currentItem.gunType == 1)
                        {
                            bullet.launch(
                                this.posX,
                                this.posY,
                                aimAngle,
                                this.damage);
                        }
                    }
                }
                else
                {
                    // Resetting here lets the next shot spawn its projectile.
                    shotSpawned = false;
                    firing = false;
                }
            }
            else
            {
                // nextFrame is not called here while aiming; instead updateAiming sets the aim
                // action again on each tick.
                if (isAiming())
                {
                    this.updateAiming();
                }
                else
                {
                    int stat = this.nextFrame();

                    // handleKey sets walkKeyHeld with the direction keys, and recalcAim and the
                    // dodge key clear it. While it stays set, these cases keep walking or pushing.
                    if (this.walkKeyHeld)
                    {
                        switch (this.action)
                        {
                            case 4:
                            case 76:
                                this.walkUp(this.walkSpeed);

                                break;

                            case 5:
                            case 77:
                                this.walkDown(this.walkSpeed);

                                break;

                            case 6:
                            case 78:
                                this.walkLeft(this.walkSpeed);

                                break;

                            case 7:
                            case 79:
                                this.walkRight(this.walkSpeed);

                                break;

                            case 12:
                            case 13:
                            case 14:
                            case 15:
                                if (stat == -1)
                                {
                                    this.resetIdle();
                                }

                                break;

                            case 16:
                            case 17:
                            case 18:
                            case 19:
                                if (stat == 1)
                                {
                                    GameScreen.state = 77;
                                }

                                break;

                            // Actions 56 to 59 are the push actions that the walk helpers set when
                            // target blocks them. The player steps 1 pixel only when the target's
                            // move of 1 pixel succeeds. The cast expects target, set by
                            // isBlockedByActor, to be a MoveSkill.
                            case 56:
                                if (((MoveSkill) target).moveUp(1))
                                {
                                    this.tryMoveUp(1, false, false, false);
                                }

                                break;

                            case 57:
                                if (((MoveSkill) target).moveDown(1))
                                {
                                    this.tryMoveDown(1, false, false, false);
                                }

                                break;

                            case 58:
                                if (((MoveSkill) target).moveLeft(1))
                                {
                                    this.tryMoveLeft(1, false, false, false);
                                }

                                break;

                            case 59:
                                if (((MoveSkill) target).moveRight(1))
                                {
                                    this.tryMoveRight(1, false, false, false);
                                }

                                break;
                        }
                    }
                    else
                    {
                        switch (this.action)
                        {
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                                if (stat == -1)
                                {
                                    this.resetIdle();
                                }

                                break;

                            case 16:
                            case 17:
                            case 18:
                            case 19:
                                if (stat == 1)
                                {
                                    GameScreen.state = 77;
                                }

                                break;

                            // Dodges 60 to 63 move walkSpeed + 2 pixels per tick, which is 6 with
                            // the walkSpeed of 4, until the animation ends and the player returns
                            // to idle.
                            case 60:
                                if (stat == -1)
                                {
                                    this.resetIdle();
                                }
                                else
                                {
                                    this.tryMoveUp(this.walkSpeed + 2, this.eventDriven, false, true);
                                }

                                break;

                            case 61:
                                if (stat == -1)
                                {
                                    this.resetIdle();
                                }
                                else
                                {
                                    this.tryMoveDown(this.walkSpeed + 2, this.eventDriven, false, true);
                                }

                                break;

                            case 62:
                                if (stat == -1)
                                {
                                    this.resetIdle();
                                }
                                else
                                {
                                    this.tryMoveLeft(this.walkSpeed + 2, this.eventDriven, false, true);
                                }

                                break;

                            case 63:
                                if (stat == -1)
                                {
                                    this.resetIdle();

                                    break;
                                }

                                this.tryMoveRight(this.walkSpeed + 2, this.eventDriven, false, true);

                                break;

                            // Actions 80 to 95 are the reload actions set by startReload. Rounds
                            // are transferred only when the animation ends; then either the saved
                            // aim action or the idle pose is restored.
                            case 80:
                            case 81:
                            case 82:
                            case 83:
                            case 84:
                            case 85:
                            case 86:
                            case 87:
                            case 88:
                            case 89:
                            case 90:
                            case 91:
                            case 92:
                            case 93:
                            case 94:
                            case 95:
                                if (stat == -1)
                                {
                                    this.reloadAmmo();

                                    if (resumeAimAfterReload)
                                    {
                                        this.onKey(aimAction);
                                    }
                                    else
                                    {
                                        this.resetIdle();
                                    }
                                }

                                break;
                        }
                    }
                }
            }
        }
    }


    /**
     * When aiming, recomputes the angle and offsets from the cursor's current position and stops
     * the cursor. Otherwise it ends a held walk and returns the player to idle.
     */
    final void recalcAim()
    {
        if (this.isAiming())
        {
            aimAngle =
                computeAngle(
                    this.posX + aimOffsetX, GameScreen.shootY,
                    GameScreen.shootX,
                    this.posY - aimOffsetY);
            aimOffsetX = aimOffsetTable[aimAngle / 10][0];
            aimOffsetY = aimOffsetTable[aimAngle / 10][1];

            // With aimMoveDir at 0, updateAiming no longer moves the cursor.
            aimMoveDir = 0;
        }
        else
        {
            if (this.walkKeyHeld)
            {
                this.walkKeyHeld = false;

                this.resetIdle();
            }
        }
    }


    /**
     * Sets the current action; in this class the action field is assigned only here. It returns at
     * once when dead, which is why takeHit marks the player dead only after choosing the death
     * action. Actions 0 and 4 give direction 4, 1 and 5 give 5, 2 and 6 give 6, and 3 and 7 give
     * 7.
     */
    public final void onKey(int act)
    {
        if (this.dead)
        {
            return;
        }

        // Any new action cancels a shot in progress.
        firing = false;

        this.action = act;

        switch (this.action)
        {
            case 0:
            case 4:
                direction = 4;

                break;

            case 1:
            case 5:
                direction = 5;

                break;

            case 2:
            case 6:
                direction = 6;

                break;

            case 3:
            case 7:
                direction = 7;

                break;
        }

        if (action == 4
                || action == 5
                || action == 6
                || action == 7
                || action == 3
                || action == 2
                || action == 1
                || action == 0)
        {
            // gunType 1 has its own idle and walk animations: 0 to 3 become 104 to 107, and 4 to 7
            // become 76 to 79. For example, onKey(5) with gunType 1 faces direction 5 and walks
            // down as action 77.
            if (currentItem.gunType == 1)
            {
                switch (action)
                {
                    case 0:
                        action = 104;

                        break;

                    case 1:
                        action = 105;

                        break;

                    case 2:
                        action = 106;

                        break;

                    case 3:
                        action = 107;

                        break;

                    case 4:
                        action = 76;

                        break;

                    case 5:
                        action = 77;

                        break;

                    case 6:
                        action = 78;

                        break;

                    case 7:
                        action = 79;

                        break;
                }
            }
        }

        this.setAction(action);
    }


    /**
     * Returns the first item with this id, a freshly built Item when the id is -1, or null when
     * the id is absent.
     */
    final Item findItem(short id)
    {
        if (id == -1)
        {
            return new Item();
        }

        for (int j = 0; j < items.size(); j++)
        {
            if (getItemAt(j).itemId == id)
            {
                return getItemAt(j);
            }
        }

        return null;
    }


    /**
     * An index at or past the end of items yields null instead of an exception.
     */
    final Item getItemAt(int j)
    {
        if (j < items.size())
        {
            return (Item) items.elementAt(j);
        }

        return null;
    }


    /**
     * Adds an item by id; id 0 is ignored. If the id is already held, the count that a new Item of
     * that id starts with is added to the existing stack, so ids stay unique.
     */
    final void addItem(int itemId)
    {
        if (itemId == 0)
        {
            return;
        }

        for (int j = 0; j < items.size(); j++)
        {
            Item item = (Item) items.elementAt(j);

            if (item.itemId == itemId)
            {
                item.count += new Item((short) itemId).count;

                return;
            }
        }

        items.addElement(new Item((short) itemId));
    }


    /**
     * Builds a new array of item ids in inventory order, one entry per stack; changing the array
     * does not change items.
     */
    final short[] getItemIds()
    {
        short[] list = new short[items.size()];

        for (int i = 0; i < items.size(); i++)
        {
            list[i] = ((Item) items.elementAt(i)).itemId;
        }

        return list;
    }


    /**
     * Returns the first event attached to target that needs no trigger item and is available, or
     * null when there is no target or no such event.
     */
    final EventData findFreeEvent()
    {
        if (target == null)
        {
            return null;
        }

        EventData[] events = target.getAttachments();

        if (events != null)
        {
            for (int i = 0; i < events.length; i++)
            {
                if (this.isFree(events[i]))
                {
                    return events[i];
                }
            }
        }

        return null;
    }


    /**
     * An event with a trigger item, meaning any id other than -1, is not free here;
     * findEventForItem finds it instead.
     */
    final boolean isFree(EventData event)
    {
        if (event.getTriggerItemId() != -1)
        {
            return false;
        }
        else
        {
            return isAvailable(event);
        }
    }


    /**
     * GameScreen.eventsDone is indexed by event id. An event is unavailable once its own flag is
     * 1, or while it names a required event whose flag is still 0.
     */
    private static boolean isAvailable(EventData event)
    {
        if (GameScreen.eventsDone[event.getEventId()] == 1)
        {
            return false;
        }

        if ((event.getRequiredEventId() != -1) && (GameScreen.eventsDone[event.getRequiredEventId()] == 0))
        {
            return false;
        }

        return true;
    }


    /**
     * Returns the first available event on target that the given item triggers, or null.
     */
    final EventData findEventForItem(int itemId)
    {
        if (target == null)
        {
            return null;
        }

        EventData[] events = target.getAttachments();

        if (events != null)
        {
            for (int i = 0; i < events.length; i++)
            {
                if (events[i].getTriggerItemId() == itemId)
                {
                    if (isAvailable(events[i]))
                    {
                        return events[i];
                    }
                }
            }
        }

        return null;
    }


    /**
     * Applies a hit of attack points. A blinking player ignores the hit entirely; otherwise the
     * device vibrates, and a player who is already dead takes no further damage.
     */
    public final void takeHit(int attack, int type, int power, int stat)
    {
        if (!this.blink)
        {
            GameCore.vibrate(100);

            if (!this.dead)
            {
                this.health -= attack;

                // When GameScreen.flagC is 1, this hit clears it and sets GameScreen.state to 74.
                if (GameScreen.flagC == 1)
                {
                    GameScreen.flagC = 0;
                    GameScreen.state = 74;
                }

                // The death action is chosen before dead is set, because onKey ignores every call
                // once dead is true. A direction outside 4 to 7 picks no death action but still
                // marks the player dead.
                if (this.health <= 0)
                {
                    switch (direction)
                    {
                        case 4:
                            this.onKey(16);

                            break;

                        case 5:
                            this.onKey(17);

                            break;

                        case 6:
                            this.onKey(18);

                            break;

                        case 7:
                            this.onKey(19);

                            break;
                    }

                    this.dead = true;

                    return;
                }

                // A player who survives plays the hit reaction for the facing, 12 to 15, and
                // update ends it by returning to idle.
                switch (direction)
                {
                    case 4:
                        this.onKey(12);

                        break;

                    case 5:
                        this.onKey(13);

                        break;

                    case 6:
                        this.onKey(14);

                        break;

                    case 7:
                        this.onKey(15);

                        break;
                }
            }
        }
    }


    /**
     * Chooses the idle action for the facing: 104 to 107 for gunType 1 and 0 to 3 for any other
     * gunType. A direction outside 4 to 7 leaves the action unchanged.
     */
    final void resetIdle()
    {
        switch (this.direction)
        {
            case 4:
                if (currentItem.gunType == 1)
                {
                    onKey(104);
                }
                else
                {
                    onKey(0);
                }

                break;

            case 5:
                if (currentItem.gunType == 1)
                {
                    onKey(105);
                }
                else
                {
                    onKey(1);
                }

                break;

            case 6:
                if (currentItem.gunType == 1)
                {
                    onKey(106);
                }
                else
                {
                    onKey(2);
                }

                break;

            case 7:
                if (currentItem.gunType == 1)
                {
                    onKey(107);
                }
                else
                {
                    onKey(3);
                }

                break;
        }
    }


    /**
     * Handles one key code. While aiming, keys -1 to -4 move the cursor up, down, left and right,
     * -5 fires and KEY_NUM9 leaves aim. Otherwise, the same direction keys walk and -5 enters aim.
     * KEY_STAR and KEY_NUM7 are checked afterwards in both states, but the early return below
     * skips them too.
     */
    final void handleKey(int key)
    {
        // keys are ignored while reloading or dodging
        if (this.action == 88
                || this.action == 92
                || this.action == 94
                || this.action == 90
                || this.action == 80
                || this.action == 84
                || this.action == 86
                || this.action == 82
                || this.action == 93
                || this.action == 91
                || this.action == 95
                || this.action == 89
                || this.action == 85
                || this.action == 83
                || this.action == 87
                || this.action == 81
                || this.action == 60
                || this.action == 61
                || this.action == 62
                || this.action == 63)
        {
            return;
        }
        else if (isAiming())
        {
            switch (key)
            {
                // Each cursor move restarts the acceleration from speed 1.
                case -1:
                    aimMoveDir = 3;
                    accel = 0;
                    speed = 1;
                    break;
                case -2:
                    aimMoveDir = 4;
                    accel = 0;
                    speed = 1;
                    break;
                case -3:
                    aimMoveDir = 1;
                    accel = 0;
                    speed = 1;
                    break;
                case -4:
                    aimMoveDir = 2;
                    accel = 0;
                    speed = 1;
                    break;
                case -5:
                    // shoot
                    if (!firing)
                    {
                        shotSpawned = false;
                        // An empty magazine starts a reload instead of a shot, and no round is
                        // spent.
                        if (currentItem.rounds <= 0)
                        {
                            startReload();
                            return;
                        }
                        // The round is spent and the sound played now, but the projectile appears
                        // later, when update sees nextFrame return 2.
                        this.currentItem.rounds--;
                        GameScreen.shotFired = true;
                        GameCore.playMusic(audioName, 1, false);
                        GameCore.resumeMusic();
                        firing = true;
                    }
                    break;
                case Canvas.KEY_NUM9:
                    this.resetIdle();
                    break;
            }
        }
        else if (!isAiming())
        {
            switch (key)
            {
                case -1:
                    this.walkKeyHeld = true;
                    this.onKey(4);
                    break;
                case -2:
                    this.walkKeyHeld = true;
                    this.onKey(5);
                    break;
                case -3:
                    this.walkKeyHeld = true;
                    this.onKey(6);
                    break;
                case -4:
                    this.walkKeyHeld = true;
                    this.onKey(7);
                    break;
                case -5:
                    // aim
                    switch (this.direction)
                    {
                        // Entering aim places the cursor at a fixed distance in the facing
                        // direction and sets aimMoveDir, so the cursor keeps moving that way on
                        // later updates until recalcAim or a screen edge stops it. Moving up
                        // starts at speed 0; the other directions start at 1.
                        case 4:
                            aimMoveDir = 3;
                            accel = 0;
                            speed = 0;
                            GameScreen.shootX = this.posX + 12;
                            // The cursor starts 50 pixels above the top of the sprite, clamped at
                            // world Y 0.
                            GameScreen.shootY = this.posY - 50 - this.height;
                            if (GameScreen.shootY <= 0)
                            {
                                GameScreen.shootY = 0;
                            }
                            aimOffsetX = aimOffsetTable[0][0];
                            aimOffsetY = aimOffsetTable[0][1];
                            break;
                        case 5:
                            aimMoveDir = 4;
                            accel = 0;
                            speed = 1;
                            GameScreen.shootX = this.posX + 6;
                            GameScreen.shootY = this.posY + 35;
                            // If the cursor would sit within 16 pixels of the bottom of the
                            // screen, it is pulled back to 16 pixels below posY.
                            if ((GameScreen.shootY - TileMap.y + 16) >= GameCore.screenHeight)
                            {
                                GameScreen.shootY = this.posY + 16;
                            }
                            System.out.println("word ys is " + GameScreen.shootY + " other " + (GameScreen.shootY - TileMap.y));
                            aimOffsetX = aimOffsetTable[18][0];
                            aimOffsetY = aimOffsetTable[18][1];
                             break;
                        case 6:
                            aimMoveDir = 1;
                            accel = 0;
                            speed = 1;
                            GameScreen.shootX = this.posX - 50;
                            GameScreen.shootY = this.posY - this.height / 2 - 22;
                            // Example: posX 100 puts the cursor at 50. If TileMap.x is 60, then 50
                            // - 60 is at most 0, so the cursor moves to 85 instead.
                            if ((GameScreen.shootX - TileMap.x) <= 0)
                            {
                                GameScreen.shootX = this.posX - 15;
                            }
                            aimOffsetX = aimOffsetTable[27][0];
                            aimOffsetY = aimOffsetTable[27][1];
                             break;
                        case 7:
                            aimMoveDir = 2;
                            accel = 0;
                            speed = 1;
                            GameScreen.shootX = this.posX + 50 + this.width;
                            GameScreen.shootY = this.posY - this.height / 2 - 19;
                            // Example: posX 100 and width 15 give 165. If that lies past the right
                            // edge of the screen, the cursor becomes 135.
                            if ((GameScreen.shootX - TileMap.x) >= GameCore.screenWidth)
                            {
                                GameScreen.shootX = this.posX + 20 + this.width;
                            }
                            aimOffsetX = aimOffsetTable[9][0];
                            aimOffsetY = aimOffsetTable[9][1];
                             break;
                    }
                    // The starting offsets come from the row for the facing (rows 0, 18, 27 and 9
                    // for 0, 180, 270 and 90 degrees) before the first angle is measured.
                    aimAngle =
                        computeAngle(
                            this.posX + aimOffsetX,
                            GameScreen.shootY,
                            GameScreen.shootX,
                            this.posY - aimOffsetY);
                    // This always sets an aim action from 20 to 55. For gunType 1, updateAiming
                    // replaces it with one of 68 to 75 on the next update.
                    this.onKey((byte) (aimAngle / this.angleDivisor + 20));
                    break;
            }
        }

        if (key == Canvas.KEY_STAR)
        {
            startReload();
        }

        // Dodges across the aim. An angle of 50 to 150 dodges up or down, 151 to 234 left or
        // right, and 236 to 324 up or down; any other angle dodges left or right. In each case the
        // first option is taken when GameCore.randomInt(0, 2) returns 0.
        if (key == Canvas.KEY_NUM7)
        {
            this.walkKeyHeld = false;

            if (this.isAiming())
            {
                if ((this.aimAngle >= 50) && (this.aimAngle <= 150))
                {
                    if (GameCore.randomInt(0, 2) == 0)
                    {
                        direction = 4;

                        this.onKey(60);
                    }
                    else
                    {
                        direction = 5;

                        this.onKey(61);
                    }

                    return;
                }
                else if ((this.aimAngle > 150) && (this.aimAngle < 235))
                {
                    if (GameCore.randomInt(0, 2) == 0)
                    {
                        direction = 6;

                        this.onKey(62);

                        return;
                    }
                    else
                    {
                        // Choosing right falls through to the onKey(63) call at the end.
                        direction = 7;
                    }
                }
                else if ((this.aimAngle > 235) && (this.aimAngle < 325))
                {
                    if (GameCore.randomInt(0, 2) == 0)
                    {
                        direction = 4;

                        this.onKey(60);
                    }
                    else
                    {
                        direction = 5;

                        this.onKey(61);
                    }

                    return;
                }
                else if (GameCore.randomInt(0, 2) == 0)
                {
                    direction = 6;

                    this.onKey(62);

                    return;
                }
                else
                {
                    direction = 7;
                }
            }
            else
            {
                // When not aiming, the dodge follows the facing. Direction 7 breaks out to the
                // shared onKey(63), and any other direction does nothing.
                switch (this.direction)
                {
                    case 4:
                        this.onKey(60);

                        return;

                    case 5:
                        this.onKey(61);

                        return;

                    case 6:
                        this.onKey(62);

                        return;

                    case 7:
                        break;

                    default:
                        return;
                }
            }

            this.onKey(63);
        }
    }


    /**
     * Starts a reload. It looks for the ammo stack (id 2 for gunType 0, id 9 for gunType 1) and,
     * if one is found, plays the reload action that matches the aim angle or the facing. The
     * rounds move later, in update through reloadAmmo. Without an ammo stack nothing changes.
     */
    private void startReload()
    {
        int ammoIndex = -1;

        if (currentItem.gunType == 0)
        {
            for (int j = 0; j < items.size(); j++)
            {
                Item item = (Item) items.elementAt(j);

                if (item.itemId == 2)
                {
                    ammoIndex = j;

                    break;
                }
            }
        }
        else if (currentItem.gunType == 1)
        {
            for (int j = 0; j < items.size(); j++)
            {
                Item item = (Item) items.elementAt(j);

                if (item.itemId == 9)
                {
                    ammoIndex = j;

                    break;
                }
            }
        }

        bulletRecycle = ammoIndex;

        if (bulletRecycle != -1)
        {
            if (currentItem.gunType == 0)
            {
                if (isAiming())
                {
                    aimAction = action;
                    resumeAimAfterReload = true;

                    // gunType 0 picks a reload action by angle: 290 to 339 gives 95, 250 to 289
                    // gives 94, 200 to 249 gives 93, 160 to 199 gives 92, 110 to 159 gives 91, 70
                    // to 109 gives 90, 21 to 69 gives 89, and 340 and above or 20 and below gives
                    // 88. The facing choices below match: up 88, right 90, down 92, left 94.
                    if (aimAngle < 340 && aimAngle > 20)
                    {
                        if (aimAngle < 340 && aimAngle >= 290)
                        {
                            onKey(95);
                        }
                        else if (aimAngle < 290 && aimAngle >= 250)
                        {
                            onKey(94);
                        }
                        else if (aimAngle < 250 && aimAngle >= 200)
                        {
                            onKey(93);
                        }
                        else if (aimAngle < 200 && aimAngle >= 160)
                        {
                            onKey(92);
                        }
                        else if (aimAngle < 160 && aimAngle >= 110)
                        {
                            onKey(91);
                        }
                        else if (aimAngle < 110 && aimAngle >= 70)
                        {
                            onKey(90);
                        }
                        else
                        {
                            onKey(89);
                        }
                    }
                    else
                    {
                        onKey(88);
                    }
                }
                else
                {
                    resumeAimAfterReload = false;

                    switch (direction)
                    {
                        case 4:
                            onKey(88);

                            break;

                        case 5:
                            onKey(92);

                            break;

                        case 6:
                            onKey(94);

                            break;

                        case 7:
                            onKey(90);

                            break;
                    }
                }
            }
            else
            {
                if (isAiming())
                {
                    aimAction = action;
                    resumeAimAfterReload = true;

                    // gunType 1 maps each aim action from 68 to 75 to one reload action. The
                    // non-aiming choices below use the same codes: up 83, right 81, down 82, left
                    // 80.
                    switch (action)
                    {
                        case 68:
                            onKey(83);

                            break;

                        case 69:
                            onKey(86);

                            break;

                        case 70:
                            onKey(81);

                            break;

                        case 71:
                            onKey(85);

                            break;

                        case 72:
                            onKey(82);

                            break;

                        case 73:
                            onKey(84);

                            break;

                        case 74:
                            onKey(80);

                            break;

                        case 75:
                            onKey(87);

                            break;
                    }
                }
                else
                {
                    resumeAimAfterReload = false;

                    switch (direction)
                    {
                        case 4:
                            onKey(83);

                            break;

                        case 5:
                            onKey(82);

                            break;

                        case 6:
                            onKey(80);

                            break;

                        case 7:
                            onKey(81);

                            break;
                    }
                }
            }
        }
    }


    /**
     * Walks up. If the move is blocked and target has kind 1, the action switches once to push
     * action 56, which update then plays while the key is held. squashWorms runs first, so worms
     * are checked at the position before the step.
     */
    private void walkUp(int pixels)
    {
        squashWorms();
        if (!this.tryMoveUp(pixels, this.eventDriven, false, true))
        {
            if ((this.action != 56) && (this.target != null) && (this.target.kind == 1))
            {
                this.onKey(56);
            }
        }
    }


    /**
     * Same as walkUp, but downward and with push action 57.
     */
    private void walkDown(int pixels)
    {
        squashWorms();
        if (!this.tryMoveDown(pixels, this.eventDriven, false, true))
        {
            if ((this.action != 57) && (this.target != null) && (this.target.kind == 1))
            {
                this.onKey(57);
            }
        }
    }


    /**
     * Same as walkUp, but leftward and with push action 58.
     */
    private void walkLeft(int pixels)
    {
        squashWorms();
        if (!this.tryMoveLeft(pixels, this.eventDriven, false, true))
        {
            if ((this.action != 58) && (this.target != null) && (this.target.kind == 1))
            {
                this.onKey(58);
            }
        }
    }


    /**
     * Same as walkUp, but rightward and with push action 59.
     */
    private void walkRight(int pixels)
    {
        squashWorms();
        if (!this.tryMoveRight(pixels, this.eventDriven, false, true))
        {
            if ((this.action != 59) && (this.target != null) && (this.target.kind == 1))
            {
                this.onKey(59);
            }
        }
    }


    /**
     * Starts the blink that paint runs for 60 calls; takeHit ignores hits while it lasts.
     */
    public final void startBlink()
    {
        this.blink = true;

        blinkCount = 0;
        blinkTick = 0;
    }


    public final void paint(Graphics g, boolean isTarget)
    {
        // While blinking, the role is drawn only when blinkTick reaches 3, so calls 3, 6, 9 and so
        // on draw and the others return early. The 60th call ends the blink without drawing. A
        // skipped call skips the bullet as well.
        if (this.blink)
        {
            this.blinkCount++;

            if (this.blinkCount >= 60)
            {
                this.blinkCount = 0;

                this.blink = false;

                return;
            }

            this.blinkTick++;

            if (this.blinkTick != 3)
            {
                return;
            }
            else
            {
                this.blinkTick = 0;
            }
        }

        this.drawFrame(g, this.imgRole, isTarget);

        // The bullet is drawn after the role, so it appears on top of it.
        bullet.paint(g, false);
    }


    // makes sure the basic ammo stack (item 2) holds at least 30 rounds
    final void ensureMinAmmo()
    {
        // Only the first stack with id 2 is raised. If there is no such stack, nothing is added.
        for (int j = 0; j < this.items.size(); j++)
        {
            Item obj = (Item) items.elementAt(j);

            if (obj.itemId == 2)
            {
                if (obj.count < 30)
                {
                    obj.count = 30;
                }

                break;
            }
        }
    }
}
