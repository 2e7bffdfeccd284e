import java.io.DataInputStream;

public final class Item {

    public Item() {
    }

    public int maxStack;
    public short itemId;
    public String name;
    public String description;
    public short price;
    public byte category;
    public byte grade;
    public short power;
    public short attack;
    public short defense;
    public byte rarity;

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
            price = GameCore.bytesToShort(s);
            d.read(s);
            category = d.readByte();
            d.read(s);
            power = GameCore.bytesToShort(s);
            d.read(s);
            maxStack = GameCore.bytesToShort(s);
            rarity = d.readByte();
            d.read(s);
            attack = GameCore.bytesToShort(s);
            d.read(s);
            defense = GameCore.bytesToShort(s);
            defense = power;
            grade = d.readByte();
            byte descLength = d.readByte();
            byte[] descByte = new byte[descLength];
            d.read(descByte, 0, descLength);
            description = new String(descByte, "UTF-8");
            d.close();
            if (maxStack == 0)
                maxStack = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
