/*
 * Plays a five-frame blood splash at a fixed map position, one frame per render call, and clears
 * active when done so its owner can discard it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HealthBar {
   private static Image bloodImage;
   private int posX;
   private int posY;
   private int frame;
   private int frameWidth;
   private int frameHeight;
   public boolean active;

   public HealthBar(int x, int y) {
      this.posX = x;
      this.posY = y;
      if (bloodImage == null) {
         bloodImage = GameCore.loadImage("blood");
      }

      // The image holds five frames side by side, so a 100-pixel-wide image gives 20-pixel frames;
      // the static image is loaded only once and shared.
      this.frameWidth = bloodImage.getWidth() / 5;
      this.frameHeight = bloodImage.getHeight();
      this.active = true;
   }

   // Draws the current frame centred on the position, then advances; inactive after the fifth frame.
   public final void render(Graphics graphics) {
      GameCore.drawTile(bloodImage, this.frame, this.posX - TileMap.x - this.frameWidth / 2, this.posY - TileMap.y - this.frameHeight / 2, this.frameWidth, this.frameHeight, 0, graphics);
      ++this.frame;
      if (this.frame > 4) {
         this.active = false;
         return;
      }

   }
}
