public final class SpriteFrame
{
	private byte offsetX;
	private byte offsetY;
	private byte width;
	private byte height;
	private byte pivotX;
	private byte pivotY;
	private byte flags;
	
	public SpriteFrame(byte height, byte pivotX,
			           byte offsetX, byte offsetY,
			           byte width, byte pivotY,
			           byte flags)
	{
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.flags = flags;
		this.offsetX = offsetX;
	}
	
	public final byte getOffsetX()
	{
		return offsetX;
	}
	
	public final byte getOffsetY()
	{
		return offsetY;
	}
	
	public final byte getWidth()
	{
		return width;
	}
	
	public final byte getHeight()
	{
		return height;
	}
	
	public final byte getPivotX()
	{
		return pivotX;
	}
	
	public final byte getPivotY()
	{
		return pivotY;
	}
}
