/*
 * Holds one event's id, required-event id and trigger-item id, and reads its resource file in two
 * ways. read parses just the two header values into a new record. loadEvents reopens the same
 * file, skips that header and decodes a count of coded records into a Vector of Stage objects.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class EventData
{
	private short eventId;
	private short requiredEventId;
	private short triggerItemId;
	
	private EventData(short eventId, short requiredEventId, short triggerItemId)
	{
		this.eventId = eventId;
		this.requiredEventId = requiredEventId;
		this.triggerItemId = triggerItemId;
	}
	
	final short getEventId()
	{
		return eventId;
	}
	
	final short getRequiredEventId()
	{
		return requiredEventId;
	}
	
	final short getTriggerItemId()
	{
		return triggerItemId;
	}

	/**
	 * Reads two 2-byte values, closes the stream and returns the record; any exception is logged
	 * with the id and yields null.
	 */
	public static EventData read(short id, DataInputStream data)
	{
		try
		{
			byte[] bid = new byte[2];				
            data.read(bid);
            short requiredEventId = GameCore.bytesToShort(bid);
				
            data.read(bid);
            short triggerItemId = GameCore.bytesToShort(bid);
            EventData evt = new EventData(id, requiredEventId, triggerItemId);
				
			data.close();
			
			return evt;
		}
		catch(Exception e)
		{
			GameCore.printLog("读取事件错误， ID " + id);
			e.printStackTrace();
		}
		
		return null;
	}
	
	final Vector loadEvents()
	{
		DataInputStream data = new DataInputStream(getClass().getResourceAsStream("/event/event_" + eventId + ".dat"));
		try
		{
			byte[] bid = new byte[2];
			
			// These two reads skip the header shorts that read already parses.
			data.read(bid);
			
			data.read(bid);
			
			byte len = data.readByte();
			Vector code = new Vector();
			for(int i = 0; i < len; i++)
			{
				byte c = data.readByte();
				switch(c)
				{
				// 导入物品数据
				case 2:
					// Code 2 carries a byte count of 2-byte item ids, each of which becomes an
					// Item.
					Vector items = new Vector();
					
					byte count = data.readByte();
					
					for(int j = 0; j < count; j++)
					{
						bid = new byte[2];
						data.read(bid);
						items.addElement(new Item(GameCore.bytesToShort(bid)));
					}
					break;
				// Any other code is a text record: a 4-byte length, then that many bytes decoded
				// as UTF-8 into a Stage tagged with the code.
				default:
					// 读取文本数据
					byte[] size = new byte[4];
					data.read(size);

					byte[] text = new byte[GameCore.bytesToInt(size)];
					data.read(text);

					code.addElement(new Stage(c, new String(text, "UTF-8")));
					break;
				}
			}
			data.close();
			
			return code;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	
		return null;
	}
}
