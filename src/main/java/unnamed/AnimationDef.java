package unnamed;

import javax.microedition.lcdui.Image;

/** One animation of one sprite kind: its image id, frame size and count, and reference point. */

public final class AnimationDef {

	public final int id;
	public final int width, height, frames;
	public final int refX, refY;
	private Image image;

	public AnimationDef(int id, int width, int height, int frames, int refX, int refY) {
		this.id = id;
		this.width = width;
		this.height = height;
		this.frames = frames;
		this.refX = refX;
		this.refY = refY;
	}

	public final void loadImage() { image = StreamReader.loadImage(id); }

	public final void releaseImage() { image = null; }

	public final AnimatedSprite create() { return new AnimatedSprite(image, width, height); }
}
