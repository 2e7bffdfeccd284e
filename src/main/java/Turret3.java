import javax.microedition.lcdui.Graphics;

public final class Turret3 extends Enemy
{
	public final void setBounds(int p, int flags, int dmgDir, int s)
	{
		hitDirection = dmgDir;
		maxHp -= p;
		
		if(maxHp <= 0)
		{
			special = true;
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

		int r = 5;
		if(p > 20)
			r = 25;
		
		switch(direction)
		{
		case 4:
			tryMoveDown(r, false, false, true);
			break;
		case 5:
			tryMoveUp(r, false, false, true);
			break;
		case 6:
			tryMoveRight(r, false, false, true);
			break;
		case 7:
			tryMoveLeft(r, false, false, true);
		}
		effects.addElement(new HealthBar(flags, dmgDir));
	}
	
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
			if(Math.abs(getScreenY() - GameScreen.player.getScreenY()) <= 55 &&
				Math.abs(getScreenX() - GameScreen.player.getScreenX()) <= 5)
				onKey(8);
			else
			{
				if(getScreenX() < GameScreen.player.getScreenX())
					tryMoveUpRight(startFrame, true, false, true);
				else if(getScreenX() > GameScreen.player.getScreenX())
					tryMoveUpLeft(startFrame, true, false, true);
				else
					tryMoveUp(startFrame, true, false, true);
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
					tryMoveDownRight(startFrame, true, false, true);
				else if(getScreenX() > GameScreen.player.getScreenX())
					tryMoveDownLeft(startFrame, true, false, true);
				else
					tryMoveDown(startFrame, true, false, true);
			}
			
			if(status == -1)
				facePlayer();
			break;
		case 6:
			if(Math.abs(getScreenX() - GameScreen.player.getScreenX()) <= 50 &&
			   Math.abs(getScreenY() - GameScreen.player.getScreenY()) <= 5)
				onKey(10);
			else
			{
				if(getScreenY() < GameScreen.player.getScreenY())
					tryMoveDownLeft(startFrame, true, false, true);
				else if(getScreenY() > GameScreen.player.getScreenY())
					tryMoveUpLeft(startFrame, true, false, true);
				else
					tryMoveLeft(startFrame, true, false, true);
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
					tryMoveDownRight(startFrame, true, false, true);
				else if(getScreenY() > GameScreen.player.getScreenY())
					tryMoveUpRight(startFrame, true, false, true);
				else
					tryMoveRight(startFrame, true, false, true);
			}
			
			if(status == -1)
				facePlayer();
			break;
		case 8:
			if(status == -1)
			{
				bulletPool.launch(posX + 12, posY - 20,
						          0, attackRange);
				onKey(0);
			}
			break;
		case 9:
			if(status == -1)
			{
				bulletPool.launch(posX + 13, posY + 0,
						          1, attackRange);
				onKey(1);
			}
			break;
		case 10:
			if(status == -1)
			{
				bulletPool.launch(posX + 0, posY + 0,
						          2, attackRange);
				onKey(2);
			}
			break;
		case 11:
			if(status == -1)
			{
				bulletPool.launch(posX + 36, posY + 0,
						          3, attackRange);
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

	public final void paint(Graphics g, boolean absolute)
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
		
		if(direction == 4)
			bulletPool.paint(g, false);
		
		drawFrame(g, GameScreen.tileImages[imageIndex], absolute);
		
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
	public Turret3(short reward)
	{
		this.reward = reward;

		bulletPool = new Missile();	
		loadNpc(reward);
		
		scriptPos = 0;
		active = false;
	}
	
	public Turret3()
	{
		
	}
	
	private int shotTimer;

	private Missile bulletPool;
}
