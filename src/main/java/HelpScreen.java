/*
 * Four-page help viewer. The constructor loads the background, arrow, digit strip and current page
 * image. handleKey cycles pages 0 to 3 and reloads the page image. paint centres the page over the
 * background, with a page number between two arrows and a return label.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HelpScreen
{
	private Image arrowImage;
	private Image backgroundImage;
	private Image helpImage;
	private Image numberImage;
	
	public HelpScreen()
	{
		backgroundImage = GameCore.loadImage("bgChoose");
		arrowImage = GameCore.loadImage("selectArrow2");
		helpImage = GameCore.loadImage("help" + pageIndex);
		numberImage = GameCore.loadImage("number");
	}
	
	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		
		g.drawImage(backgroundImage, -10, 0, 0);
		
		g.setColor(0xffffff);
		g.drawString("帮助", 10, 0, 0);
		
		g.drawImage(helpImage, (GameCore.screenWidth -
			                    helpImage.getWidth()) / 2,
			                    (GameCore.screenHeight -
			                     helpImage.getHeight()) / 2,
			                     0);
		
		// The arrow image holds two half-width frames: frame 0 is drawn right of the number and
		// frame 1 left of it.
		GameCore.drawTile(arrowImage, 0, 125, 285,
				      			   arrowImage.getWidth() / 2,
		                           arrowImage.getHeight(),
		                           0, g);
		
		// The digit strip is cut into ten equal cells, and cell pageIndex + 1 shows the pages as 1
		// to 4.
		GameCore.drawTile(numberImage, pageIndex + 1, 116, 287,
	       		                       numberImage.getWidth() / 10,
	                                   numberImage.getHeight(),
	                                   0, g);
		
		GameCore.drawTile(arrowImage, 1, 105, 285,
				      			  arrowImage.getWidth() / 2,
				      			  arrowImage.getHeight(),
				      			  0, g);
		
		// Draws a mirrored copy of the background near the bottom left.
		GameActor.drawTransformedImage(g, backgroundImage,
							0,
						   	0,
						   	backgroundImage.getWidth(),
						   	backgroundImage.getHeight(),
							Sprite.TRANS_MIRROR,
							10,
							GameCore.screenHeight - 20,
							0);
		
		g.drawString("返回", GameCore.screenWidth - 50,
				   			GameCore.screenHeight - 20,
		0);
	}
	
	public final void handleKey(int key)
	{
		// Key -3 steps back and -4 steps forward, wrapping between 0 and 3, so stepping back from
		// page 0 gives page 3.
		if(key == -3)
		{
			pageIndex--;
			if(pageIndex < 0)
				pageIndex = 3;
			helpImage = GameCore.loadImage("help" + pageIndex);	
		}
		if(key == -4)
		{
			pageIndex++;
			if(pageIndex > 3)
				pageIndex = 0;
			helpImage = GameCore.loadImage("help" + pageIndex);	
		}
	}
	
	/**
	 * Clean up.
	 */
	public final void releaseImages()
	{
		backgroundImage = null;
		arrowImage = null;
		helpImage = null;
		numberImage = null;
	}
	
	private int pageIndex = 0;
}
