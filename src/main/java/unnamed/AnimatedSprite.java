package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of an image that holds equal frames side by side, with a collision box, a reference
 * point and a mirror transform (DirectGraphics.FLIP_HORIZONTAL).
 */
public final class AnimatedSprite extends Widget {

	private Image image;
	private int frameCount;
	private int[] sequence;

	public int frameIndex;
	public int transform;
	public int refX, refY;
	// Box edges relative to the frame's top-left corner; right and bottom are the last pixels inside.
	public int boxLeft, boxTop, boxRight, boxBottom;

	public AnimatedSprite(Image img, int frameWidth, int frameHeight) {
		super(frameWidth, frameHeight);
		image = img;
		frameCount = img.getWidth() / frameWidth;
		setCollisionRect(0, 0, frameWidth, frameHeight);
	}

	public final void setFrames(int count) {
		frameCount = count;
	}

	/** With a sequence, frameIndex walks it; null goes back to the sheet's own frames. */
	public final void setSequence(int[] frames) {
		sequence = frames;
		frameIndex = 0;
	}

	public final int getFrameCount() {
		return sequence != null ? sequence.length : frameCount;
	}

	public final void nextFrame() {
		frameIndex = (frameIndex + 1) % getFrameCount();
	}

	public final void setCollisionRect(int x, int y, int w, int h) {
		boxLeft = x;
		boxTop = y;
		boxRight = x + w - 1;
		boxBottom = y + h - 1;
	}

	public final void setRefPoint(int x, int y) {
		refX = x;
		refY = y;
	}

	/**
	 * Places the reference point at (x, y). Mirrored frames measure it from the other edge: width 16
	 * with refX 4 gives 11.
	 */
	public final void setPosition(int x, int y) {
		super.setPosition(x - (transform == DirectGraphics.FLIP_HORIZONTAL ? width - refX - 1 : refX), y - refY);
	}

	// the box's left edge on screen, measured from the other side when mirrored
	private int boxX() {
		return posX + (transform == DirectGraphics.FLIP_HORIZONTAL ? width - 1 - boxRight : boxLeft);
	}

	public final boolean collidesWith(AnimatedSprite other, boolean pixelLevel) {
		int x = boxX(), otherX = other.boxX();
		int y = posY + boxTop, otherY = other.posY + other.boxTop;
		return x <= otherX + other.boxRight - other.boxLeft && otherX <= x + boxRight - boxLeft
				&& y <= otherY + other.boxBottom - other.boxTop && otherY <= y + boxBottom - boxTop;
	}

	public final void render(Graphics g) {
		if (!visible) return;
		int frame = sequence != null ? sequence[frameIndex] : frameIndex;
		// drawClipped places the whole (mirrored) image, so a mirrored frame is counted from the right.
		int srcX = transform == DirectGraphics.FLIP_HORIZONTAL ? image.getWidth() - (frame + 1) * width : frame * width;
		ResourceLoader.drawClipped(g, image, srcX, 0, width, height, transform, posX, posY, Graphics.TOP | Graphics.LEFT);
	}
}
