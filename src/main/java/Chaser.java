public final class Chaser extends Enemy
{
	public final void setBounds(int p, int flags, int dmgDir, int s)
	{
		aggroed = true;
		
		if(GameScreen.flagD == 1 && GameScreen.state == 96)
		{
			GameScreen.flagD = 0;
			GameScreen.state = 75;
		}
		
		hitDirection = dmgDir;
		
		if(s == 1 && p > 20)
		{
			int j = GameCore.randomInt(1, 15);
			if(j == 12)
				s = 1;
			else
				s = 0;
		}
		
		if(s == 1)
			maxHp = 0;
		else
			maxHp -= p;

		if(maxHp <= 0)
		{
			switch(direction)
			{
			case 4:
				if(s == 1)
					onKey(23);
				else
					onKey(17);
				break;
			case 5:
				if(s == 1)
					onKey(20);
				else
					onKey(16);
				break;
			case 6:
				if(s == 1)
					onKey(21);
				else
					onKey(18);
				break;
			case 7:
				if(s == 1)
					onKey(22);
				else
					onKey(19);
				break;
			}
			
			return;
		}
		int r = 2;
		if(p > 20)
			r = 25;
		
		switch(direction)
		{
		case 4:
			tryMoveDown(r, false, false, true);
			onKey(12);
			break;
		case 5:
			tryMoveUp(r, false, false, true);
			onKey(13);
			break;
		case 6:
			tryMoveRight(r, false, false, true);
			onKey(14);
			break;
		case 7:
			tryMoveLeft(r, false, false, true);
			onKey(15);
			break;
		}
		effects.addElement(new HealthBar(flags, dmgDir));
	}
	
	public final void tick()
	{		
		if(aggroed)
		{
			think(nextFrame());
			return;
		}		
		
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
	public Chaser(short reward)
	{
		this.reward = reward;
		
		loadNpc(reward);
		
		scriptPos = 0;
		active = false;
	}

	private boolean aggroed;
}
