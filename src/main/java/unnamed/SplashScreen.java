package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The first screen: three logos one after another, then the title until a key is pressed. */

public final class SplashScreen {

	private Image[] logos;
	private Image head, title;
	// 0..2 show the logos, 3 the title
	private int step;
	private long stepStart;

	public final void start() {
		logos = new Image[] { StreamReader.loadImage(103), StreamReader.loadImage(104), StreamReader.loadImage(105) };
		head = StreamReader.loadImage(107);
		title = StreamReader.loadImage(108);
		step = 0;
		stepStart = SaveUtil.currentTimeMillis();
	}

	public final void update() {
		if (step < 3) {
			// each logo stays about two seconds
			if (SaveUtil.currentTimeMillis() - stepStart >= 2000L) {
				step++;
				stepStart = SaveUtil.currentTimeMillis();
			}
		}
		else if (GameScreen.lastKey != -1) GameScreen.startTransition(1, false);
	}

	public final void paint(Graphics g) {
		int cx = GameScreen.screenWidth >> 1, cy = GameScreen.screenHeight >> 1;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		if (step < 3) g.drawImage(logos[step], cx, cy, Graphics.VCENTER | Graphics.HCENTER);
		else {
			g.drawImage(head, cx, cy, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(title, cx, GameScreen.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public final void releaseImages() {
		logos = null;
		head = title = null;
	}
}
