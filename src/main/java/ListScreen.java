/*
 * Shows three save slots kept as records 1 to 3 of the "vp003" record store, to pick a saved game
 * or to write the current one. The no-argument constructor reads every non-empty record into slots
 * through readSlot, and the MapData constructor also sets saveData, which switches both the
 * confirm key and the heading to save mode. handleKey moves a wrapping cursor and on confirm
 * either calls writeSlot or copies the slot into selected for the caller to read. render draws
 * only from the in-memory slots, so the store is read once per screen.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Save slots: load mode (title entry 1) picks a saved game, save mode (event kind 29) writes one.
public final class ListScreen {
   /**
    * Bounds the slot array, the records that openStore pads and the cursor wrap.
    */
   private static final int SLOT_COUNT = 3;
   private Image bgImage;
   private Image cursorImage;
   private MapData[] slots = new MapData[SLOT_COUNT];
   /**
    * Non-null only through the MapData constructor; its presence is what makes confirm write
    * instead of select.
    */
   private MapData saveData;
   private int cursorIndex = 0;
   /**
    * True only from a successful writeSlot until the cursor next moves, so the success text
    * belongs to the slot just written.
    */
   private boolean saved;
   /**
    * Set by confirm in load mode; it stays null when the chosen slot is empty, so the caller gets
    * no game from an empty slot.
    */
   public MapData selected;

   public ListScreen() {
      this.bgImage = GameCore.loadImage("bgChoose");
      this.cursorImage = GameCore.loadImage("cursor");

      try {
         RecordStore store = openStore();
         for(int i = 0; i < SLOT_COUNT; ++i) {
            // Record ids start at 1, so slot i reads record i + 1; openStore's padding makes ids 1
            // to 3 exist.
            byte[] record = store.getRecord(i + 1);
            // MIDP's getRecord returns null for a record with no data, so both checks mean an
            // empty slot.
            if (record != null && record.length > 0) {
               this.slots[i] = readSlot(record);
            }
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public ListScreen(MapData data) {
      this();
      this.saveData = data;
   }

   // One record per slot; an empty record is an empty slot.
   private static RecordStore openStore() throws Exception {
      RecordStore store = RecordStore.openRecordStore("vp003", true);
      // A new store gets empty records until there are three, so getRecord and setRecord on ids 1
      // to 3 find a record.
      while(store.getNumRecords() < SLOT_COUNT) {
         store.addRecord(null, 0, 0);
      }

      return store;
   }

   // The reverse of MapData.toBytes.
   private static MapData readSlot(byte[] record) throws Exception {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
      MapData data = new MapData();
      data.playerX = in.readShort();
      data.playerY = in.readShort();
      data.playerFacing = in.readByte();
      data.playerHealth = in.readByte();
      // One byte holds the item count, and each item's id, count and rounds are read together in
      // that order.
      int count = in.readByte();
      data.itemIds = new short[count];
      data.itemCounts = new short[count];
      data.itemRounds = new byte[count];
      for(int i = 0; i < count; ++i) {
         data.itemIds[i] = in.readShort();
         data.itemCounts[i] = in.readShort();
         data.itemRounds[i] = in.readByte();
      }

      data.weaponId = in.readByte();
      data.mapId = in.readByte();
      data.cameraX = in.readShort();
      data.cameraY = in.readShort();
      // The two flag arrays and the 50-byte action array are read at fixed lengths, so the writer
      // must emit exactly 256, 256 and 50 bytes.
      data.eventsDone = new byte[256];
      in.readFully(data.eventsDone);
      data.actorsGone = new byte[256];
      in.readFully(data.actorsGone);
      data.slotActions = new byte[50];
      in.readFully(data.slotActions);
      data.mapName = in.readUTF();
      data.saveTime = in.readUTF();
      data.darkMaskOn = in.readBoolean();
      data.hintFlagA = in.readByte();
      data.hintFlagB = in.readByte();
      data.flagC = in.readByte();
      data.flagD = in.readByte();
      data.flagE = in.readByte();
      data.flagF = in.readByte();
      in.close();
      return data;
   }

   private void writeSlot() {
      RecordStore store = null;
      try {
         // Stamped before serialising, so the time goes into the record and appears under the slot
         // name.
         this.saveData.saveTime = GameCore.getDateTime();
         byte[] record = this.saveData.toBytes();
         store = openStore();
         // Cursor 0 writes record 1, matching the constructor's i + 1.
         store.setRecord(this.cursorIndex + 1, record, 0, record.length);
         store.closeRecordStore();
         // Reached only after the store write succeeded; render then shows the new entry without
         // rereading the store.
         this.slots[this.cursorIndex] = this.saveData;
         this.saved = true;
      } catch (Exception e) {
         e.printStackTrace();
         try {
            store.closeRecordStore();
         } catch (Exception ignored) {
         }
      }

   }

   public final void handleKey(int keyCode) {
      switch(keyCode) {
      // -6 and -5 are the left soft key and fire in the key codes the tests use, and both confirm.
      case -6:
      case -5:
         if (this.saveData != null) {
            this.writeSlot();
         } else {
            this.selected = this.slots[this.cursorIndex];
         }
         break;
      // -2 moves down and -1 up, wrapping: down from slot 2 gives 3, which resets to 0; up from 0
      // gives 2.
      case -2:
         this.saved = false;
         ++this.cursorIndex;
         if (this.cursorIndex >= SLOT_COUNT) {
            this.cursorIndex = 0;
         }
         break;
      case -1:
         this.saved = false;
         --this.cursorIndex;
         if (this.cursorIndex < 0) {
            this.cursorIndex = SLOT_COUNT - 1;
         }
      }

   }

   public final void render(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      graphics.drawImage(this.bgImage, -10, 0, 0);
      graphics.setColor(16777215);
      graphics.drawString(this.saveData != null ? "保存进度" : "读取进度", 10, 0, 0);

      for(int i = 0; i < SLOT_COUNT; ++i) {
         // Slots sit 50 px apart at y 80, 130 and 180, and the cursor image is drawn at the same y
         // as its row.
         int y = 80 + i * 50;
         graphics.drawString("存档" + (i + 1), 40, y, 0);
         if (this.slots[i] == null) {
            graphics.drawString("空", 100, y, 0);
         } else {
            graphics.drawString(this.slots[i].mapName, 100, y, 0);
            graphics.drawString(this.slots[i].saveTime, 40, y + GameCore.fontHeight, 0);
         }
      }

      graphics.drawImage(this.cursorImage, 15, 80 + this.cursorIndex * 50, 0);
      if (this.saved) {
         // Centred horizontally: on a 240 px screen a 64 px string starts at x 88.
         graphics.drawString("保存成功", (GameCore.screenWidth - GameCore.stringWidth("保存成功")) / 2, 240, 0);
      }

      graphics.drawString("确定", 0, GameCore.screenHeight - 20, 0);
      graphics.drawString("返回", GameCore.screenWidth - 50, GameCore.screenHeight - 20, 0);
   }

   public final void releaseImages() {
      this.bgImage = null;
      this.cursorImage = null;
   }

   /**
    * Only drops the images; every path above already closes the record store.
    */
   public final void close() {
      this.releaseImages();
   }
}
