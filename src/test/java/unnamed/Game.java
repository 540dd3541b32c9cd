package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in the headless emulator, stops its timer, and then steps its frames by
 * hand: updateFrame, then renderScene into a screen-sized image, as the timer task does.
 */
final class Game {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameScreen screen;
	static Image shot;
	static Graphics g;

	static synchronized GameScreen start() throws InterruptedException {
		if (screen == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Asterix.Asterix_2" });
			for (int i = 0; i < 100 && GameScreen.current == null; i++) Thread.sleep(50);
			screen = (GameScreen) GameScreen.current;
			screen.releaseLoop();
			Thread.sleep(200);
			shot = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
			g = shot.getGraphics();
		}
		return screen;
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			screen.updateFrame();
			screen.renderScene(g);
		}
	}

	/** A key pressed for one frame, then released. */
	static void press(int keyCode) {
		screen.keyPressed(keyCode);
		frames(1);
		screen.keyReleased(keyCode);
	}

	/** Steps until any running transition has ended and the scene asked for is built. */
	static void settle() {
		for (int i = 0; i < 400 && GameScreen.transitionMode != -1; i++) frames(1);
		frames(1);
	}

	/** Enters a scene the way the game's own code does: by nextScene, with no transition. */
	static void enter(int scene) {
		GameScreen.transitionMode = -1;
		GameScreen.nextScene = scene;
		frames(1);
		settle();
	}

	/** A new game's first level, as the menu's New Game starts it. */
	static GameWorld level(int world, int level) {
		GameScreen.resetCounters(true);
		GameScreen.worldIndex = (byte) world;
		GameScreen.levelIndex = (byte) level;
		GameScreen.bonus = 0;
		enter(1);
		enter(2);
		return GameScreen.world;
	}

	/** The colour of one pixel of the last frame drawn. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		shot.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
