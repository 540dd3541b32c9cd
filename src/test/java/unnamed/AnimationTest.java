/*
 * Plays a level in the headless game a few frames at a time and checks what each sprite's
 * AnimatedSprite shows. Sprite positions are 16.16 fixed point, so px >> 16 is the map pixel. An
 * expected screen place subtracts the camera, adds the view's offset and takes away the reference
 * point from AnimationSet. Frame numbers index AnimationSet.sets[kind].defs, and frameIndex is the
 * place within that animation or its sequence. Each test starts a new level 0 of world 0 through
 * Game.level.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Each sprite kind draws its animation at its place, with the frames that its state picks. */
public class AnimationTest {

	@Test
	public void eachKindDrawsAtItsPlace() throws Exception {
		Game.start();
		GameWorld world = Game.level(0, 0);
		Game.find(2, 0).setAction(8);
		boolean[] seen = new boolean[11];
		// The list ends at a sprite of kind -1. Each pass puts the camera on one sprite and draws
		// one frame.
		for (Sprite s = GameScreen.hero; s.kind != -1; s = s.next) {
			// the camera held on the sprite
			world.camera.target = null;
			world.camera.posX = s.px;
			world.camera.posY = s.py;
			Game.frames(1);
			AnimatedSprite a = s.anim;
			AnimationDef def = AnimationSet.sets[s.kind].defs[s.frame];
			// A mirrored sprite counts its reference point from the right edge: width 16 and refX
			// 8 give 16 - 8 - 1 = 7.
			int ref = (s.flags & 1) != 0 ? a.width - def.refX - 1 : def.refX;
			assertEquals((s.px >> 16) - world.cameraX + world.viewX - ref, a.posX);
			assertEquals((s.py >> 16) - world.cameraY + world.viewY - def.refY, a.posY);
			// a corner that the sprites drawn over it leave free
			int y = s.kind == 8 ? a.posY + a.height - 2 : a.posY + 1;
			// Each image's colour is read from its first pixel and must show at that corner of the
			// drawn frame.
			assertEquals("kind " + s.kind, Game.colour(def.id), Game.pixel(a.posX + 1, y));
			seen[s.kind] = true;
		}
		// All 11 kinds must have been seen, so the level holds at least one sprite of each.
		for (int kind = 0; kind < seen.length; kind++) assertTrue("kind " + kind, seen[kind]);
	}

	@Test
	public void heroShowsTheFramesOfItsKeysAndEvents() throws Exception {
		Game.start();
		Game.level(0, 0);
		Sprite hero = GameScreen.hero;
		Game.frames(5);
		assertEquals(1, hero.frame);

		Game.screen.keyPressed(Game.RIGHT);
		Game.frames(2);
		assertEquals(2, hero.frame);
		int walk = hero.anim.frameIndex;
		Game.frames(3);
		assertNotEquals(walk, hero.anim.frameIndex);
		assertEquals(0, hero.anim.transform);
		Game.screen.keyReleased(Game.RIGHT);
		Game.screen.keyPressed(Game.LEFT);
		Game.frames(3);
		Game.screen.keyReleased(Game.LEFT);
		// 8192 is DirectGraphics.FLIP_HORIZONTAL, and facing left stays after the key is released.
		assertEquals(8192, hero.anim.transform);

		Game.frames(2);
		Game.screen.keyPressed(Game.DOWN);
		Game.frames(2);
		Game.screen.keyReleased(Game.DOWN);
		assertEquals(3, hero.frame);
		Game.frames(2);

		// rising plays 0, 0, 1, 2; falling holds 2
		Game.screen.keyPressed(Game.UP);
		Game.frames(1);
		Game.screen.keyReleased(Game.UP);
		assertEquals(4, hero.frame);
		assertEquals(4, hero.anim.getFrameCount());
		while (hero.vy < 0) Game.frames(1);
		Game.frames(3);
		// Three frames after the top, the four-entry rising sequence rests on its last entry.
		assertEquals(3, hero.anim.frameIndex);
		Game.frames(20);
		// off a ledge
		Game.hero(40, 60);
		Game.frames(2);
		assertEquals(4, hero.frame);
		// Falling without a jump shows the jump animation's own three frames, held on index 2.
		assertEquals(2, hero.anim.frameIndex);
		assertEquals(3, hero.anim.getFrameCount());
		Game.frames(20);

		Game.press(Game.FIRE);
		assertEquals(7, hero.frame);
		Game.frames(12);
		assertEquals(1, hero.frame);

		// pushing the crate
		Game.hero(100, 87);
		Game.screen.keyPressed(Game.RIGHT);
		Game.frames(10);
		Game.screen.keyReleased(Game.RIGHT);
		assertEquals(5, hero.frame);
		assertTrue(Game.find(3, 0).px >> 16 > 120);

		// the potion
		Game.hero(300, 87);
		for (int i = 0; i < 40 && hero.frame != 6; i++) Game.frames(1);
		assertEquals(6, hero.frame);
		assertTrue(GameScreen.powerTicks > 90);
	}

	@Test
	public void heroBlinksAfterAHit() throws Exception {
		Game.start();
		Game.level(0, 0);
		Sprite hero = GameScreen.hero, enemy = Game.find(2, 0);
		Game.hero(enemy.px >> 16, 87);
		// With the hero placed on the enemy, a hit must come within 60 frames. After it,
		// visibility flips on each frame.
		for (int i = 0; i < 60 && GameScreen.health == 3; i++) Game.frames(1);
		assertEquals(2, GameScreen.health);
		assertEquals(2, enemy.frame);
		boolean shown = hero.anim.visible;
		Game.frames(1);
		assertEquals(!shown, hero.anim.visible);
		Game.frames(1);
		assertEquals(shown, hero.anim.visible);
	}

	@Test
	public void enemiesItemsAndTheSpringShowTheFramesTheirStatePicks() throws Exception {
		Game.start();
		Game.level(0, 0);
		Sprite hero = GameScreen.hero;
		// the coin, then the potion, life, health and bag side by side
		assertEquals(0, Game.find(4, 0).anim.frameIndex);
		Sprite item = Game.find(4, 300);
		// The four items from x 300 lie in variant order, and each shows the frame numbered by its
		// variant.
		for (int variant = 1; variant < 5; variant++, item = item.next) assertEquals(variant, item.anim.frameIndex);

		// walking, then beaten by the attack of a hero facing it
		Sprite enemy = Game.find(2, 0);
		Game.hero((enemy.px >> 16) - 40, 87);
		Game.frames(30);
		assertEquals(1, enemy.frame);
		GameScreen.powerTicks = 50;
		Game.hero((enemy.px >> 16) - 4, 87);
		hero.flags &= ~1;
		Game.frames(1);
		assertEquals(2, enemy.frame);
		Game.frames(1);
		assertEquals(3, enemy.frame);
		Sprite drop = Game.find(4, 0);
		while (drop.variant != 5) drop = drop.next;
		assertEquals(5, drop.anim.frameIndex);

		// the spring pressed, then at rest again
		Sprite spring = Game.find(9, 0);
		Game.hero(190, 87);
		GameScreen.powerTicks = 0;
		Game.frames(30);
		Game.hero(200, 70);
		hero.setAction(3);
		for (int i = 0; i < 20 && spring.anim.frameIndex == 0; i++) Game.frames(1);
		assertEquals(1, spring.anim.frameIndex);
		// 393216 is 6 << 16, so the spring throws the hero upward faster than 6 pixels a frame.
		assertTrue(hero.vy < -393216);
		Game.frames(3);
		assertEquals(0, spring.anim.frameIndex);
	}
}
