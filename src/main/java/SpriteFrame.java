/**
 * Byte record of a tile position, a direction, a destination position, a destination map id and
 * flags, set once by the constructor and read through getters; flags has no getter.
 */
public final class SpriteFrame
{
	private byte direction;
	private byte destX;
	private byte destY;
	private byte tileX;
	private byte tileY;
	private byte destMapId;
	private byte flags;
	
	public SpriteFrame(byte tileX, byte tileY,
			           byte direction, byte destX,
			           byte destY, byte destMapId,
			           byte flags)
	{
		this.destX = destX;
		this.destY = destY;
		this.tileX = tileX;
		this.tileY = tileY;
		this.destMapId = destMapId;
		this.flags = flags;
		this.direction = direction;
	}
	
	public final byte getDirection()
	{
		return direction;
	}
	
	public final byte getDestX()
	{
		return destX;
	}
	
	public final byte getDestY()
	{
		return destY;
	}
	
	public final byte getTileX()
	{
		return tileX;
	}
	
	public final byte getTileY()
	{
		return tileY;
	}
	
	public final byte getDestMapId()
	{
		return destMapId;
	}
}
