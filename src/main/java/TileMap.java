/*
 * Loads a tile map and its sheet from jar resources, draws the visible part relative to a camera,
 * and answers tile attribute queries for pixel positions. Each cell has a base tile (setmap1) and
 * a second tile (imgnum), plus an optional overlay (setmap2); tile numbers select sheet cells and
 * index block for attributes. The constructor sets currentMap and loads the sheet before
 * loadMapData, because the attribute count depends on the sheet's size and the attribute file is
 * chosen by currentMap. The camera x, y and its limits worldw, worldh are static, so all instances
 * and the static scroll helpers share one camera.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    private static byte[][]
            imgnum;


    /**
     * Largest camera offsets: map size in pixels minus screen size, floored at 0.
     */
    private static int
            worldw,
            worldh;



    private byte[][] setmap1 = null;
    private byte[][] setmap2;



    public static int x = 0;
    public static int y = 0;



    private Image back,
            listimg;
    /**
     * One attribute byte per sheet tile, indexed by tile number; the value 3 marks a blocking tile
     * for isBlocked.
     */
    private byte[] block;
    private static int currentMap = -1;

    private int bgId;
    /**
     * Tiles per sheet row; the draw code pairs it with a row of num >> 3, which divides by 8, so
     * both rely on 8.
     */
    private int imgtw;




    /**
     * Reads map_<mapId>.map: width and height bytes, then for each cell, row by row, a base and a
     * second tile byte, then a flag byte whose value 0 means an overlay grid of the same size
     * follows. Then reads the tile size and one attribute per sheet tile from the info file for
     * currentMap; a 256x128 sheet with 32-pixel tiles gives 8*4 = 32 attributes. Errors are
     * printed and leave whatever was already loaded.
     */
    private void loadMapData(int mapId) {

        DataInputStream d = new DataInputStream(getClass()
                .getResourceAsStream(
                        "/mapArray/map_" + mapId + ".map"));

        try {

            byte mapBytew = d.readByte();
            byte mapBytel = d.readByte();

            setmap1 = new byte[mapBytel][mapBytew];
            imgnum = new byte[mapBytel][mapBytew];

            for (int i = 0; i < mapBytel; i++) {
                for (int j = 0; j < mapBytew; j++) {
                    setmap1[i][j] = d.readByte();
                    imgnum[i][j] = d.readByte();
                }
            }

            byte mapNumx = d.readByte();

            if (mapNumx == 0) {
                setmap2 = new byte[mapBytel][mapBytew];
                for (int i = 0; i < mapBytel; i++) {
                    for (int j = 0; j < mapBytew; j++) {
                        setmap2[i][j] = d.readByte();
                    }
                }
            }

            d.close();

            d = new DataInputStream(
                    getClass().getResourceAsStream(
                            "/mapImageInfo/mapImageInfo_" + currentMap + ".txt"));

            GameCore.tileSize = d.readByte();


            block = new byte[(listimg.getWidth() / GameCore.tileSize)
                    * (listimg.getHeight() / GameCore.tileSize)];

            for (int i = 0; i < block.length; i++) {
                block[i] = d.readByte();
            }

            d.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads record arraynum from a .bin pack whose records are an int data length, two shorts, a
     * byte and two ints, then the data; the header after the length is 13 bytes, so skipping a
     * record takes length+13. The fields and data are written behind four fixed ints, with width
     * and height widened to ints, and decoded by Image.createImage; on failure null is returned.
     */
    private Image loadImage(String n, int arraynum) {
        byte[] data;
        Image img = null;
        try {
            DataInputStream d = new DataInputStream(getClass()
                    .getResourceAsStream(
                            new StringBuffer().append("/Image/").append(n)
                                    .append(".bin").toString()));
            for (int i = 0; i < arraynum; i++) {
                d.skipBytes(d.readInt() + 13);
            }
            int length = d.readInt();
            int width = d.readShort();
            int height = d.readShort();
            byte type = d.readByte();
            int x = d.readInt();
            int y = d.readInt();
            data = new byte[length];
            d.readFully(data);
            d.close();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(o);
            out.writeInt(-1991225785);
            out.writeInt(218765834);
            out.writeInt(13);
            out.writeInt(1229472850);
            out.writeInt(width);
            out.writeInt(height);
            out.writeByte(type);
            out.writeInt(x);
            out.writeInt(y);
            out.write(data);
            data = o.toByteArray();
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    public TileMap(int mapId, int map, byte bg, short x1, short y1, int h) {
        TileMap.currentMap = map;
        this.bgId = bg;
        if (TileMap.currentMap != 0) {
            // Map number 0 loads no sheet or grid; otherwise sheet record map-1 is used, and it
            // must load before loadMapData reads its size.
            listimg = loadImage("maps", TileMap.currentMap - 1);
            loadMapData(mapId);
        }
        imgtw = 8;
        if (this.bgId != 0)
            back = GameCore.loadImage("farbg_" + this.bgId);
        else
            back = null;

        if (setmap1 != null) {
            // Computed after loadMapData has set tileSize; a 30-column map with 32-pixel tiles
            // gives worldw 960-240 = 720.
            worldw = (short) Math.max(0, setmap1[0].length * GameCore.tileSize - GameCore.screenWidth);
            worldh = (short) Math.max(0, setmap1.length * GameCore.tileSize - GameCore.screenHeight);
            // Centres the camera on the start tile and clamps it into the world: start column 20
            // gives 640-120 = 520, kept when worldw is 720.
            x = x1 * GameCore.tileSize;
            if (x < GameCore.screenWidth / 2)
                x = 0;
            else if (x >= GameCore.screenWidth / 2)
                x -= GameCore.screenWidth / 2;

            y = y1 * GameCore.tileSize;
            if (y < GameCore.screenHeight / 2)
                y = 0;
            else if (y >= GameCore.screenHeight / 2)
                y -= GameCore.screenHeight / 2;
            if (x > worldw)
                x = worldw;
            if (y > worldh)
                y = worldh;
        } else {
            x = 0;
            y = 0;
        }
    }


    // Direction codes: 4 up, 5 down, 6 left, 7 right
    final void scroll(int key, int x1, int y1, int movepx) {
        // Scrolls 4 pixels only while the position x1, y1 is past a threshold: right from x1 >=
        // 80, left up to x1 <= 140, down from y1 >= 140 and up to y1 <= 200 on a 240x320 screen.
        if (key == 7) {
            if (x1 >= GameCore.screenWidth / 2 - 40)
                scrollRight(4);
        } else if (key == 6) {
            if (x1 <= GameCore.screenWidth - 100) {
                scrollLeft(4);
            }
        } else if (key == 5) {
            if (y1 >= GameCore.screenHeight / 2 - 20)
                scrollDown(4);
        } else if (key == 4) {
            if (y1 <= GameCore.screenHeight / 2 + 40) {
                scrollUp(4);
            }
        }
    }

    final void drawMap(Graphics g) {
        if (back != null)
            g.drawImage(back, 0, 0, 0);

        if (setmap1 != null) {
            // Walks a window of screenHeight/tileSize+1 rows and screenWidth/tileSize+2 columns
            // from the camera's tile, stopping at the grid's last row or column; i and k move in
            // step with j and t.
            for (int i = y / GameCore.tileSize, j = y / GameCore.tileSize;
                 j < (y / GameCore.tileSize)
                         + (GameCore.screenHeight / GameCore.tileSize) + 1
                         && j != setmap1.length; j++, i++) {
                int k = x / GameCore.tileSize;
                for (int t = x / GameCore.tileSize; t < (x / GameCore.tileSize)
                        + (GameCore.screenWidth / GameCore.tileSize) + 2
                        && t != setmap1[0].length; k++, t++) {

                    if (setmap1[j][t] != 0) {
                        int num = setmap1[j][t];
                        // Bytes are signed, so adding 256 maps them to 0..255; tile 19 then draws
                        // sheet column 19 % 8 = 3 of row 19 >> 3 = 2.
                        if (num < 0) {
                            num = num + 256;
                        }

                        GameCore.drawTile(listimg, num % imgtw,
                                k * GameCore.tileSize - x,
                                i * GameCore.tileSize - y,
                                GameCore.tileSize, GameCore.tileSize,
                                num >> 3, g);

                        // The second tile is drawn only on cells whose base tile is nonzero.
                        num = imgnum[j][t];
                        if (num < 0)
                            num = num + 256;
                        if (imgnum[j][t] != 0) {
                            GameCore.drawTile(listimg, num % imgtw, k
                                            * GameCore.tileSize - x, i
                                            * GameCore.tileSize - y, GameCore.tileSize,
                                    GameCore.tileSize, num >> 3, g);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the overlay grid in its own pass, so callers can order it apart from drawMap; nothing
     * is drawn when the map had no overlay.
     */
    final void drawMap2(Graphics g) {

        if (setmap2 != null) {
            for (int i = y / GameCore.tileSize, j = y / GameCore.tileSize;
                 j < (y / GameCore.tileSize)
                         + (GameCore.screenHeight / GameCore.tileSize) + 1
                         && j != setmap2.length; j++, i++) {
                int k = x / GameCore.tileSize;
                for (int t = x / GameCore.tileSize; t < (x / GameCore.tileSize)
                        + (GameCore.screenWidth / GameCore.tileSize) + 2
                        && t != setmap2[0].length; k++, t++) {
                    if (setmap2[j][t] != 0) {
                        int num = setmap2[j][t];
                        if (num < 0) {
                            num = num + 256;
                        }
                        GameCore.drawTile(listimg, num % imgtw, k
                                        * GameCore.tileSize - x, i
                                        * GameCore.tileSize - y, GameCore.tileSize,
                                GameCore.tileSize, num >> 3, g);

                    }
                }
            }
        }
    }

    /**
     * Converts a pixel position to a cell, clamping it onto the grid, and returns 3 if the base,
     * second or overlay tile there has attribute 3, otherwise 0. A map must be loaded, since
     * setmap1 is read without a check.
     */
    final byte isBlocked(int x1, int y1) {
        int _b = 0;
        y1 = y1 / GameCore.tileSize;
        if (y1 < 0)
            y1 = 0;
        if (y1 >= setmap1.length)
            y1 = setmap1.length - 1;
        x1 = x1 / GameCore.tileSize;
        if (x1 < 0)
            x1 = 0;
        if (x1 >= setmap1[0].length)
            x1 = setmap1[0].length - 1;

        _b = setmap1[y1][x1];
        if (_b < 0)
            _b += 256;

        if (block[_b] == (byte) 3) {
            return (byte) 3;
        }
        _b = imgnum[y1][x1];
        if (_b < 0)
            _b += 256;

        if (block[_b] == (byte) 3) {
            return (byte) 3;
        }

        if (setmap2 != null) {
            _b = setmap2[y1][x1];
            if (_b < 0)
                _b += 256;
            if (block[_b] == (byte) 3)
                return (byte) 3;
        }

        return 0;
    }

    /**
     * Returns 1 when the cell's second tile has attribute 1 or 3, else the base tile's attribute;
     * any exception, for example with no map loaded, also gives 1.
     */
    final byte getTerrain(int x1, int y1) {

        try {
            int _b = 0;
            y1 = y1 / GameCore.tileSize;
            if (y1 < 0)
                y1 = 0;
            if (y1 >= setmap1.length)
                y1 = setmap1.length - 1;
            x1 = x1 / GameCore.tileSize;
            if (x1 < 0)
                x1 = 0;
            if (x1 >= setmap1[0].length)
                x1 = setmap1[0].length - 1;

            _b = imgnum[y1][x1];
            if (_b < 0) {
                _b += 256;
            }
            if (block[_b] == (byte) 1)
                return 1;

            if (block[_b] == (byte) 3)
                return 1;

            _b = setmap1[y1][x1];
            if (_b < 0)
                _b += 256;

            _b = block[_b];

            return (byte) _b;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Diagonal moves combine the single-axis helpers, each clamped on its own axis.
     */
    public static void scrollLeftUp(int move) {
        scrollLeft(move);
        scrollUp(move);
    }

    public static void scrollLeftDown(int move) {
        scrollLeft(move);
        scrollDown(move);
    }

    public static void scrollRightDown(int move) {
        scrollRight(move);
        scrollDown(move);
    }

    public static void scrollRightUp(int move) {
        scrollRight(move);
        scrollUp(move);
    }

    public static void scrollUp(int move) {
        y -= move;
        if (y < 0) {
            y = 0;
        }
    }

    public static void scrollDown(int move) {
        y += move;
        if (y > worldh) {
            y = worldh;
        }
    }

    /**
     * Only the upper limit is applied here, so a negative value is kept.
     */
    public static void setCameraX(int move) {
        x = move;
        if (x > worldw) {
            x = worldw;
        }
    }

    public static void setCameraY(int move) {
        y = move;
        if (y > worldh) {
            y = worldh;
        }
    }

    public static void scrollLeft(int move) {
        x -= move;
        if (x < 0) {
            x = 0;
        }
    }

    public static void scrollRight(int move) {
        x += move;
        if (x > worldw) {
            x = worldw;
        }
    }
}
