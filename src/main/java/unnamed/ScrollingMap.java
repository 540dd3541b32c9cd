/*
 * Builds a tile layer from a level resource and draws it at a scroll offset. The resource starts
 * with width and height as big-endian 16-bit values, followed by run-length-encoded tile bytes.
 * setScroll stores positions in 16.16 fixed point, and paint shifts them back to whole pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The level's tile map over its background, drawn at the camera's scroll. */

public final class ScrollingMap {
	
	private TileLayer layer;
	
	private int scrollX, scrollY;
	// 16.16 fixed-point scroll factors
	private int scaleX = 65536,
			scaleY = 65536;

	/* --------------------------- */
	
	public final byte[] decodeRle(byte[] data, int ptr, int limit, byte key) {
		byte[] buffer = new byte[limit];

		// A key byte is followed by an unsigned count. Above 2, the next byte is the value
		// repeated count times; otherwise key itself is repeated. With key 0xFF, bytes FF 05 07
		// give five 7s.
		for(int pos = ptr, idx = 0; pos < data.length;) {

			byte value = data[pos++];

			if(value != key) buffer[idx++] = value;
			else {
				final short count = (short) (data[pos++] & 0xFF);
				byte fetch = key;
				if(count > 2) fetch = data[pos++];

				for(int c = 0; c < count; ++c) buffer[idx++] = fetch;
			}
		}
		return buffer;
	}

	/* --------------------------- */
	
	public ScrollingMap(int dataId, Image background, int backgroundTop, int skyColor, Image tiles, int sw, int sh) {
		try {
			byte[] buff = null;
			int w = 1, h = 1;

			if(dataId != -1) {
				buff = StreamReader.loadBytes(dataId);

				w = ((buff[0] & 0xFF) << 8)|(buff[1] & 0xFF);
				h = ((buff[2] & 0xFF) << 8)|(buff[3] & 0xFF);

				buff = decodeRle(buff, 4, w * h, (byte)0xFF);
			}
			layer = new TileLayer(w, h, tiles, sw >> 1, sh >> 1);
			scrollX = scrollY = 0;

			// With dataId -1 the map is 1x1 and its single cell is set to 1.
			if(dataId == -1)
				 layer.cell(0, 0, 1);
			else layer.tiles = buff;

			layer.setBackground(background, backgroundTop, skyColor);
		}
		catch(Exception ex) {
			throw new RuntimeException("Unable to load: " + ex);
		}
	}

	// tile view convenience methods

	public final int getBufferWidth() { return layer.innerW; }

	public final int getBufferHeight() { return 88; }

	public final int getMapWidth() { return layer.getWidth(); }

	public final int getMapHeight() { return layer.getHeight(); }

	// -----------------

	public final void setScroll(int x, int y) {
		// At the default scale of 65536, x = 10 is stored as 655360, and paint shifts it back to
		// 10.
		scrollX = x * scaleX;
		scrollY = y * scaleY;
	}

	public final void paint(Graphics g) {
	    layer.setPosition(scrollX >> 16, scrollY >> 16);
		layer.render(g);
	}
}
