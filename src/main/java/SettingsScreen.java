/*
 * Shows and edits the sound and vibration switches kept in GameCore and writes them, together with
 * GameCore.flag, to record 1 of the persistent record store after every key. A host builds it,
 * forwards keys to handleKey, draws it with render and calls releaseImages on leaving;
 * saveSettings is static, so other screens use it to persist the same three values.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class SettingsScreen {
   private Image bgImage;
   private Image spriteImage;
   private Image cursorImage;
   private int selectedIndex = 0;

   // Record 1 holds: sound flag, vibration flag, one byte of game state.
   public static void saveSettings() {

      try {
         // The store is opened without creating it, so it must already hold record 1, which
         // TitleScene adds when it cannot read one; any failure is only printed and the values
         // stay in memory.
         RecordStore store = RecordStore.openRecordStore("vp002", false);
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream dataStream = new DataOutputStream(byteStream);
         dataStream.writeBoolean(GameCore.soundOn);
         dataStream.writeBoolean(GameCore.vibrateOn);
         dataStream.writeByte(GameCore.flag);
         byte[] data = byteStream.toByteArray();
         // setRecord replaces the whole record, so the layout here must match what TitleScene
         // reads back: two booleans, then one byte.
         store.setRecord(1, data, 0, data.length);
         byteStream.close();
         dataStream.close();
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public SettingsScreen() {
      this.spriteImage = GameCore.loadImage("dchoose");
      this.bgImage = GameCore.loadImage("bgChoose");
      this.cursorImage = GameCore.loadImage("cursor");
   }

   public final void render(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      graphics.drawImage(this.bgImage, -10, 0, 0);
      graphics.setColor(16777215);
      graphics.drawString("设置", 10, 0, 0);
      graphics.drawString("音效设置：", 40, 100, 0);
      graphics.drawString("开", 130, 100, 0);
      graphics.drawString("关", 170, 100, 0);
      // Tile 1 is drawn under both options and tile 0 over the active one, as 9 by 8 pixel marks
      // right of each label; the vibration row repeats this 30 pixels lower.
      GameCore.drawTile(this.spriteImage, 1, 150, 105, 9, 8, 0, graphics);
      GameCore.drawTile(this.spriteImage, 1, 190, 105, 9, 8, 0, graphics);
      if (GameCore.soundOn) {
         GameCore.drawTile(this.spriteImage, 0, 150, 105, 9, 8, 0, graphics);
      } else {
         GameCore.drawTile(this.spriteImage, 0, 190, 105, 9, 8, 0, graphics);
      }

      graphics.drawString("震动设置：", 40, 130, 0);
      graphics.drawString("开", 130, 130, 0);
      graphics.drawString("关", 170, 130, 0);
      GameCore.drawTile(this.spriteImage, 1, 150, 135, 9, 8, 0, graphics);
      GameCore.drawTile(this.spriteImage, 1, 190, 135, 9, 8, 0, graphics);
      if (GameCore.vibrateOn) {
         GameCore.drawTile(this.spriteImage, 0, 150, 135, 9, 8, 0, graphics);
      } else {
         GameCore.drawTile(this.spriteImage, 0, 190, 135, 9, 8, 0, graphics);
      }

      switch(this.selectedIndex) {
      case 0:
         graphics.drawImage(this.cursorImage, 15, 100, 0);
         break;
      case 1:
         graphics.drawImage(this.cursorImage, 15, 130, 0);
         break;
      case 2:
         graphics.drawImage(this.cursorImage, 15, 160, 0);
      }

      // The background image is drawn again, mirrored, near the bottom edge beside the return
      // label.
      GameActor.drawTransformedImage(graphics, this.bgImage, 0, 0, this.bgImage.getWidth(), this.bgImage.getHeight(), Sprite.TRANS_MIRROR, 10, GameCore.screenHeight - 20, 0);
      graphics.drawString("返回", GameCore.screenWidth - 50, GameCore.screenHeight - 20, 0);
   }

   /**
    * -5 toggles the current row's switch, -4 forces it off, -3 forces it on, and -2 and -1 move
    * between the two rows with wrap-around.
    */
   public final void handleKey(int keyCode) {
      switch(keyCode) {
      case -5:
         switch(this.selectedIndex) {
         case 0:
            if (GameCore.soundOn) {
               GameCore.soundOn = false;
            } else {
               GameCore.soundOn = true;
            }
            break;
         case 1:
            if (GameCore.vibrateOn) {
               GameCore.vibrateOn = false;
            } else {
               GameCore.vibrateOn = true;
            }
         }
         break;
      case -4:
         switch(this.selectedIndex) {
         case 0:
            GameCore.soundOn = false;
            break;
         case 1:
            GameCore.vibrateOn = false;
         }
         break;
      case -3:
         switch(this.selectedIndex) {
         case 0:
            GameCore.soundOn = true;
            break;
         case 1:
            GameCore.vibrateOn = true;
         }
         break;
      case -2:
         ++this.selectedIndex;
         if (this.selectedIndex > 1) {
            this.selectedIndex = 0;
         }
         break;
      case -1:
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = 1;
         }
      }

      // Saved after every key, even one that changed nothing.
      saveSettings();
   }

   /**
    * render uses these images without null checks, so it must not run after this call.
    */
   public final void releaseImages() {
      this.bgImage = null;
      this.spriteImage = null;
      this.cursorImage = null;
   }
}
