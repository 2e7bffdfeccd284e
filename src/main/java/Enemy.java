/*
 * Base hostile actor driven by numeric action codes: 4 to 7 walk and set the facing, 8 to 11
 * attack, 12 to 15 follow a non-fatal hit and 16 to 23 play a death. update activates the enemy
 * once checkOnScreen passes, and later on-screen frames run tick, which feeds nextFrame's status
 * into think, or run a scripted variant. Every action change goes through onKey. takeHit either
 * starts a death action or knocks the enemy back, and paint layers pending HealthBar effects below
 * or above the sprite.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Enemy extends GameActor
{	
	public Enemy()
	{	
	}

	/**
	 * Reports whether another collidable top sprite overlaps hitbox 0 moved one pixel toward the
	 * facing: up and left shift the box, while down and right stretch it by one. The player and
	 * actor types 1, 2 and 10 never block, and level-1 actors are tested against each of their
	 * hitboxes.
	 */
	public final boolean isBlockedByActor()
	{		
		GameActor actor;
		for(int i = 0; i < GameScreen.getTopSprites().size(); i++)
		{
			actor = (GameActor)GameScreen.getTopSprites().elementAt(i);

			if(actor.equals(this))
				continue;
			
			if(!actor.collidable || actor == GameScreen.player || actor.actorType == 1 || actor.actorType == 2 || actor.actorType == 10)
				continue;
			
			switch(direction)
			{
			// Up
			case 4:
				if(actor.level == 1)
				{
					for(int j = 0; j < actor.getHitboxCount(); j++)
						if(actor.collidesWithHitbox(getHitboxX(0), getHitboxY(0) - 1,
								                getHitboxW(0), getHitboxH(0), j))
							return true;
				}
				else
				{
					if(collidesWithActor(getHitboxX(0), getHitboxY(0) - 1, getHitboxW(0), getHitboxH(0), actor))
						return true;
				}
				break;
				// Down
			case 5:
				if(actor.level == 1)
				{
					for(int j = 0; j < actor.getHitboxCount(); j++)
						if(actor.collidesWithHitbox(getHitboxX(0), getHitboxY(0),
								                getHitboxW(0), getHitboxH(0) + 1, j))
							return true;
				}
				else
				{
					if(collidesWithActor(getHitboxX(0), getHitboxY(0), getHitboxW(0), getHitboxH(0) + 1, actor))
						return true;
				}
				break;
				// Left
			case 6:
				if(actor.level == 1)
				{
					for(int j = 0; j < actor.getHitboxCount(); j++)
						if(actor.collidesWithHitbox(getHitboxX(0) - 1, getHitboxY(0),
								                getHitboxW(0), getHitboxH(0), j))
							return true;
				}
				else
				{
					if(collidesWithActor(getHitboxX(0) - 1, getHitboxY(0), getHitboxW(0), getHitboxH(0), actor))
						return true;
				}
				break;
				// Right
			case 7:
				if(actor.level == 1)
				{
					for(int j = 0; j < actor.getHitboxCount(); j++)
						if(actor.collidesWithHitbox(getHitboxX(0), getHitboxY(0),
								                getHitboxW(0) + 1, getHitboxH(0), j))
							return true;
				}
				else
				{
					if(collidesWithActor(getHitboxX(0), getHitboxY(0), getHitboxW(0) + 1, getHitboxH(0), actor))
						return true;
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Near the player, starts attack 8 only when randomInt(1, 8) returns 2 and otherwise stands
	 * still this frame; farther away, walks up by dist. The three methods below mirror this with
	 * attacks 9, 10 and 11.
	 */
	private void attackOrMoveUp(int dist)
	{
		if(isNearPlayer())
		{
			if(GameCore.randomInt(1, 8) == 2)
			{
				onKey(8);
				return;
			}
		}
		else
			tryMoveUp(dist, true, false, true);
	}
	
	private void attackOrMoveDown(int dist)
	{
		if(isNearPlayer())
		{
			if(GameCore.randomInt(1, 8) == 2)
			{
				onKey(9);
				return;
			}
		}
		else
			tryMoveDown(dist, true, false, true);
	}
	
	private void attackOrMoveLeft(int dist)
	{
		if(isNearPlayer())
		{
			if(GameCore.randomInt(1, 8) == 2)
			{
				onKey(10);
				return;
			}
		}
		else
			tryMoveLeft(dist, true, false, true);
	}
	
	private void attackOrMoveRight(int dist)
	{
		if(isNearPlayer())
		{
			if(GameCore.randomInt(1, 8) == 2)
			{
				onKey(11);
				return;
			}
		}
		else
			tryMoveRight(dist, true, false, true);
	}
	
	/**
	 * Box test on screen coordinates; for example, gaps of 20 horizontally and 16 vertically are
	 * not near, because the vertical limit is 15.
	 */
	public boolean isNearPlayer()
	{
		if(Math.abs(getScreenX() - GameScreen.player.getScreenX()) <= 25 &&
		   Math.abs(getScreenY() - GameScreen.player.getScreenY()) <= 15)
			return true;
		else
			return false;
	}

	/**
	 * Clearing hasAttacked lets each new attack land once. Direction changes only for codes 4 to
	 * 7, so hit and death actions pick their variant from the last walking direction.
	 */
	public void onKey(int action)
	{
		this.action = action;
		hasAttacked = false;
		
		switch(this.action)
		{
		case 4:
			direction = 4;
			break;
		case 5:
			direction = 5;
			break;
		case 6:
			direction = 6;
			break;
		case 7:
			direction = 7;
			break;
		}
		
		setAction(this.action);
	}

	/**
	 * Walking moves only once the status reaches 3 for vertical steps or 2 for horizontal ones;
	 * lower statuses leave the enemy in place.
	 */
	public final void think(int status)
	{
		switch(action)
		{
		case 4:
			if(status >= 3)
				attackOrMoveUp(walkSpeed);
			break;
		case 5:
			if(status >= 3)
				attackOrMoveDown(walkSpeed);
			break;
		case 6:
			if(status >= 2)
				attackOrMoveLeft(walkSpeed);
			break;
		case 7:
			if(status >= 2)
				attackOrMoveRight(walkSpeed);
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			if(status == 1)
			{
				// hasAttacked limits each attack action to one hit on the player, and a player in
				// action 12 to 15 is not hit.
				if(!hasAttacked)
					if(GameScreen.player.action != 12 &&
					GameScreen.player.action != 13 &&
					GameScreen.player.action != 14 &&
					GameScreen.player.action != 15)
						if(collidesWithFrame(GameScreen.player, 0, 5))
						{
							hasAttacked = true;
							GameScreen.player.takeHit(damage, 0, 0, 0);
						}
			}
			break;
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			switch(status)
			{
			case -1:
				// The enemy leaves both sprite lists, spawns a randomInt(5, 20) count of Worm
				// effects if dropsItems is set, and calls onRemove; the return skips the decision
				// step below.
				GameScreen.removeTopSprite(this);
				GameScreen.removeSprite(this);

				if(dropsItems)
				{
					int count = GameCore.randomInt(5, 20);
					for(int j = 0; j < count; j++)
						GameScreen.effects.addElement(new Worm(posX, posY, 0, GameCore.randomInt(0, 7), GameCore.randomInt(1, 4), GameCore.randomInt(1, 2)));
				}
				
				onRemove();
			    return;
			}
			break;
		}
		
		// At status -1 the enemy picks its next walk: within attackPower tiles of the player on
		// both axes, a roll of 0 faces it horizontally and any other roll vertically; otherwise
		// the script advances. Example: screen x 40 against the player's 100 with a roll of 0
		// gives onKey(7).
		if(status == -1)
		{
			if(Math.abs(getScreenX() - GameScreen.player.getScreenX()) <= attackPower * GameCore.tileSize &&
			   Math.abs(getScreenY() - GameScreen.player.getScreenY()) <= attackPower * GameCore.tileSize)
			{
				int key = GameCore.randomInt(0, 2);
				if(key == 0)
				{
					if(getScreenX() < GameScreen.player.getScreenX())
						onKey(7);
					else
						onKey(6);
				}
				else
				{
					if(getScreenY() > GameScreen.player.getScreenY())
						onKey(4);
					else
						onKey(5);
				}
			}
			else
				advanceScript();
		}
	}
	
	protected void tick()
	{		
		think(nextFrame());
	}

	public void takeHit(int damage, int hitX, int hitY, int hitbox)
	{
		if(GameScreen.flagD == 1 && GameScreen.state == 96)
		{
			GameScreen.flagD = 0;
			GameScreen.state = 75;
		}
		
		hitDirection = hitY;
		
		// A hitbox-1 hit stronger than 20 stays a one-shot kill only when randomInt(1, 15) returns
		// 12; otherwise it becomes ordinary damage, so 30 damage against 50 health leaves 20.
		if(hitbox == 1 && damage > 20)
		{
			int j = GameCore.randomInt(1, 15);
			if(j == 12)
				hitbox = 1;
			else
				hitbox = 0;
		}
		
		if(hitbox == 1)
			health = 0;
		else
			health -= damage;

		// The death action depends on the facing and on whether hitbox 1 made the kill; a facing
		// outside 4 to 7 starts none.
		if(health <= 0)
		{
			switch(direction)
			{
			case 4:
				if(hitbox == 1)
					onKey(23);
				else
					onKey(17);
				break;
			case 5:
				if(hitbox == 1)
					onKey(20);
				else
					onKey(16);
				break;
			case 6:
				if(hitbox == 1)
					onKey(21);
				else
					onKey(18);
				break;
			case 7:
				if(hitbox == 1)
					onKey(22);
				else
					onKey(19);
				break;
			}
			
			return;
		}
		// Hits above 20 damage push 25 units and others push 2, so 21 damage gives 25.
		int knockback = 2;
		if(damage > 20)
			knockback = 25;
		
		// Knockback runs against the facing (facing 4 pushes down), then the matching action 12 to
		// 15 starts.
		switch(direction)
		{
		case 4:
			tryMoveDown(knockback, false, false, true);
			onKey(12);
			break;
		case 5:
			tryMoveUp(knockback, false, false, true);
			onKey(13);
			break;
		case 6:
			tryMoveRight(knockback, false, false, true);
			onKey(14);
			break;
		case 7:
			tryMoveLeft(knockback, false, false, true);
			onKey(15);
			break;
		}
		effects.addElement(new HealthBar(hitX, hitY));
	}
	
	/**
	 * On its first on-screen frame the enemy only activates and joins the top sprites; later
	 * frames run its behaviour. Leaving the screen deactivates it and drops it from the top
	 * sprites without unloading it.
	 */
	public final void update()
	{
		if(!active)
		{
			if(checkOnScreen())
			{
				active = true;
				GameScreen.addTopSprite(this);
			}
		}
		else
		{
			if(checkOnScreen())
			{
				if(!scripted)
					tick();
				else
				{
					// Scripted enemies walk every frame whatever the status, and at status -1 they
					// only advance the script, with no turn toward the player.
					int status = nextFrame();
					
					switch(action)
					{
					case 4:
						attackOrMoveUp(walkSpeed);
						break;
					case 5:
						attackOrMoveDown(walkSpeed);
						break;
					case 6:
						attackOrMoveLeft(walkSpeed);
						break;
					case 7:
						attackOrMoveRight(walkSpeed);
						break;
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
						if(status == -1)
						{							
							GameScreen.removeTopSprite(this);
							GameScreen.removeSprite(this);

							if(dropsItems)
							{
								int count = GameCore.randomInt(5, 20);
								for(int j = 0; j < count; j++)
									GameScreen.effects.addElement(new Worm(posX, posY, 0, GameCore.randomInt(0, 7), GameCore.randomInt(1, 4), GameCore.randomInt(1, 2)));
							}
							
							onRemove();
						    return;
						}
						break;
					}
					
					if(status == -1)
						advanceScript();
				}
			}
			else
			{
				active = false;
				GameScreen.removeTopSprite(this);
			}
		}
	}

	/**
	 * Clears the NPC id and deactivates; no sprite list is touched here.
	 */
	public final void unload()
	{
		npcId = 0;
		active = false;
	}

	public void paint(Graphics g, boolean isTarget)
	{
		if(!active)
			return;

		// A hitDirection of 5 draws the health bars before the sprite, so the sprite covers them;
		// any other value draws them after it.
		if(hitDirection == 5)
		{
			for(int p = 0; p < effects.size(); p++)
			{
				HealthBar bar = (HealthBar)effects.elementAt(p);
				// Inactive bars are removed in place, and p-- keeps the loop from skipping the
				// element that shifts into their slot.
				if(bar.active)
					bar
					.render(g);
				else
					effects.removeElementAt(p--);
			}
		}
		
		drawFrame(g, GameScreen.tileImages[imageIndex], isTarget);
		
		if(hitDirection != 5)
			for(int p = 0; p < effects.size(); p++)
			{
				HealthBar bar = (HealthBar)effects.elementAt(p);
				if(bar.active)
					bar.render(g);
				else
					effects.removeElementAt(p--);
			}
	}

	/**
	 * Pending HealthBar effects, added by takeHit and pruned in paint once inactive.
	 */
	Vector effects = new Vector();
	/**
	 * Holds the hitY argument of the last takeHit.
	 */
	public int hitDirection;
	
	public boolean hasAttacked;
	public boolean dropsItems;
	
	/**
	 * Loads all other related information for the enemy actor.
	 */	
	public Enemy(short npcId)
	{
		this.npcId = npcId;
		
		loadNpc(npcId);
		
		scriptPos = 0;
		active = false;
	}
}
