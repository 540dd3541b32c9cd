package unnamed;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * The six levels' data, and the first level played from a new game's start with the keys. Each
 * stage first plays the one before it, then goes on from where that left the hero and checks what
 * it passed.
 */
public class LevelTest {

	/** Holds the keys until done, for at most max frames, then lets them go. */
	static void hold(BooleanSupplier done, int max, int... keys) {
		for (int key : keys) Game.screen.keyPressed(key);
		for (int i = 0; i < max && !done.getAsBoolean(); i++) Game.frames(1);
		for (int key : keys) Game.screen.keyReleased(key);
		assertTrue("not reached in " + max + " frames", done.getAsBoolean());
	}

	static void hold(int frames, int... keys) {
		for (int key : keys) Game.screen.keyPressed(key);
		Game.frames(frames);
		for (int key : keys) Game.screen.keyReleased(key);
	}

	static Sprite hero;

	/** Fire, once the hero has stopped: a walking hero does not attack. */
	static void attack() {
		Game.frames(1);
		Game.press(Game.FIRE);
		assertEquals(6, hero.state);
	}

	static int x(Sprite s) {
		return s.px >> 16;
	}

	static int y(Sprite s) {
		return s.py >> 16;
	}

	/** The first sprite of a kind and variant in the list. */
	static Sprite find(int kind, int variant) {
		for (Sprite s = GameScreen.hero; s.kind != -1; s = s.next) if (s.kind == kind && s.variant == variant) return s;
		return null;
	}

	static void start() throws Exception {
		Game.start();
		Game.level(0, 0);
		hero = GameScreen.hero;
	}

	/** The coin on the way, over the wall, then the crate pushed until its limit blocks it. */
	static void crate() throws Exception {
		start();
		hold(() -> (hero.flags & 0x20) != 0, 100, Game.RIGHT);
		assertEquals(63, x(hero));
		assertEquals(1, GameScreen.score);
		hold(14, Game.UP, Game.RIGHT);
		Sprite crate = Game.find(3, 0);
		hold(() -> hero.state == 4, 100, Game.RIGHT);
		hold(() -> (hero.flags & 0x20) != 0, 100, Game.RIGHT);
		int stop = crate.px;
		hold(10, Game.RIGHT);
		assertEquals(stop, crate.px);
		// its right edge at the limit, x 176
		assertEquals(176, x(crate) - crate.anim.refX + crate.anim.boxRight, 1);
	}

	/** Onto the crate, then onto the spring, which throws the hero higher than a jump. */
	static void spring() throws Exception {
		crate();
		hold(() -> (hero.flags & 0x40) != 0 && hero.vy == 0, 20, Game.UP, Game.RIGHT);
		assertEquals(71, y(hero));
		Sprite spring = Game.find(9, 0);
		hold(2, Game.UP, Game.RIGHT);
		hold(() -> spring.state == 1, 40, Game.RIGHT);
		assertEquals(79, y(hero));
		int top = 79;
		for (int i = 0; i < 20 && hero.vy < 0; i++, Game.frames(1)) top = Math.min(top, y(hero));
		assertTrue("top " + top, top < 79 - 18);
		hold(() -> (hero.flags & 0x80) != 0, 40, Game.RIGHT);
	}

	/** The enemy walks to the end of its patrol, turns, and attacks the hero standing in its way. */
	static Sprite enemyHurts() throws Exception {
		spring();
		hold(() -> x(hero) >= 250, 40, Game.RIGHT);
		Sprite enemy = Game.find(2, 0);
		hold(() -> GameScreen.health == 2, 200);
		// turned at the right end of its patrol, 260 + 64 / 2
		assertEquals(1, enemy.flags & 1);
		assertEquals(292, enemy.rightLimit);
		assertEquals(6, enemy.state);
		return enemy;
	}

	/** Attacked by the hero facing it, the enemy flies off and drops its special, which the hero takes. */
	static void beatEnemy() throws Exception {
		Sprite enemy = enemyHurts();
		assertEquals(0, hero.flags & 1);
		attack();
		hold(() -> enemy.state == 8, 10);
		assertNotNull(find(4, 5));
		// it flies up from the enemy's top, and the hero walks to it once it has landed
		Game.frames(25);
		hold(() -> SaveUtil.specialsFound == 1, 60, Game.RIGHT);
	}

	/** The potion, a life, health and the bag of ten coins. */
	static void items() throws Exception {
		beatEnemy();
		hold(() -> GameScreen.powerTicks > 0, 40, Game.RIGHT);
		assertEquals(5, hero.state);
		hold(() -> x(hero) >= 364, 60, Game.RIGHT);
		assertEquals(4, GameScreen.lives);
		assertEquals(3, GameScreen.health);
		assertEquals(11, GameScreen.score);
		// until the power has run out
		hold(() -> GameScreen.powerTicks == 0, 100);
	}

	/** The lever's lift carries the hero over the gap. */
	static void lever() throws Exception {
		items();
		Sprite lift = Game.find(7, 380);
		hold(() -> x(hero) >= 372, 10, Game.RIGHT);
		attack();
		hold(() -> lift.state == 1, 10);
		// waiting at the gap's edge, the hero is picked up
		hold(() -> x(hero) >= 392, 30, Game.RIGHT);
		hold(() -> lift.vx > 0 && (hero.flags & 0x40) != 0, 300);
		Game.frames(1);
		int from = x(hero);
		Game.frames(20);
		assertEquals(from + 10, x(hero));
		assertEquals(87, y(hero));
		hold(() -> x(lift) >= 456, 100);
		hold(() -> x(hero) >= 470 && (hero.flags & 0x80) != 0, 40, Game.RIGHT);
	}

	/** The trigger drops its lift into the second gap, a bridge level with the ground. */
	static void trigger() throws Exception {
		lever();
		Sprite lift = Game.find(7, 560);
		hold(() -> x(hero) >= 528, 40, Game.RIGHT);
		attack();
		hold(() -> lift.state == 3, 10);
		assertNull(Game.find(5, 0));
		hold(() -> lift.state == 0, 40);
		assertEquals(95, y(lift));
		hold(() -> x(hero) >= 600, 60, Game.RIGHT);
		assertEquals(87, y(hero));
	}

	@Test
	public void eachLevelLoadsWithItsHeroOnGroundAnEnemyAndAGoal() throws Exception {
		Game.start();
		for (int world = 0; world < 2; world++) {
			for (int level = 0; level < 3; level++) {
				Game.level(world, level);
				assertEquals(world, GameScreen.worldIndex);
				assertEquals(level, GameScreen.levelIndex);
				Game.frames(5);
				assertTrue((GameScreen.hero.flags & 0x80) != 0);
				assertNotNull(Game.find(2, 0));
				assertNotNull(Game.find(1, 0));
			}
		}
	}

	@Test
	public void theCrateIsPushedToItsLimit() throws Exception {
		crate();
	}

	@Test
	public void theSpringThrowsTheHeroUp() throws Exception {
		spring();
	}

	@Test
	public void anEnemyPatrolsAttacksAndHurts() throws Exception {
		enemyHurts();
	}

	@Test
	public void anEnemyAttackedWhileFacedIsBeatenAndDropsItsSpecial() throws Exception {
		beatEnemy();
	}

	@Test
	public void itemsAddCoinsLivesHealthAndPower() throws Exception {
		items();
	}

	@Test
	public void theLeverMovesItsLiftWhichCarriesTheHero() throws Exception {
		lever();
	}

	@Test
	public void theTriggerDropsItsLift() throws Exception {
		trigger();
	}

	@Test
	public void theGoalEndsTheLevel() throws Exception {
		trigger();
		Sprite enemy = Game.find(2, 0);
		hold(() -> x(enemy) - x(hero) < 16, 100, Game.RIGHT);
		attack();
		hold(() -> enemy.state == 8, 10);
		Game.frames(25);
		hold(() -> GameScreen.nextScene == 3, 200, Game.RIGHT);
		Game.settle();
		assertEquals(2, SaveUtil.specialsFound);
		assertEquals(2, SaveUtil.specialsTotal);
		assertEquals(1, GameScreen.levelIndex);
	}

	/** Off the still lift's far end into the gap. */
	static void fall() throws Exception {
		items();
		hold(() -> y(hero) > 96, 60, Game.RIGHT);
		hold(() -> GameScreen.health == 2, 60);
		assertEquals(396, x(hero));
		Game.frames(2);
		assertEquals(87, y(hero));
		assertTrue((hero.flags & 0x80) != 0);
	}

	@Test
	public void aFallOffTheMapCostsAHitAndPutsTheHeroBackOnGround() throws Exception {
		fall();
	}

	@Test
	public void losingTheLastLifeGoesToTheScoreOffer() throws Exception {
		fall();
		hold(() -> GameScreen.nextScene == 7, 5000, Game.RIGHT);
		assertEquals(0, GameScreen.lives);
		assertEquals(1, GameScreen.smsType);
	}

	/** The pause box's row, 0 for 继续 and 1 for 菜单. */
	static int row() throws Exception {
		return (Integer) Game.get(Game.screen, "menuSelection");
	}

	@Test
	public void thePauseBoxStopsThePlayThenResumesOrLeavesToTheMenu() throws Exception {
		start();
		Game.frames(5);
		Game.press(Game.SOFT_LEFT);
		assertTrue(GameScreen.menuOpen);
		int x = x(hero);
		hold(10, Game.RIGHT);
		assertEquals(x, x(hero));
		int[] keys = { Game.DOWN, Game.DOWN, Game.UP, Game.UP };
		int[] rows = { 1, 0, 1, 0 };
		for (int i = 0; i < keys.length; i++) {
			Game.press(keys[i]);
			assertEquals(rows[i], row());
		}
		Game.press(Game.FIRE);
		assertFalse(GameScreen.menuOpen);
		hold(10, Game.RIGHT);
		assertTrue(x(hero) > x);
		// hidden by the phone: the same box, from which 菜单 leads to the title menu
		Game.screen.hideNotify();
		assertTrue(GameScreen.menuOpen);
		assertEquals(0, row());
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertFalse(GameScreen.menuOpen);
		assertEquals(1, GameScreen.nextScene);
		Game.settle();
		assertNotNull(Game.get(Game.screen, "menuScreen"));
	}
}
