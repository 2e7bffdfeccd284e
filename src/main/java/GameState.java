/*
 * Contract for a game state: per-frame update, key press and release, painting, reset and entry
 * hooks, plus a GameScreen reference.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameState
{	
	public abstract void update();
	
	public abstract void handleInput(int key);
	
	public abstract void handleKeyRelease(int key);
	
	public abstract void paint(Graphics g);
	
	public abstract void reset();
	
	public abstract void enter();
	
	protected GameScreen game;
}
