package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * The start: the MIDlet opens the splash, then the title menu, whose highlight follows the keys,
 * whose texts scroll and whose Exit ends the MIDlet.
 */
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

	static Object menu;

	/** A fresh title menu, its highlight on the first row. */
	static void menu() throws Exception {
		Game.start();
		Game.enter(1);
		menu = Game.get(Game.screen, "menuScreen");
	}

	static int state() throws Exception {
		return (Byte) Game.get(menu, "state");
	}

	/** Opens a text from the list, then lets it scroll on its own to its end; gives the state it went to. */
	static int scrollToEnd(int text) throws Exception {
		Game.press(Game.FIRE);
		assertEquals(StreamReader.getText(text), Game.get(menu, "messageText"));
		int in = state(), offset = 0;
		for (int i = 0; i < 3000 && state() == in; i++) {
			offset = (Integer) Game.get(menu, "scrollOffset");
			Thread.sleep(11);
			Game.frames(1);
		}
		assertTrue(offset > 0);
		return state();
	}

	@Test
	public void aboutAndInstructionsScrollToTheirEndOrLeaveOnTheRightSoftKey() throws Exception {
		menu();
		// Options, then About: back to the Options list
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(9, scrollToEnd(37));
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(9, state());
		// Instructions: back to the main list
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		assertEquals(0, scrollToEnd(52));
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(0, state());
		assertNull(Game.get(menu, "messageText"));
	}

	@Test
	public void optionsSecondRowAsksTheSoundAndSavesTheAnswer() throws Exception {
		menu();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(20, state());
		assertEquals(StreamReader.getText(59), Game.get(menu, "messageText"));
		for (int answer = 0; answer < 2; answer++) {
			if (answer == 1) {
				Game.press(Game.DOWN);
				Game.press(Game.FIRE);
				Game.press(Game.DOWN);
			}
			Game.press(Game.FIRE);
			assertEquals(9, state());
			GameScreen.sound = -1;
			assertTrue(SaveUtil.loadState(1));
			assertEquals(answer, GameScreen.sound);
		}
	}

	@Test
	public void exitAsksThenEndsTheMIDlet() throws Exception {
		menu();
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertEquals(2, state());
		assertEquals(StreamReader.getText(51), Game.get(menu, "messageText"));
		// the left label, 否: back to the list
		Game.press(Game.FIRE);
		assertEquals(0, state());
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		// the right label, 是
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(4, GameScreen.nextScene);
		Object app = Game.get(Game.screen, "app");
		Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertFalse(destroyed.getBoolean(app));
		Game.frames(1);
		assertTrue(destroyed.getBoolean(app));
		// the emulator shows its launcher in place of the canvas, which the tests after this one step
		Thread.sleep(200);
		Game.enter(1);
	}
}
