/*
 * Pairs an event loaded from its resource file with a byte position; data is null when reading
 * fails.
 */
import java.io.DataInputStream;

public final class EventRef
{
	public EventData data;
	public byte posX;
	public byte posY;
	
	public EventRef(short id, byte posX, byte posY)
	{
		this.data = EventData.read(id, new DataInputStream(getClass().getResourceAsStream("/event/event_" + id + ".dat")));

		this.posX = posX;
		this.posY = posY;
	}
}
