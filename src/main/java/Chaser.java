/**
 * Enemy that stays idle until the player is within 50 units on either axis, or until it is hit.
 * After that it runs the shared think loop every tick.
 */
public final class Chaser extends Enemy
{
	public final void takeHit(int damage, int hitX, int hitY, int hitbox)
	{
		// Any hit wakes it, including one that kills it.
		aggroed = true;
		
		if(GameScreen.flagD == 1 && GameScreen.state == 96)
		{
			GameScreen.flagD = 0;
			GameScreen.state = 75;
		}
		
		hitDirection = hitY;
		
		if(hitbox == 1 && damage > 20)
		{
			// A strong hit on hitbox 1 keeps its instant-kill effect only when randomInt(1, 15)
			// returns 12. Otherwise it is taken as ordinary damage.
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
		int knockback = 2;
		if(damage > 20)
			knockback = 25;
		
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
	
	public final void tick()
	{		
		if(aggroed)
		{
			think(nextFrame());
			return;
		}		
		
		// Only idle actions 0 to 3 can trigger aggro. Any other action just waits.
		if((action == 0 || action == 1 || action == 3 || action == 2))
		{
			if((Math.abs(posX - GameScreen.player.posX) > 50 ||
				Math.abs(posY - GameScreen.player.posY) > 50))
				return;
			else
				aggroed = true;
		}
		else
			return;
		
		// Each idle action switches to its alert action: 0 to 24, 1 to 25, 2 to 26, 3 to 27.
		switch(action)
		{
		case 0:
			onKey(24);
			break;
		case 1:
			onKey(25);
			break;
		case 3:
			onKey(27);
			break;
		case 2:
			onKey(26);
			break;
		}
	}	

	/**
	 * Loads all other related information for the enemy actor.
	 */	
	public Chaser(short npcId)
	{
		this.npcId = npcId;
		
		loadNpc(npcId);
		
		scriptPos = 0;
		active = false;
	}

	private boolean aggroed;
}
