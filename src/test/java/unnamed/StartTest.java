package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The start: the MIDlet opens the splash, then the title menu, whose highlight follows the keys. */
public class StartTest {

	@Test
	public void splashShowsLogosAndTitleThenTheMenu() throws Exception {
		Game.start();
		Game.enter(0);
		int cx = GameScreen.screenWidth / 2, cy = GameScreen.screenHeight / 2;
		int[] logos = { 103, 104, 105, 107 };
		for (int i = 0; i < logos.length; i++) {
			assertEquals("screen " + i, Game.colour(logos[i]), Game.pixel(cx, cy));
			if (i < 3) {
				Thread.sleep(2050);
				Game.frames(1);
			}
		}
		// the title stays until a key
		Game.frames(20);
		assertEquals(0, GameScreen.nextScene);
		assertEquals(-1, GameScreen.transitionMode);
		Game.press(Game.FIRE);
		Game.settle();
		assertEquals(1, GameScreen.nextScene);
		assertEquals(Game.colour(111), Game.pixel(2, 2));
	}

	@Test
	public void keysMoveTheMenuHighlight() throws Exception {
		Game.start();
		Game.enter(1);
		int selector = Game.colour(112);
		// rows start 13 px below the 48 px title band of the centred 128 px layout
		int top = GameScreen.screenHeight / 2 - 64 + 48 + 13, line = GameScreen.font.getHeight() + 2;
		assertEquals(selector, Game.pixel(45, top - 4));
		Game.press(Game.DOWN);
		assertNotEquals(selector, Game.pixel(45, top - 4));
		assertEquals(selector, Game.pixel(45, top + line - 4));
		Game.press(Game.UP);
		Game.press(Game.UP);
		assertEquals(selector, Game.pixel(45, top + 3 * line - 4));
	}
}
