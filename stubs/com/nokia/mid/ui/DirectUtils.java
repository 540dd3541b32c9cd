/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: hands out a DirectGraphics
 * that draws through MIDP 2's Graphics, mirroring with drawRegion and Sprite.TRANS_MIRROR.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				if (manipulation == FLIP_HORIZONTAL) {
					g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
				} else {
					g.drawImage(img, x, y, anchor);
				}
			}
		};
	}
}
