/*
 * Static methods pass image, byte and text lookups on to ResourceLoader. An instance loads one
 * level resource into memory and reads it as a big-endian data stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** Reads resource data from the MIDlet suite jar. */

public final class StreamReader {
	
	private DataInputStream reader = null;
	private static Hashtable cache = new Hashtable();
    
	/* --------------------------------- */
	
	public StreamReader(int idx) {
		// The id is offset by 60 into ResourceLoader's level paths; a null result from a failed
		// load makes this constructor throw.
		byte[] data = ResourceLoader.loadBytes(idx);
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		reader = new DataInputStream(bis);
	}
	
	/* --------------------------------- */
	
	public final static Image loadImage(int idx) { return ResourceLoader.loadImage(idx); }
	public final static byte[] loadBytes(int idx) { return ResourceLoader.loadBytes(idx); }
	public final static String getText(int idx) { return ResourceLoader.getText(idx); }
	public final static void clearCache() { cache.clear(); }

	public final int read(byte[] data) throws IOException {
		// Returns the count of bytes read, which can be less than data.length, or -1 at the end of
		// the data.
		return reader.read(data); 
	}

	public final byte readByte() throws IOException {
		return reader.readByte(); 
	}

	public final int readUnsignedByte() throws IOException {
		return reader.readUnsignedByte();
	}

	/**
	 * Reads two bytes as a signed big-endian value.
	 */
	public final short readShort() throws IOException {
		return reader.readShort();
	}
}
