package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The offer screens (scenes 7 to 11). The emulator has no sms protocol, so each send fails: the
 * offer shows its failure text, then goes on as if declined.
 */
public class OfferTest {

	/** Enters an offer as the game does: scene, message type, and the text at its top. */
	static void offer(int scene, int type) throws Exception {
		Game.start();
		GameScreen.smsType = type;
		GameScreen.textScroll = 150;
		GameScreen.lineScroll = 0;
		Game.enter(scene);
	}

	/** Left soft key: the message is sent, the failure text shows for five frames, then the scene moves on. */
	static void sendFails(int scene) throws Exception {
		Game.press(Game.SOFT_LEFT);
		assertEquals(0, GameScreen.smsType);
		assertTrue(GameScreen.messageArmed);
		// counted from the press's own frame, in case the send failed at once
		int failedFrames = 0;
		for (int i = 0; i < 300; i++) {
			if (GameScreen.messageTimer > 0 && !GameScreen.showMessage) failedFrames++;
			if (GameScreen.nextScene != scene || GameScreen.transitionMode != -1) break;
			Thread.sleep(5);
			Game.frames(1);
		}
		assertEquals(4, failedFrames);
		assertFalse(SmsSender.sent);
		assertFalse(SmsSender.failed);
	}

	@Test
	public void eachOfferSendsFailsAndMovesOn() throws Exception {
		// the last life lost: the score upload
		Game.start();
		Game.level(0, 0);
		GameScreen.lives = 0;
		GameScreen.health = 1;
		GameScreen.hero.hurtHero();
		Game.frames(1);
		Game.settle();
		assertEquals(7, GameScreen.nextScene);
		assertEquals(1, GameScreen.smsType);
		sendFails(7);
		assertEquals(8, GameScreen.nextScene);
		assertEquals(2, GameScreen.smsType);

		// the revive offer
		Game.settle();
		sendFails(8);
		assertEquals(1, GameScreen.nextScene);

		// the invincibility offer
		offer(9, 3);
		GameScreen.powerTicks = 5;
		sendFails(9);
		assertEquals(1, GameScreen.transitionMode);
		assertEquals(0, GameScreen.powerTicks);
		Game.settle();
		assertEquals(2, GameScreen.nextScene);
		assertNotNull(GameScreen.world);

		// the level-unlock offer
		offer(10, 4);
		sendFails(10);
		assertEquals(1, GameScreen.nextScene);

		// the score upload after a level: on to the unlock offer while the level is locked
		GameScene.gameComplete = false;
		GameScreen.progress = 0;
		GameScreen.worldIndex = 1;
		offer(11, 5);
		sendFails(11);
		assertEquals(10, GameScreen.nextScene);
		assertEquals(4, GameScreen.smsType);
	}

	@Test
	public void theRightSoftKeyDeclines() throws Exception {
		offer(7, 1);
		Game.press(Game.SOFT_RIGHT);
		Game.frames(1);
		assertEquals(8, GameScreen.nextScene);
		assertEquals(2, GameScreen.smsType);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(1, GameScreen.nextScene);

		offer(9, 3);
		GameScreen.powerTicks = 5;
		Game.press(Game.SOFT_RIGHT);
		assertEquals(1, GameScreen.transitionMode);
		assertEquals(0, GameScreen.powerTicks);

		offer(10, 4);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(1, GameScreen.nextScene);

		// after a level: the invincibility offer once the next level is unlocked, the menu after the last
		GameScene.gameComplete = false;
		GameScreen.progress = 3;
		GameScreen.worldIndex = 1;
		GameScreen.levelIndex = 0;
		offer(11, 5);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(9, GameScreen.nextScene);
		assertEquals(3, GameScreen.smsType);
		GameScene.gameComplete = true;
		offer(11, 5);
		// the game is over: the menu after at least five seconds
		long start = System.currentTimeMillis();
		Game.press(Game.SOFT_RIGHT);
		while (GameScreen.transitionMode == 1) {
			Thread.sleep(20);
			Game.frames(1);
		}
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals(1, GameScreen.nextScene);
	}

	@Test
	public void upAndDownScrollTheText() throws Exception {
		offer(9, 3);
		Game.frames(1);
		assertTrue(GameScreen.canScrollDown);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		assertEquals(2, GameScreen.lineScroll);
		Game.press(Game.UP);
		assertEquals(1, GameScreen.lineScroll);
		assertTrue(GameScreen.canScrollUp);
	}

	/** Only a test may say that a send went through. */
	static void paid(int scene) throws Exception {
		Game.press(Game.SOFT_LEFT);
		for (int i = 0; i < 200 && !SmsSender.failed; i++) Thread.sleep(5);
		SmsSender.failed = false;
		SmsSender.sent = true;
		Game.frames(6);
		SmsSender.sent = false;
	}

	@Test
	public void paidOffersGiveWhatTheyOffer() throws Exception {
		offer(8, 2);
		GameScreen.lives = 0;
		paid(8);
		assertEquals(3, GameScreen.lives);
		assertEquals(3, GameScreen.health);
		assertEquals(50, Sprite.blinkTicks);
		assertEquals(1, GameScreen.transitionMode);

		offer(9, 3);
		GameScreen.powerTicks = 0;
		paid(9);
		assertEquals(100, GameScreen.powerTicks);
		assertEquals(1, GameScreen.transitionMode);

		offer(10, 4);
		GameScreen.progress = 0;
		paid(10);
		assertEquals(1, GameScreen.progress);
		assertEquals(9, GameScreen.nextScene);
		GameScreen.progress = 0;
		assertTrue(SaveUtil.loadState(1));
		assertEquals(1, GameScreen.progress);
	}
}
