/*
 * Runs the start-up flow as one state machine: two logo screens, a sound-on prompt, an animated
 * seven-entry main menu, and list, settings, help and about screens it forwards keys and drawing
 * to. update advances timed animations on each call, onKeyPressed moves between states on input,
 * and render draws the current state, with state 12 also advancing its own blink counters there.
 * The constructor reads saved settings from the record store and creates the record when reading
 * fails. Starting play replaces GameCanvas.screen with a new GameScreen, and the exit entries call
 * MMORPGMidlet.exit.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class TitleScene extends GameCore {
   /**
    * Counts update calls while a logo is shown; each logo lasts 30 calls.
    */
   private long frameCounter;
   private Image bgImage = null;
   private Image chooseImage = null;
   private Image logoImage = null;
   private Image fontImage = null;
   private int menuIndex = 0;
   /**
    * Current step of the flow; each code is handled in update, onKeyPressed and render below, and
    * 100 and 200 mark that the scene has been left.
    */
   private int state;
   /**
    * 255 fully hides the scene and 0 shows it; fades move it 20 per update call.
    */
   private int fadeAlpha = 255;
   /**
    * Each slide row starts at -70 and moves 20 per step, so it reaches 10 after exactly four
    * steps: -70, -50, -30, -10, 10.
    */
   private int itemX0 = -70;
   private int itemX1;
   private int itemX2;
   private int itemX3;
   private int itemX4;
   private int itemX5;
   /**
    * subFrame and subCycle count render calls for the blink in state 12.
    */
   private int subFrame;
   private int subCycle;
   private ListScreen listScreen;
   private SettingsScreen settingsScreen;
   private HelpScreen helpScreen;
   /**
    * x of the highlighted row's text: 10 at rest, pushed out to 45 while the row is selected.
    */
   private int indentX = 10;
   /**
    * x of the arrow image; -200 keeps it past the left edge and -10 is its resting place.
    */
   private int arrowX = -200;
   /**
    * Row chosen by the last up or down key; menuIndex takes it only after the arrow has slid out
    * in state 95.
    */
   private int pendingIndex;

   public TitleScene(int initialState) {
      this.itemX5 = this.itemX4 = this.itemX3 = this.itemX2 = this.itemX1 = this.itemX0;
      boolean loaded = true;
      RecordStore store = null;

      try {
         // Reads the three values SettingsScreen.saveSettings writes into the shared GameCore
         // fields; a missing store or record throws, keeps any values already read, and marks
         // loaded false.
         store = RecordStore.openRecordStore("vp002", false);
         byte[] record = store.getRecord(1);
         ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
         DataInputStream dataInput = new DataInputStream(byteInput);
         soundOn = dataInput.readBoolean();
         vibrateOn = dataInput.readBoolean();
         flag = dataInput.readByte();
         dataInput.close();
         byteInput.close();
      } catch (Exception e) {
         loaded = false;
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception ignored) {
         }

      }

      // No saved settings yet: create the record with the current defaults.
      if (!loaded) {
         try {
            // In a newly created store the first added record gets id 1, the id both the read
            // above and saveSettings use.
            store = RecordStore.openRecordStore("vp002", true);
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);
            dataOutput.writeBoolean(soundOn);
            dataOutput.writeBoolean(vibrateOn);
            dataOutput.writeByte(flag);
            byte[] data = byteOutput.toByteArray();
            store.addRecord(data, 0, data.length);
            byteOutput.close();
            dataOutput.close();
            store.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
            try {
               store.closeRecordStore();
            } catch (Exception ignored) {
            }
         }
      }

      this.state = initialState;
      this.subFrame = 0;
      this.subCycle = 0;
      this.fadeAlpha = 255;
      this.resetItemOffsets();
      // Only state 0 starts with the first logo; state 21 instead reloads the menu images and
      // fades in.
      if (this.state == 0) {
         this.logoImage = loadImage("logo");
      }

   }

   private void resetItemOffsets() {
      this.itemX5 = this.itemX4 = this.itemX3 = this.itemX2 = this.itemX1 = this.itemX0 = -70;
   }

   /**
    * Seven rows 20 pixels apart from y 160, each drawn with a tile height of one seventh of
    * fontImage and its row index passed to drawTile; only the selected row uses indentX and gets
    * the arrow, 2 pixels higher.
    */
   private void drawMenu(Graphics graphics) {
      graphics.drawImage(this.bgImage, 0, 0, 0);

      for(int i = 0; i < 7; ++i) {
         if (this.menuIndex == i) {
            graphics.drawImage(this.chooseImage, this.arrowX, 158 + i * 20, 0);
            drawTile(this.fontImage, 0, this.indentX, 160 + i * 20, this.fontImage.getWidth(), this.fontImage.getHeight() / 7, i, graphics);
         } else {
            drawTile(this.fontImage, 0, 10, 160 + i * 20, this.fontImage.getWidth(), this.fontImage.getHeight() / 7, i, graphics);
         }
      }

   }

   /**
    * Six rows 20 pixels apart from y 180, each at its own x so they can slide in one after
    * another.
    */
   private void drawSlide(Graphics graphics) {
      graphics.drawImage(this.bgImage, 0, 0, 0);
      drawTile(this.fontImage, 0, this.itemX0, 180, this.fontImage.getWidth(), this.fontImage.getHeight() / 7, 0, graphics);
      drawTile(this.fontImage, 0, this.itemX1, 200, this.fontImage.getWidth(), this.fontImage.getHeight() / 7, 1, graphics);
      drawTile(this.fontImage, 0, this.itemX2, 220, this.fontImage.getWidth(), this.fontImage.getHeight() / 7, 2, graphics);
      drawTile(this.fontImage, 0, this.itemX3, 240, this.fontImage.getWidth(), this.fontImage.getHeight() / 7, 3, graphics);
      drawTile(this.fontImage, 0, this.itemX4, 260, this.fontImage.getWidth(), this.fontImage.getHeight() / 7, 4, graphics);
      drawTile(this.fontImage, 0, this.itemX5, 280, this.fontImage.getWidth(), this.fontImage.getHeight() / 7, 6, graphics);
   }

   public final void update() {
      switch(this.state) {
      case 0:
         ++this.frameCounter;
         // The counter resets here so the second logo also lasts 30 calls.
         if (this.frameCounter >= 30L) {
            this.frameCounter = 0L;
            this.logoImage = loadImage("logo2");
            this.state = 1;
            return;
         }
         break;
      case 1:
         ++this.frameCounter;
         if (this.frameCounter >= 30L) {
            this.logoImage = null;
            // Leaving the second logo drops it, prepares SmsSender and the menu images, then waits
            // in state 20 for the sound answer.
            SmsSender.init();
            this.loadImages();
            this.state = 20;
            return;
         }
         break;
      case 2:
         // From 255 at 20 per call the fade-in clears after 13 calls, the 13th giving -5 clamped
         // to 0; it then starts music and slides the arrow in through state 94.
         this.fadeAlpha -= 20;
         if (this.fadeAlpha <= 0) {
            this.fadeAlpha = 0;
            playMusic("14", 1, false);
            resumeMusic();
            this.state = 94;
            return;
         }
         break;
      case 3:
         // States 3 to 9 each move one more row than the state before, so rows set off staggered
         // before state 10 moves the rest.
         this.itemX0 += 20;
         this.state = 4;
         return;
      case 4:
         this.itemX0 += 20;
         this.itemX1 += 20;
         this.state = 10;
         return;
      case 5:
         this.itemX0 += 20;
         this.itemX1 += 20;
         this.itemX2 += 20;
         this.state = 7;
         return;
      case 6:
         this.fadeAlpha += 20;
         if (this.fadeAlpha >= 255) {
            this.fadeAlpha = 255;
            // Once fully covered: entry 0 starts a new game, 1 to 3 open the list, settings and
            // help screens, 4 the about page, 5 makes a platform request with SmsSender.info
            // before exiting, and 6 exits.
            switch(this.menuIndex) {
            case 0:
               this.state = 100;
               this.releaseImages();
               GameCanvas.screen = new GameScreen();
               break;
            case 1:
               this.listScreen = new ListScreen();
               this.state = 98;
               break;
            case 2:
               this.settingsScreen = new SettingsScreen();
               this.state = 97;
               break;
            case 3:
               this.helpScreen = new HelpScreen();
               this.state = 96;
               break;
            case 4:
               this.state = 99;
               break;
            case 5:
               try {
                  MMORPGMidlet.instance.platformRequest(SmsSender.info);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               this.state = 200;
               this.releaseImages();
               MMORPGMidlet.exit();
               break;
            case 6:
               this.state = 200;
               this.releaseImages();
               MMORPGMidlet.exit();
            }

            // Runs after every choice, including the exits.
            this.onLoad();
            return;
         }
         break;
      case 7:
         this.itemX0 += 20;
         this.itemX1 += 20;
         this.itemX2 += 20;
         this.itemX3 += 20;
         this.state = 8;
         return;
      case 8:
         this.itemX0 += 20;
         this.itemX1 += 20;
         this.itemX2 += 20;
         this.itemX3 += 20;
         this.itemX4 += 20;
         this.state = 9;
         return;
      case 9:
         this.itemX0 += 20;
         this.itemX1 += 20;
         this.itemX2 += 20;
         this.itemX3 += 20;
         this.itemX4 += 20;
         this.itemX5 += 20;
         this.state = 10;
         return;
      case 10:
         // The exact test against 10 holds only because rows start at -70 and step by 20; any
         // other start or step would carry a row past 10 and it would never stop.
         if (this.itemX0 != 10) {
            this.itemX0 += 20;
         }

         if (this.itemX1 != 10) {
            this.itemX1 += 20;
         }

         if (this.itemX2 != 10) {
            this.itemX2 += 20;
         }

         if (this.itemX3 != 10) {
            this.itemX3 += 20;
         }

         if (this.itemX4 != 10) {
            this.itemX4 += 20;
         }

         if (this.itemX5 != 10) {
            this.itemX5 += 20;
         }

         if (this.itemX0 == 10 && this.itemX1 == 10 && this.itemX2 == 10 && this.itemX3 == 10 && this.itemX4 == 10 && this.itemX5 == 10) {
            this.state = 11;
            return;
         }
         break;
      case 11:
      case 12:
         return;
      case 21:
         this.loadImages();
         this.state = 2;
         break;
      case 93:
         // Moves the arrow 40 per call and parks it at -10; from -80 this takes two calls, to -40
         // and then 0 clamped to -10.
         this.arrowX += 40;
         if (this.arrowX >= -10) {
            this.arrowX = -10;
            this.state = 11;
            return;
         }
         break;
      case 94:
         // Text moves 15 and arrow 40 per call: indentX goes 10, 25, 40, then 55 clamped to 45
         // while the arrow reaches -80, and state 93 finishes the arrow.
         this.indentX += 15;
         this.arrowX += 40;
         if (this.indentX >= 45) {
            this.indentX = 45;
            this.state = 93;
            return;
         }
         break;
      case 95:
         // Reverses state 94; from -10 the arrow passes -200 after five calls (-50, -90, -130,
         // -170, -210), and only then does the new row become current and slide in.
         this.arrowX -= 40;
         this.indentX -= 15;
         if (this.indentX <= 10) {
            this.indentX = 10;
         }

         if (this.arrowX <= -200) {
            this.arrowX = -200;
            this.state = 94;
            this.menuIndex = this.pendingIndex;
            return;
         }
         break;
      case 96:
         return;
      case 97:
         return;
      }

   }

   public final void onKeyPressed(int keyCode) {
      // Keys pass through mapKeyCode first, so every case below compares against its result.
      keyCode = mapKeyCode(keyCode);
      switch(this.state) {
      // Menu keys count only in idle state 11; while the arrow is moving they are ignored, so the
      // selection changes once per slide.
      case 11:
         switch(keyCode) {
         case -5:
            this.state = 12;
            return;
         case -2:
            ++this.pendingIndex;
            if (this.pendingIndex > 6) {
               this.pendingIndex = 0;
            }

            this.state = 95;
            return;
         case -1:
            --this.pendingIndex;
            if (this.pendingIndex < 0) {
               this.pendingIndex = 6;
            }

            this.state = 95;
            return;
         default:
            return;
         }
      case 12:
      case 21:
      default:
         break;
      case 20:
         // -6 turns sound on and -7 off, both continuing to state 21; saveSettings runs on any key
         // in this state.
         if (keyCode == -6) {
            soundOn = true;
            this.state = 21;
         } else if (keyCode == -7) {
            soundOn = false;
            this.state = 21;
         }

         SettingsScreen.saveSettings();
         break;
      case 96:
         // The help screen sees -7 too before this scene takes it back to the fade-in of state 2.
         this.helpScreen.handleKey(keyCode);
         if (keyCode == -7) {
            this.resetItemOffsets();
            this.state = 2;
            this.helpScreen.releaseImages();
            return;
         }
         break;
      case 97:
         this.settingsScreen.handleKey(keyCode);
         if (keyCode == -7) {
            this.resetItemOffsets();
            this.state = 2;
            this.settingsScreen.releaseImages();
            return;
         }
         break;
      case 98:
         this.listScreen.handleKey(keyCode);
         // A list choice starts the game with the selected value; the -7 check below still runs in
         // the same call.
         if ((keyCode == -6 || keyCode == -5) && this.listScreen.selected != null) {
            this.state = 100;
            this.listScreen.releaseImages();
            this.fadeAlpha = 255;
            this.releaseImages();
            GameCanvas.screen = new GameScreen(this.listScreen.selected);
         }

         if (keyCode == -7) {
            this.resetItemOffsets();
            this.state = 2;
            this.listScreen.releaseImages();
            return;
         }
         break;
      case 99:
         if (keyCode == -7) {
            // The about page is left by building a fresh TitleScene in state 21, which reads the
            // settings again and reloads the menu images.
            GameCanvas.screen = new TitleScene(21);
            return;
         }
      }

   }

   public final void render(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      switch(this.state) {
      case 0:
         graphics.setColor(255, 147, 0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.drawImage(this.logoImage, 0, 0, 0);
         break;
      case 1:
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.drawImage(this.logoImage, (screenWidth - this.logoImage.getWidth()) / 2, (screenHeight - this.logoImage.getHeight()) / 2, 0);
         break;
      case 2:
         this.drawSlide(graphics);
         drawAlphaRect(this.fadeAlpha, screenWidth, screenHeight, graphics);
         break;
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
         this.drawSlide(graphics);
         break;
      case 6:
         this.drawMenu(graphics);
         drawAlphaRect(this.fadeAlpha, screenWidth, screenHeight, graphics);
         break;
      case 11:
      case 93:
      case 94:
      case 95:
         this.drawMenu(graphics);
         break;
      case 12:
         // Blink the selection arrow for a few cycles, then start the fade-out.
         graphics.drawImage(this.bgImage, 0, 0, 0);

         int i;
         for(i = 0; i < 7; ++i) {
            if (this.menuIndex == i) {
               if (this.subFrame < 2) {
                  graphics.drawImage(this.chooseImage, this.arrowX, 158 + i * 20, 0);
               }

               drawTile(this.fontImage, 0, this.indentX, 160 + i * 20, this.fontImage.getWidth(), this.fontImage.getHeight() / 7, i, graphics);
            } else {
               drawTile(this.fontImage, 0, 10, 160 + i * 20, this.fontImage.getWidth(), this.fontImage.getHeight() / 7, i, graphics);
            }
         }

         // subFrame counts render calls 0 to 3 and the arrow shows on 0 and 1, so it blinks every
         // four frames; after six cycles, 24 render calls, the scene switches to the fade-out in
         // state 6.
         ++this.subFrame;
         if (this.subFrame >= 4) {
            this.subFrame = 0;
            ++this.subCycle;
         }

         if (this.subCycle >= 6) {
            this.subCycle = 0;
            this.subFrame = 0;
            // i is reused here as the flag for switching state.
            i = 1;
         } else {
            i = 0;
         }

         if (i != 0) {
            this.state = 6;
            return;
         }
         break;
      case 20:
         graphics.setColor(16777215);
         // The question is centred by its measured width; yes sits at bottom left and no at bottom
         // right, matching keys -6 and -7.
         drawWrappedText(graphics, "是否开启声音", (screenWidth - stringWidth("是否开启声音")) / 2, 130);
         graphics.drawString("是", 0, screenHeight - 25, 0);
         graphics.drawString("否", screenWidth - fontCharWidth, screenHeight - 25, 0);
         break;
      case 96:
         this.helpScreen.paint(graphics);
         break;
      case 97:
         this.settingsScreen.render(graphics);
         break;
      case 98:
         this.listScreen.render(graphics);
         break;
      case 99:
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.setColor(16777215);
         graphics.drawString("星河软件", (screenWidth - stringWidth("星河软件")) / 2, 140, 0);
         // Both lines are placed with the first string's width, so they share a left edge.
         graphics.drawString("代理发行", (screenWidth - stringWidth("星河软件")) / 2, 170, 0);
         graphics.drawImage(this.chooseImage, 0, 0, 0);
         graphics.drawString("关于", 10, 0, 0);
         GameActor.drawTransformedImage(graphics, this.chooseImage, 0, 0, this.chooseImage.getWidth(), this.chooseImage.getHeight(), Sprite.TRANS_MIRROR, 10, screenHeight - 20, 0);
         // Two character widths from the right edge, room for the two-character return label.
         graphics.drawString("返回", screenWidth - (fontCharWidth << 1), screenHeight - 20, 0);
         break;
      case 100:
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
      }

   }

   public final void onKeyReleased(int keyCode) {
   }

   /**
    * Drawing code uses these without null checks; states 100 and 200 only clear the screen, so
    * they draw none of them.
    */
   private void releaseImages() {
      this.bgImage = null;
      this.chooseImage = null;
      this.fontImage = null;
   }

   /**
    * Called when leaving the second logo and in state 21.
    */
   private void loadImages() {
      this.bgImage = loadImage("bg");
      this.chooseImage = loadImage("bgChoose");
      this.fontImage = loadImage("menuFont");
   }
}
