package unnamed;

import java.lang.reflect.Field;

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

	/** Steps until any running transition has ended, and the scene asked for is built and shown. */
	static void settle() {
		for (int i = 0; i < 800 && GameScreen.transitionMode != -1; i++) frames(1);
		frames(1);
		for (int i = 0; i < 800 && GameScreen.transitionMode != -1; i++) frames(1);
		frames(1);
	}

	/**
	 * Enters a scene the way the game's own code does: by nextScene, with no transition. A scene
	 * already shown is built anew, as at the start, so no test sees what another left in it.
	 */
	static void enter(int scene) throws Exception {
		GameScreen.transitionMode = -1;
		GameScreen.menuOpen = false;
		if (get(screen, "activeScene").equals(scene)) set(screen, "activeScene", -1);
		GameScreen.nextScene = scene;
		frames(1);
		settle();
	}

	/** A new game's first level, as the menu's New Game starts it. */
	static GameWorld level(int world, int level) throws Exception {
		GameScreen.resetCounters(true);
		GameScreen.worldIndex = (byte) world;
		GameScreen.levelIndex = (byte) level;
		GameScreen.powerTicks = 0;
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

	/** The colour that a placeholder image is filled with. */
	static int colour(int imageId) {
		int[] rgb = new int[1];
		StreamReader.loadImage(imageId).getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** Reads a private field, for state that the game keeps to itself. */
	static Object get(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/** Puts the hero at a place of the map, standing. */
	static Sprite hero(int x, int y) {
		Sprite hero = GameScreen.hero;
		hero.px = x << 16;
		hero.py = y << 16;
		hero.vx = hero.vy = 0;
		return hero;
	}

	/** The first sprite of a kind in the level's list, which starts at the hero. */
	static Sprite find(int kind, int from) {
		for (Sprite s = GameScreen.hero; s.kind != -1; s = s.next) if (s.kind == kind && (s.px >> 16) >= from) return s;
		return null;
	}

	/** Takes the hero to the level's goal and steps on to the results screen. */
	static void reachGoal() throws Exception {
		hero(486, 87);
		for (int i = 0; i < 100 && GameScreen.nextScene != 3; i++) frames(1);
		settle();
	}
}
