package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Items picked up raise the counts that the HUD draws and the results screen tallies. */
public class HudTest {

	@Test
	public void itemsRaiseTheHudNumbers() throws Exception {
		Game.start();
		GameWorld world = Game.level(0, 0);
		assertEquals(0, GameScreen.score);
		assertEquals(11, SaveUtil.coinsTotal);
		assertEquals(1, SaveUtil.livesTotal);
		Game.frames(30);
		// the coin count is right-aligned: a second digit reaches x 158
		int digitRow = world.viewY + 6, white = Game.colour(106);
		assertNotEquals(white, Game.pixel(160, digitRow));

		Game.hero(48, 87);
		Game.frames(2);
		assertEquals(1, GameScreen.score);
		assertEquals(1, SaveUtil.coinsFound);

		// the bag of ten
		Game.hero(360, 87);
		Game.frames(40);
		assertEquals(11, GameScreen.score);
		assertEquals(11, SaveUtil.coinsFound);
		assertEquals(white, Game.pixel(160, digitRow));

		Game.hero(320, 87);
		Game.frames(10);
		assertEquals(4, GameScreen.lives);
		assertEquals(1, SaveUtil.livesFound);
	}
}
