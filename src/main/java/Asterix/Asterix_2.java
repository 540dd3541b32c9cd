package Asterix;

import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/** The MIDlet: starts the game canvas and ends the game on the menu's Exit. */

public final class Asterix_2 extends MIDlet {

	// Settings read by the offer screens and the text-message body. Placeholders: the service
	// number belongs to no operator.
	public static String feeNotice = "（信息费2元，不含通信费）";
	public static String smsNumber = "10000000";
	public static String smsPrefix = "G";
	public static String gameCode = "01";
	public static String channelCode = "00";
	public static String productCode = "001";

	private GameScreen screen;

	protected void startApp() {
		// After a pause the canvas is kept and only its loop restarts.
		if (screen == null) screen = new GameScreen(this);
		screen.startLoop();
	}

	protected void pauseApp() {
		screen.releaseLoop();
	}

	protected void destroyApp(boolean unconditional) {
		if (screen != null) screen.disposeLoop();
	}

	public final void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}
}
