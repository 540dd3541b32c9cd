package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A text beside a face, shown in a box for a set time. */

public final class DialogBox {

	private String text;
	private Image face;
	// 0 before the first show, so the box counts as finished
	private long endTime;

	public final void show(String text, Image face, int millis) {
		this.text = text;
		this.face = face;
		endTime = SaveUtil.currentTimeMillis() + millis;
	}

	public final boolean isFinished() {
		return SaveUtil.currentTimeMillis() >= endTime;
	}

	public final void paint(Graphics g) {
		int w = GameScreen.screenWidth;
		g.setColor(0);
		g.fillRect(0, 0, w, GameScreen.screenHeight);
		if (text == null) return;

		int faceW = face == null ? 0 : face.getWidth() + 4;
		int boxH = Math.max(SaveUtil.measureLines(text, g), face == null ? 0 : face.getHeight()) + 8;
		int boxY = (GameScreen.screenHeight - boxH) / 2;
		g.setColor(255, 200, 170);
		g.fillRect(2, boxY, w - 4, boxH);
		if (face != null) g.drawImage(face, 6, boxY + 4, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		// drawLines puts each line's bottom at the given y.
		SaveUtil.drawLines(text, (w + faceW) / 2, boxY + 4 + GameScreen.font.getHeight(), g);
	}
}
