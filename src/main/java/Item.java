/*
 * Loads one item's stats from /item/item_<id>.dat: a length-prefixed UTF-8 name, then
 * little-endian two-byte numbers decoded by GameCore.bytesToShort interleaved with single bytes,
 * then a grade and a length-prefixed UTF-8 description. A read error is printed and leaves the
 * remaining fields at their defaults.
 */
import java.io.DataInputStream;

public final class Item {

    public Item() {
    }

    public int count;
    public short itemId;
    public String name;
    public String description;
    public short iconIndex;
    public byte category;
    public byte grade;
    public short magazineSize;
    public short healAmount;
    public short rounds;
    public byte gunType;

    public Item(short id) {
        itemId = id;
        try {
            DataInputStream d = new DataInputStream(getClass()
                    .getResourceAsStream(
                            new StringBuffer().append("/item/item_")
                                    .append(id).append(".dat").toString()));
            byte nameLength = d.readByte();
            byte[] nameByte = new byte[nameLength];
            d.read(nameByte, 0, nameLength);
            name = new String(nameByte, "UTF-8");
            byte[] s = new byte[2];
            d.read(s);
            iconIndex = GameCore.bytesToShort(s);
            // These two bytes only advance the stream; s is refilled before it is decoded again.
            d.read(s);
            category = d.readByte();
            d.read(s);
            magazineSize = GameCore.bytesToShort(s);
            d.read(s);
            count = GameCore.bytesToShort(s);
            gunType = d.readByte();
            d.read(s);
            healAmount = GameCore.bytesToShort(s);
            d.read(s);
            rounds = GameCore.bytesToShort(s);
            // rounds always ends equal to magazineSize; the value read above only moves the stream
            // on.
            rounds = magazineSize;
            grade = d.readByte();
            byte descLength = d.readByte();
            byte[] descByte = new byte[descLength];
            d.read(descByte, 0, descLength);
            description = new String(descByte, "UTF-8");
            d.close();
            if (count == 0)
                count = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
