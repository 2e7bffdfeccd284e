/*
 * Runs an in-game menu of six entries with two yes/no confirmation dialogs, and reports the choice
 * to its owner through nextState. handleKey and render both branch on screenState, which switches
 * between the menu list and a SettingsScreen or HelpScreen that is built on entry and releases its
 * images on key -7. An open dialog takes keys before the menu does and is drawn over whichever
 * screen is showing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {
   private Image menuImage;
   /**
    * Menu row from 0 to 5 that wraps at both ends; render also uses it to place the highlight bar,
    * 18 pixels per row.
    */
   private int cursorIndex = 0;
   /**
    * Read by the owner: starts at 4, becomes 0 for entry 1, 1 after confirming the return dialog
    * and 2 after confirming exit; nothing in this class sets it back.
    */
   public int nextState;
   private SettingsScreen settingsScreen;
   private HelpScreen helpScreen;
   /**
    * 0 shows the menu list, 1 the settings screen, 2 the help screen.
    */
   private int screenState;
   private Image dialogImage;
   /**
    * Shared by both dialogs; true highlights the yes option, and it keeps its value when a dialog
    * closes, so the next dialog opens on the last choice.
    */
   private boolean confirmSelected = false;
   private boolean exitConfirmOpen;
   private boolean returnConfirmOpen;

   public MainMenu() {
      this.screenState = 0;
      this.nextState = 4;
      this.menuImage = GameCore.loadImage("menu");
      this.dialogImage = GameCore.loadImage("dailog2");
   }

   /**
    * render draws these images in state 0 and in the dialogs without null checks, so call this
    * only once the menu is no longer drawn.
    */
   public final void releaseImages() {
      this.menuImage = this.dialogImage = null;
   }

   public final void handleKey(int keyCode) {
      // While a dialog is open it takes every key: -3 or -4 toggle the choice, -5 confirms or
      // closes, and other keys do nothing, so the menu underneath never sees them.
      if (this.exitConfirmOpen) {
         if (keyCode == -3 || keyCode == -4) {
            this.confirmSelected = !this.confirmSelected;
            return;
         }

         if (keyCode == -5) {
            if (this.confirmSelected) {
               this.nextState = 2;
               return;
            }

            this.exitConfirmOpen = false;
            return;
         }
      } else if (this.returnConfirmOpen) {
         if (keyCode == -3 || keyCode == -4) {
            this.confirmSelected = !this.confirmSelected;
            return;
         }

         if (keyCode == -5) {
            if (this.confirmSelected) {
               this.nextState = 1;
               return;
            }

            this.returnConfirmOpen = false;
            return;
         }
      } else {
         switch(this.screenState) {
         case 0:
            switch(keyCode) {
            case -5:
               switch(this.cursorIndex) {
               case 0:
                  // Entry 0 only opens a dialog through GameScreen.showDialog, choosing between
                  // two messages by whether GameCore.flag is below 2.
                  if (GameCore.flag < 2) {
                     GameScreen.showDialog("试完期间可免费补充弹药(每次最多补充30发子弹)", 2, 2, 2, 6);
                     return;
                  }

                  GameScreen.showDialog("没有子弹，无法攻击敌人？发送短信，即可获得2个弹匣。本服务收费2元，需发送1条短信，2.00元/条，不含通信费，付费后可继续本次游戏。", 2, 2, 2, 0);
                  return;
               case 1:
                  this.nextState = 0;
                  break;
               case 2:
                  // Sub-screens are built afresh each time they are entered, so they load their
                  // images again after an earlier exit released them.
                  this.screenState = 1;
                  this.settingsScreen = new SettingsScreen();
                  break;
               case 3:
                  this.screenState = 2;
                  this.helpScreen = new HelpScreen();
                  break;
               case 4:
                  this.returnConfirmOpen = true;
                  break;
               case 5:
                  this.exitConfirmOpen = true;
               }

               return;
            case -2:
               ++this.cursorIndex;
               if (this.cursorIndex > 5) {
                  this.cursorIndex = 0;
               }

               return;
            case -1:
               --this.cursorIndex;
               if (this.cursorIndex < 0) {
                  this.cursorIndex = 5;
               }

               return;
            default:
               return;
            }
         // The sub-screen gets the key first, including -7, and only then does the menu take
         // control back and release the sub-screen's images.
         case 1:
            this.settingsScreen.handleKey(keyCode);
            if (keyCode == -7) {
               this.screenState = 0;
               this.settingsScreen.releaseImages();
            }
            break;
         case 2:
            this.helpScreen.handleKey(keyCode);
            if (keyCode == -7) {
               this.screenState = 0;
               this.helpScreen.releaseImages();
               return;
            }
         }

      }
   }

   public final void render(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      switch(this.screenState) {
      case 0:
         graphics.drawImage(this.menuImage, (GameCore.screenWidth - this.menuImage.getWidth()) / 2, (GameCore.screenHeight - this.menuImage.getHeight()) / 2, 0);
         graphics.setColor(6228490);
         // Three one-pixel lines form a 3-pixel bar spanning x 80 to 174; for cursorIndex 2 they
         // lie at y 156, 157 and 158.
         graphics.drawLine(80, 122 + this.cursorIndex * 18, 174, 122 + this.cursorIndex * 18);
         graphics.drawLine(80, 120 + this.cursorIndex * 18, 174, 120 + this.cursorIndex * 18);
         graphics.drawLine(80, 121 + this.cursorIndex * 18, 174, 121 + this.cursorIndex * 18);
         break;
      case 1:
         this.settingsScreen.render(graphics);
         break;
      case 2:
         this.helpScreen.paint(graphics);
      }

      // The dialog is centred; for a 200-pixel-wide dialog the yes label sits 130 pixels in and
      // the no label 180, with the cursor 20 pixels left of the chosen one, at 110 or 160.
      if (this.returnConfirmOpen) {
         graphics.setColor(16777215);
         graphics.drawImage(this.dialogImage, (GameCore.screenWidth - this.dialogImage.getWidth()) / 2, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2, 0);
         graphics.drawString("是否返回主菜单？", (GameCore.screenWidth - this.dialogImage.getWidth()) / 2 + 5, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2 + 5, 0);
         graphics.drawString("是", (GameCore.screenWidth - this.dialogImage.getWidth()) / 2 + this.dialogImage.getWidth() - 70, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2 + this.dialogImage.getHeight() - 22, 0);
         graphics.drawString("否", (GameCore.screenWidth - this.dialogImage.getWidth()) / 2 + this.dialogImage.getWidth() - 20, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2 + this.dialogImage.getHeight() - 22, 0);
         if (!this.confirmSelected) {
            graphics.drawImage(GameScreen.cursorImage, (GameCore.screenWidth - this.dialogImage.getWidth()) / 2 + this.dialogImage.getWidth() - 40, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2 + this.dialogImage.getHeight() - 22, 0);
         } else {
            graphics.drawImage(GameScreen.cursorImage, (GameCore.screenWidth - this.dialogImage.getWidth()) / 2 + this.dialogImage.getWidth() - 90, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2 + this.dialogImage.getHeight() - 22, 0);
         }
      }

      // Same layout as the return dialog; drawn after it, so it would sit on top if both flags
      // were set.
      if (this.exitConfirmOpen) {
         graphics.setColor(16777215);
         graphics.drawImage(this.dialogImage, (GameCore.screenWidth - this.dialogImage.getWidth()) / 2, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2, 0);
         graphics.drawString("是否退出游戏？", (GameCore.screenWidth - this.dialogImage.getWidth()) / 2 + 5, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2 + 5, 0);
         graphics.drawString("是", (GameCore.screenWidth - this.dialogImage.getWidth()) / 2 + this.dialogImage.getWidth() - 70, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2 + this.dialogImage.getHeight() - 22, 0);
         graphics.drawString("否", (GameCore.screenWidth - this.dialogImage.getWidth()) / 2 + this.dialogImage.getWidth() - 20, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2 + this.dialogImage.getHeight() - 22, 0);
         if (!this.confirmSelected) {
            graphics.drawImage(GameScreen.cursorImage, (GameCore.screenWidth - this.dialogImage.getWidth()) / 2 + this.dialogImage.getWidth() - 40, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2 + this.dialogImage.getHeight() - 22, 0);
         } else {
            graphics.drawImage(GameScreen.cursorImage, (GameCore.screenWidth - this.dialogImage.getWidth()) / 2 + this.dialogImage.getWidth() - 90, (GameCore.screenHeight - this.dialogImage.getHeight()) / 2 + this.dialogImage.getHeight() - 22, 0);
         }
      }

   }
}
