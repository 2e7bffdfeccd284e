/*
 * Turret enemy that fires Missile shots. tick closes on the player, diagonally when off-line,
 * until lined up within range. It then switches to firing actions 8 to 11, which launch a missile
 * when the animation ends and return to idle actions 0 to 3. Aiming goes through facePlayer.
 * takeHit has no one-shot roll and starts no hit action, but marks the turret dead on a kill.
 */
import javax.microedition.lcdui.Graphics;

public final class Turret3 extends Enemy
{
	/**
	 * Knockback is 5 units, or 25 above 20 damage, against the facing; unlike in Enemy, the
	 * current action is left unchanged.
	 */
	public final void takeHit(int damage, int hitX, int hitY, int hitbox)
	{
		hitDirection = hitY;
		health -= damage;
		
		if(health <= 0)
		{
			dead = true;
			switch(direction)
			{
			case 4:
				onKey(17);
				break;
			case 5:
				onKey(16);
				break;
			case 6:
				onKey(18);
				break;
			case 7:
				onKey(19);
				break;
			}

			return;
		}

		int knockback = 5;
		if(damage > 20)
			knockback = 25;
		
		switch(direction)
		{
		case 4:
			tryMoveDown(knockback, false, false, true);
			break;
		case 5:
			tryMoveUp(knockback, false, false, true);
			break;
		case 6:
			tryMoveRight(knockback, false, false, true);
			break;
		case 7:
			tryMoveLeft(knockback, false, false, true);
		}
		effects.addElement(new HealthBar(hitX, hitY));
	}
	
	/**
	 * Vertical reach is 85 here, against Enemy's 15; horizontal reach stays 25.
	 */
	public final boolean isNearPlayer()
	{
		if(Math.abs(getScreenX() - GameScreen.player.getScreenX()) <= 25 &&
		   Math.abs(getScreenY() - GameScreen.player.getScreenY()) <= 85)
			return true;
		else
			return false;
	}
	
	public final void tick()
	{		
		int status = nextFrame();
		
		switch(action)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			// Idle re-aims only on every second finished idle cycle: shotTimer counts cycles and
			// resets at 2.
			if(status == -1)
			{
				shotTimer++;
				if(shotTimer >= 2)
				{
					shotTimer = 0;
					facePlayer();
					return;
				}
			}
			break;
		case 4:
			// Fires upward once within 55 vertically and 5 horizontally; otherwise it moves up
			// diagonally toward the player's column, or straight up when aligned. The down case
			// mirrors this.
			if(Math.abs(getScreenY() - GameScreen.player.getScreenY()) <= 55 &&
				Math.abs(getScreenX() - GameScreen.player.getScreenX()) <= 5)
				onKey(8);
			else
			{
				if(getScreenX() < GameScreen.player.getScreenX())
					tryMoveUpRight(walkSpeed, true, false, true);
				else if(getScreenX() > GameScreen.player.getScreenX())
					tryMoveUpLeft(walkSpeed, true, false, true);
				else
					tryMoveUp(walkSpeed, true, false, true);
			}
			
			if(status == -1)
				facePlayer();
			break;
		case 5:
			if(Math.abs(getScreenY() - GameScreen.player.getScreenY()) <= 55 &&
				Math.abs(getScreenX() - GameScreen.player.getScreenX()) <= 5)
				onKey(9);
			else
			{
				if(getScreenX() < GameScreen.player.getScreenX())
					tryMoveDownRight(walkSpeed, true, false, true);
				else if(getScreenX() > GameScreen.player.getScreenX())
					tryMoveDownLeft(walkSpeed, true, false, true);
				else
					tryMoveDown(walkSpeed, true, false, true);
			}
			
			if(status == -1)
				facePlayer();
			break;
		case 6:
			// Horizontal firing reach differs by side: 50 to the left and 70 to the right, each
			// with 5 of vertical slack.
			if(Math.abs(getScreenX() - GameScreen.player.getScreenX()) <= 50 &&
			   Math.abs(getScreenY() - GameScreen.player.getScreenY()) <= 5)
				onKey(10);
			else
			{
				if(getScreenY() < GameScreen.player.getScreenY())
					tryMoveDownLeft(walkSpeed, true, false, true);
				else if(getScreenY() > GameScreen.player.getScreenY())
					tryMoveUpLeft(walkSpeed, true, false, true);
				else
					tryMoveLeft(walkSpeed, true, false, true);
			}
			
			if(status == -1)
				facePlayer();
			break;
		case 7:
			if(Math.abs(getScreenX() - GameScreen.player.getScreenX()) <= 70 &&
			   Math.abs(getScreenY() - GameScreen.player.getScreenY()) <= 5)
				onKey(11);
			else
			{
				if(getScreenY() < GameScreen.player.getScreenY())
					tryMoveDownRight(walkSpeed, true, false, true);
				else if(getScreenY() > GameScreen.player.getScreenY())
					tryMoveUpRight(walkSpeed, true, false, true);
				else
					tryMoveRight(walkSpeed, true, false, true);
			}
			
			if(status == -1)
				facePlayer();
			break;
		case 8:
			if(status == -1)
			{
				// Missile offsets and direction index 0 to 3 follow the firing action; at posX 100
				// and posY 200 an upward shot starts at (112, 180). The turret then returns to the
				// idle action of the same side.
				bulletPool.launch(posX + 12, posY - 20,
						          0, damage);
				onKey(0);
			}
			break;
		case 9:
			if(status == -1)
			{
				bulletPool.launch(posX + 13, posY + 0,
						          1, damage);
				onKey(1);
			}
			break;
		case 10:
			if(status == -1)
			{
				bulletPool.launch(posX + 0, posY + 0,
						          2, damage);
				onKey(2);
			}
			break;
		case 11:
			if(status == -1)
			{
				bulletPool.launch(posX + 36, posY + 0,
						          3, damage);
				onKey(3);
			}
			break;
		case 12:
		case 13:
		case 14:
		case 15:
			if(status == -1)
				facePlayer();
			break;
		case 16:
		case 17:
		case 18:
		case 19:
			if(status == -1)
			{
				// At the end of a death animation the turret leaves both sprite lists and, with
				// dropsItems set, spawns a randomInt(5, 20) count of Worm effects.
				GameScreen.removeTopSprite(this);
				GameScreen.removeSprite(this);

				if(dropsItems)
				{
					int count = GameCore.randomInt(5, 20);
					for(int j = 0; j < count; j++)
						GameScreen.effects.addElement(new Worm(posX, posY, 0, GameCore.randomInt(0, 7), GameCore.randomInt(1, 4), GameCore.randomInt(1, 2)));
				}
			}
			
			onRemove();
		    return;
		}
	}
	
	/**
	 * Faces along the axis with the larger screen gap, with ties going vertical; gaps of 30 and 30
	 * with the player below give onKey(5).
	 */
	private void facePlayer()
	{
		if(Math.abs(getScreenX() - GameScreen.player.getScreenX()) >
		   Math.abs(getScreenY() - GameScreen.player.getScreenY())) 
		{
			if(getScreenX() < GameScreen.player.getScreenX())
				onKey(7);
			else
				onKey(6);
		}
		else
		{
			if(getScreenY() < GameScreen.player.getScreenY())
				onKey(5);
			else
				onKey(4);
		}
	}

	public final void paint(Graphics g, boolean isTarget)
	{
		if(!active)
			return;

		if(hitDirection == 5)
		{
			for(int p = 0; p < effects.size(); p++)
			{
				HealthBar bar = (HealthBar)effects.elementAt(p);
				if(bar.active)
					bar.render(g);
				else
					effects
					.removeElementAt(p--);
			}
		}
		
		// Missiles are drawn behind the sprite when it faces up and in front of it otherwise.
		if(direction == 4)
			bulletPool.paint(g, false);
		
		drawFrame(g, GameScreen.tileImages[imageIndex], isTarget);
		
		if(direction != 4)
			bulletPool.paint(g, false);
		
		if(hitDirection != 5)
			for(int p = 0; p < effects.size(); p++)
			{
				HealthBar bar = (HealthBar)effects.elementAt(p);
				
				if(bar.active)
					bar.render(g);
				else
					effects
					.removeElementAt(p--);
			}
	}
	
	/**
	 * Loads all other related information for the enemy actor.
	 */	
	public Turret3(short npcId)
	{
		this.npcId = npcId;

		bulletPool = new Missile();	
		loadNpc(npcId);
		
		scriptPos = 0;
		active = false;
	}
	
	public Turret3()
	{
		
	}
	
	/**
	 * Counts finished idle cycles between re-aims and is at most 1 after each tick.
	 */
	private int shotTimer;

	/**
	 * Missile pool used to launch and draw this turret's shots.
	 */
	private Missile bulletPool;
}
