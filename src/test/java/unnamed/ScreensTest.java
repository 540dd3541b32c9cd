/*
 * Drives the game through the Game test helper and checks several paths: New Game through the
 * intro dialogs, a level's goal and its results screen, saving and loading through SaveUtil slots
 * 1 and 2, and the idle menu's dialogs. The tests share static GameScreen and GameScene fields, so
 * each one calls Game.start and sets the statics it relies on before acting. nextDialog lets a
 * test read a dialog's text and move past it without waiting out its time.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** The menu's New Game and Load Game, the intro, the level's results and the menu's idle dialogs. */
public class ScreensTest {

	/** The text of a dialog, stepped on at once rather than after its time. */
	static String nextDialog(Object owner, String field) throws Exception {
		DialogBox dialog = (DialogBox) Game.get(owner, field);
		// The text is read before the frame step so the value returned is the dialog being left,
		// not the one that follows it.
		String text = (String) Game.get(dialog, "text");
		// An endTime of zero puts the dialog's time in the past, so the single frame below
		// advances it.
		Game.set(dialog, "endTime", Long.valueOf(0));
		Game.frames(1);
		return text;
	}

	@Test
	public void newGameAsksThenPlaysTheIntroDialogs() throws Exception {
		Game.start();
		Game.enter(1);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		// the question, answered yes on the lower row
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.settle();
		assertEquals(5, GameScreen.nextScene);
		Object intro = Game.get(Game.screen, "introScreen");
		// Texts 27 to 31 are checked in order, and each call steps past one of them.
		for (int text = 27; text <= 31; text++) assertEquals(StreamReader.getText(text), nextDialog(intro, "dialog"));
		Game.frames(1);
		// on to the invincibility offer
		assertEquals(9, GameScreen.nextScene);
		assertEquals(3, GameScreen.smsType);
	}

	@Test
	public void theGoalShowsResultsThatSaveTheNextLevelForLoadGame() throws Exception {
		Game.start();
		// Clearing bonusLevels and progress and writing them into slot 1 keeps unlocks from
		// earlier tests from changing how many levels world 0 has.
		GameScreen.bonusLevels = 0;
		GameScreen.progress = 0;
		SaveUtil.saveState(1);
		Game.level(0, 1);
		Game.hero(48, 87);
		Game.frames(5);
		assertEquals(1, GameScreen.score);
		Game.reachGoal();
		assertEquals(3, GameScreen.nextScene);
		// world 0 has two levels while its bonus bit is clear
		assertEquals(1, GameScreen.worldIndex);
		assertEquals(0, GameScreen.levelIndex);
		assertFalse(GameScene.gameComplete);
		assertEquals(1, GameScreen.totalScore);
		assertEquals(1, GameScene.uploadScore);
		// the coin's frame beside the coins found
		int line = GameScreen.font.getHeight() + 2;
		assertEquals(Game.colour(95), Game.pixel(GameScreen.screenWidth / 2 - 20, 8 + 3 * line + 4));

		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(3, GameScreen.nextScene);
		Game.press(Game.FIRE);
		Game.frames(1);
		assertEquals(11, GameScreen.nextScene);
		assertEquals(5, GameScreen.smsType);

		// Zeroing the position and score before loading shows that the checked values come from
		// the saved record, not from what the level left behind.
		GameScreen.worldIndex = GameScreen.levelIndex = 0;
		GameScreen.totalScore = 0;
		Game.enter(1);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(1, GameScreen.worldIndex);
		assertEquals(0, GameScreen.levelIndex);
		assertEquals(1, GameScreen.totalScore);
		// nothing unlocked yet: the level-unlock offer
		assertEquals(10, GameScreen.nextScene);
		assertEquals(4, GameScreen.smsType);
	}

	@Test
	public void aGameSavedIntoAnEmptyStoreKeepsItsOwnRecordBesideTheSettings() throws Exception {
		Game.start();
		try {
			// Deleting the store makes slot 2 the first record written. The catch covers a store
			// that does not exist yet.
			RecordStore.deleteRecordStore("asterix");
		} catch (RecordStoreNotFoundException none) {
		}
		GameScreen.worldIndex = 1;
		GameScreen.levelIndex = 0;
		GameScreen.totalScore = 1;
		assertTrue(SaveUtil.saveState(2));
		GameScreen.sound = 1;
		assertTrue(SaveUtil.saveState(1));
		// Changing worldIndex and sound before each load shows that each slot restores its own
		// field. It also shows that saving slot 1 after slot 2 left slot 2 intact.
		GameScreen.worldIndex = 0;
		GameScreen.sound = 0;
		assertTrue(SaveUtil.loadState(2));
		assertEquals(1, GameScreen.worldIndex);
		assertTrue(SaveUtil.loadState(1));
		assertEquals(1, GameScreen.sound);
	}

	@Test
	public void noSaveAfterTheLastLevelGoesToTheScoreOffer() throws Exception {
		Game.start();
		GameScreen.bonusLevels = 0;
		// With bonus levels cleared, level 1,1 counts as the last, so reaching its goal sets
		// gameComplete.
		Game.level(1, 1);
		Game.reachGoal();
		assertTrue(GameScene.gameComplete);
		Game.press(Game.FIRE);
		Game.frames(1);
		assertEquals(11, GameScreen.nextScene);
		assertEquals(5, GameScreen.smsType);
	}

	@Test
	public void anIdleMenuShowsTheCharacterDialogs() throws Exception {
		Game.start();
		Game.enter(1);
		Object menu = Game.get(Game.screen, "menuScreen");
		// Setting idleSince 131 seconds back makes the menu idle without waiting, and two frames
		// let it open the splash.
		Game.set(menu, "idleSince", Long.valueOf(SaveUtil.currentTimeMillis() - 131000));
		Game.frames(2);
		assertTrue(MenuScreen.splashShowing);
		for (int text = 38; text <= 40; text++) assertEquals(StreamReader.getText(text), nextDialog(menu, "splash"));
		assertFalse(MenuScreen.splashShowing);
	}
}
