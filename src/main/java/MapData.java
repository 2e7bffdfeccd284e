import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class MapData {

    public short mapWidth;
    public short mapHeight;
    public byte tileWidth;
    public byte tileHeight;
    public short[] tileIds;
    public short[] tileFlags;
    public byte spawnX;
    public byte spawnY;
    public short timeLimit;
    public short rewardCount;
    public byte[] layerBack;
    public byte[] layerMid;
    public byte[] layerFront;
    public String subtitle;
    public String title;
    public boolean locked;
    public byte[] tileTypes;
    public byte difficulty;
    public byte lives;
    public byte musicId;
    public byte weather;
    public byte checkpoint;
    public byte flags;

    public MapData(short w, short h, byte tw, byte th, short[] tids, byte sx, byte sy, short tl, short rc, byte[] lb, byte[] lm, byte[] lf, String title, boolean locked, short[] tflags, byte[] ttypes, byte diff, byte lvs, byte mus, byte wx, byte cp, byte flg) {
        this.tileTypes = ttypes;
        this.difficulty = diff;
        this.lives = lvs;
        this.musicId = mus;
        this.weather = wx;
        this.checkpoint = cp;
        this.flags = flg;
        this.mapWidth = w;
        this.mapHeight = h;
        this.locked = locked;
        this.tileWidth = tw;
        this.tileHeight = th;
        this.tileIds = tids;
        this.tileFlags = tflags;
        this.spawnX = sx;
        this.spawnY = sy;
        this.timeLimit = tl;
        this.rewardCount = rc;
        this.layerBack = lb;
        this.layerMid = lm;
        this.layerFront = lf;
        this.title = title;
    }

    public MapData(MapData source) {
        this.mapWidth = source.mapWidth;
        this.mapHeight = source.mapHeight;
        this.tileWidth = source.tileWidth;
        this.tileHeight = source.tileHeight;
        this.tileIds = source.tileIds;
        this.tileFlags = source.tileFlags;
        this.spawnX = source.spawnX;
        this.spawnY = source.spawnY;
        this.timeLimit = source.timeLimit;
        this.rewardCount = source.rewardCount;
        this.layerBack = source.layerBack;
        this.layerMid = source.layerMid;
        this.layerFront = source.layerFront;
        this.title = source.title;
        this.locked = source.locked;
        this.tileTypes = source.tileTypes;
        this.difficulty = source.difficulty;
        this.lives = source.lives;
        this.musicId = source.musicId;
        this.weather = source.weather;
        this.checkpoint = source.checkpoint;
        this.flags = source.flags;
    }

    public MapData() {
    }

    final byte[] toBytes() {
        byte[] result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeShort(this.mapWidth);
            out.writeShort(this.mapHeight);
            out.writeByte(this.tileWidth);
            out.writeByte(this.tileHeight);
            out.writeByte(this.tileIds.length);
            for (int i = 0; i < this.tileIds.length; ++i) {
                out.writeShort(this.tileIds[i]);
                out.writeShort(this.tileFlags[i]);
                out.writeByte(this.tileTypes[i]);
            }
            out.writeByte(this.spawnX);
            out.writeByte(this.spawnY);
            out.writeShort(this.timeLimit);
            out.writeShort(this.rewardCount);
            for (int i = 0; i < this.layerBack.length; ++i) {
                out.writeByte(this.layerBack[i]);
            }
            for (int i = 0; i < this.layerMid.length; ++i) {
                out.writeByte(this.layerMid[i]);
            }
            for (int i = 0; i < this.layerFront.length; ++i) {
                out.writeByte(this.layerFront[i]);
            }
            out.writeUTF(this.title);
            out.writeUTF(this.subtitle);
            out.writeBoolean(this.locked);
            out.writeByte(this.difficulty);
            out.writeByte(this.lives);
            out.writeByte(this.musicId);
            out.writeByte(this.weather);
            out.writeByte(this.checkpoint);
            out.writeByte(this.flags);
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
