package unnamed;

import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A level: the hero on the tile map, the camera, and the map drawn through its wrapping buffer. */
public class WorldTest {

	@Test
	public void heldArrowsWalkTheHeroWhichJumpsLandsAndStopsAtWalls() throws Exception {
		Game.start();
		Game.level(0, 0);
		Sprite hero = GameScreen.hero;
		Game.frames(5);
		assertEquals(87, hero.py >> 16);
		assertTrue((hero.flags & 0x80) != 0);

		Game.screen.keyPressed(Game.RIGHT);
		Game.frames(4);
		assertTrue(hero.px >> 16 > 24);
		// the wall cell spans x 64..71 at the hero's feet
		Game.frames(30);
		assertEquals(63, hero.px >> 16);
		assertTrue((hero.flags & 0x20) != 0);
		Game.screen.keyReleased(Game.RIGHT);

		Game.screen.keyPressed(Game.UP);
		Game.frames(3);
		Game.screen.keyReleased(Game.UP);
		assertTrue(hero.py >> 16 < 80);
		Game.frames(30);
		assertEquals(87, hero.py >> 16);
		assertEquals(0, hero.state);

		// over the wall, landing on its top or beyond it
		Game.screen.keyPressed(Game.UP);
		Game.screen.keyPressed(Game.RIGHT);
		Game.frames(14);
		Game.screen.keyReleased(Game.UP);
		Game.screen.keyReleased(Game.RIGHT);
		Game.frames(20);
		assertTrue(hero.px >> 16 > 71);
		assertTrue((hero.flags & 0x80) != 0);

		Game.screen.keyPressed(Game.LEFT);
		Game.frames(10);
		Game.screen.keyReleased(Game.LEFT);
		assertEquals(1, hero.flags & 1);
	}

	@Test
	public void levelDataAndImagesLoadWholeFromAClassFolderOrAStreamThatGivesABytePerRead() throws Exception {
		Game.start();
		// the tests' class path is a folder, whose streams rewind with reset
		assertEquals(102, StreamReader.loadBytes(61).length);
		assertEquals(80, StreamReader.loadImage(106).getWidth());
		// a loader of its own whose streams neither rewind nor fill a buffer in one read
		URL classes = ResourceLoader.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader trickling = new URLClassLoader(new URL[] { classes }, ResourceLoader.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(ResourceLoader.class.getName())) return super.loadClass(name, resolve);
				Class<?> own = findLoadedClass(name);
				return own != null ? own : findClass(name);
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 1));
					}

					public boolean markSupported() {
						return false;
					}
				};
			}
		};
		Class<?> loader = trickling.loadClass(ResourceLoader.class.getName());
		assertArrayEquals(StreamReader.loadBytes(61), (byte[]) loader.getMethod("loadBytes", int.class).invoke(null, 61));
		assertEquals(80, ((Image) loader.getMethod("loadImage", int.class).invoke(null, 106)).getWidth());
	}

	@Test
	public void tilesLandInTheWrappingBufferFromTheirWorldPlaceWhateverTheirSize() throws Exception {
		Game.start();
		// 12 x 16 tiles divide neither the 176 px buffer width nor its 88 px height
		int[] rgb = new int[24 * 16];
		for (int i = 0; i < rgb.length; i++) rgb[i] = 0xFF000080 | (i % 24 * 10) << 16 | (i / 24 * 15) << 8;
		TileLayer layer = new TileLayer(20, 10, Image.createRGBImage(rgb, 24, 16, false), 12, 16);
		layer.setBackground(Image.createImage(1, 1), 1000, 0);
		for (int i = 0; i < layer.tiles.length; i++) layer.tiles[i] = (byte) (1 + (i % 20 + i / 20) % 2);
		layer.blit(160, 72, 40, 40);
		Image buffer = (Image) Game.get(layer, "buffer");
		int[] got = new int[1];
		for (int y = 72; y < 112; y++) {
			for (int x = 160; x < 200; x++) {
				buffer.getRGB(got, 0, 1, x % 176, y % 88, 1, 1);
				int cell = layer.tiles[y / 16 * 20 + x / 12] - 1;
				assertEquals("at " + x + "," + y, rgb[y % 16 * 24 + cell * 12 + x % 12] & 0xFFFFFF, got[0] & 0xFFFFFF);
			}
		}
	}

	@Test
	public void cameraFollowsTheHeroAndTheMapScrolls() throws Exception {
		Game.start();
		GameWorld world = Game.level(0, 0);
		Game.frames(30);
		assertEquals(0, world.cameraX);
		Sprite hero = Game.hero(170, 87);
		Game.frames(40);
		// eased onto the hero, 20 px ahead of it, the view centred on that
		assertEquals(170 + 20 - 88, world.cameraX, 2);
		int onScreen = hero.anim.posX + hero.anim.refX;
		assertTrue(onScreen > 0 && onScreen < GameScreen.screenWidth);
		assertMapDrawn(world);
	}

	@Test
	public void eachNewGameDrawsItsWholeMap() throws Exception {
		Game.start();
		for (int game = 0; game < 2; game++) {
			Game.enter(1);
			GameWorld world = Game.level(0, 0);
			Game.frames(30);
			assertMapDrawn(world);
		}
	}

	/** Sky above map row 40, scenery below it, the ground row, and the wall cell where the camera puts it. */
	static void assertMapDrawn(GameWorld world) {
		int sky = 0xC8FFFF, scenery = Game.colour(82), tile = Game.colour(80);
		int top = world.viewY - world.cameraY;
		assertEquals(8, world.cameraY);
		// x from 12 on: the HUD's icon stands at the view's bottom left
		for (int x = 12; x < GameScreen.screenWidth; x++) {
			int mapX = x + world.cameraX;
			assertEquals("sky at " + mapX, sky, Game.pixel(x, top + 20));
			assertEquals("ground at " + mapX, tile, Game.pixel(x, top + 90));
			// the row at the hero's feet, where the wall cells stand
			boolean wall = mapX >= 64 && mapX < 72;
			if (!covered(x, top + 84)) assertEquals("row 84 at " + mapX, wall ? tile : scenery, Game.pixel(x, top + 84));
		}
	}

	static boolean covered(int x, int y) {
		for (Sprite s = GameScreen.hero; s.kind != -1; s = s.next) {
			AnimatedSprite a = s.anim;
			if (a != null && x >= a.posX && x < a.posX + a.width && y >= a.posY && y < a.posY + a.height) return true;
		}
		return false;
	}
}
