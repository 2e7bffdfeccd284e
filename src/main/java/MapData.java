/*
 * Holds one snapshot of player, inventory, camera, map and progress-flag state and turns it into a
 * byte array with DataOutputStream. An instance is filled in one of three ways: through the full
 * constructor, by copying another instance field by field, or by setting the public fields one by
 * one. toBytes then writes every field in a fixed order, and any reader must follow that same
 * order exactly.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class MapData {

    public short playerX;
    public short playerY;
    public byte playerFacing;
    public byte playerHealth;
    /**
     * Parallel to itemCounts and itemRounds: index i of all three describes one inventory slot,
     * and toBytes reads the other two arrays at every index of this one, so they need at least as
     * many entries.
     */
    public short[] itemIds;
    public short[] itemCounts;
    public byte weaponId;
    public byte mapId;
    public short cameraX;
    public short cameraY;
    /**
     * Written with no length prefix, so whatever reads the bytes back must already know the size
     * of this array and of actorsGone and slotActions.
     */
    public byte[] eventsDone;
    public byte[] actorsGone;
    public byte[] slotActions;
    public String saveTime;
    public String mapName;
    public boolean darkMaskOn;
    public byte[] itemRounds;
    public byte hintFlagA;
    public byte hintFlagB;
    public byte flagC;
    public byte flagD;
    public byte flagE;
    public byte flagF;

    public MapData(short playerX, short playerY, byte playerFacing, byte playerHealth, short[] itemIds, byte weaponId, byte mapId, short cameraX, short cameraY, byte[] eventsDone, byte[] actorsGone, byte[] slotActions, String mapName, boolean darkMaskOn, short[] itemCounts, byte[] itemRounds, byte hintFlagA, byte hintFlagB, byte flagC, byte flagD, byte flagE, byte flagF) {
        this.itemRounds = itemRounds;
        this.hintFlagA = hintFlagA;
        this.hintFlagB = hintFlagB;
        this.flagC = flagC;
        this.flagD = flagD;
        this.flagE = flagE;
        this.flagF = flagF;
        this.playerX = playerX;
        this.playerY = playerY;
        this.darkMaskOn = darkMaskOn;
        this.playerFacing = playerFacing;
        this.playerHealth = playerHealth;
        this.itemIds = itemIds;
        this.itemCounts = itemCounts;
        this.weaponId = weaponId;
        this.mapId = mapId;
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        this.eventsDone = eventsDone;
        this.actorsGone = actorsGone;
        this.slotActions = slotActions;
        this.mapName = mapName;
    }

    /**
     * Copies references, not contents: the arrays are shared, so writing into an element through
     * either object is visible through the other.
     */
    public MapData(MapData source) {
        this.playerX = source.playerX;
        this.playerY = source.playerY;
        this.playerFacing = source.playerFacing;
        this.playerHealth = source.playerHealth;
        this.itemIds = source.itemIds;
        this.itemCounts = source.itemCounts;
        this.weaponId = source.weaponId;
        this.mapId = source.mapId;
        this.cameraX = source.cameraX;
        this.cameraY = source.cameraY;
        this.eventsDone = source.eventsDone;
        this.actorsGone = source.actorsGone;
        this.slotActions = source.slotActions;
        this.mapName = source.mapName;
        this.darkMaskOn = source.darkMaskOn;
        this.itemRounds = source.itemRounds;
        this.hintFlagA = source.hintFlagA;
        this.hintFlagB = source.hintFlagB;
        this.flagC = source.flagC;
        this.flagD = source.flagD;
        this.flagE = source.flagE;
        this.flagF = source.flagF;
    }

    public MapData() {
    }

    /**
     * Writes in big-endian DataOutputStream order: two shorts, two bytes, an item count, and for
     * each item a short id, a short count and a byte of rounds. Then come the weapon and map
     * bytes, the camera shorts, the three raw flag arrays, two modified-UTF strings, a boolean and
     * six flag bytes. Any exception, such as one from a null array or string, is printed and null
     * is returned instead of partial data.
     */
    final byte[] toBytes() {
        byte[] result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeShort(this.playerX);
            out.writeShort(this.playerY);
            out.writeByte(this.playerFacing);
            out.writeByte(this.playerHealth);
            // Only the low 8 bits of the length go out, so the count read back fits one unsigned
            // byte, 0 to 255.
            out.writeByte(this.itemIds.length);
            for (int i = 0; i < this.itemIds.length; ++i) {
                out.writeShort(this.itemIds[i]);
                out.writeShort(this.itemCounts[i]);
                // With 2 items this loop adds 2 × (2 + 2 + 1) = 10 bytes after the count byte.
                out.writeByte(this.itemRounds[i]);
            }
            out.writeByte(this.weaponId);
            out.writeByte(this.mapId);
            out.writeShort(this.cameraX);
            out.writeShort(this.cameraY);
            for (int i = 0; i < this.eventsDone.length; ++i) {
                out.writeByte(this.eventsDone[i]);
            }
            for (int i = 0; i < this.actorsGone.length; ++i) {
                out.writeByte(this.actorsGone[i]);
            }
            for (int i = 0; i < this.slotActions.length; ++i) {
                out.writeByte(this.slotActions[i]);
            }
            // writeUTF prefixes each string with a 2-byte length and throws on a null string or on
            // one whose encoding exceeds 65535 bytes; that exception lands in the catch below.
            out.writeUTF(this.mapName);
            out.writeUTF(this.saveTime);
            out.writeBoolean(this.darkMaskOn);
            out.writeByte(this.hintFlagA);
            out.writeByte(this.hintFlagB);
            out.writeByte(this.flagC);
            out.writeByte(this.flagD);
            out.writeByte(this.flagE);
            out.writeByte(this.flagF);
            result = baos.toByteArray();
            baos.close();
            out.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
