/*
 * Keeps one static tiling backdrop: loadImage sets the image, and setScrolling zeroes the offsets
 * and sets the speeds and step interval. scroll advances the offsets on a timer, and render tiles
 * the image over the whole screen, shifted by them. Every method is static, so all callers share
 * one backdrop. scroll and render do nothing until an image is loaded, and nothing after unload.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background {

    private static Image backgroundImage;
    private static int offsetX;
    private static int offsetY;
    private static int speedX;
    private static int speedY;
    private static long interval;
    private static long lastScroll;

    public static final void scroll() {
        if (backgroundImage == null) {
            return;
        }
        
        // Moves at most one step per call however late it is, and restarting the timer from now
        // means missed steps are not caught up.
        if (SaveUtil.currentTimeMillis() >= lastScroll + interval) {
            offsetX += speedX;
            // Wrapping checks only the upper bound, keeping offsets in [0, size) for non-negative
            // speeds: with a 32-wide image, offsetX 31 plus 1 gives 32 and wraps to 0.
            if (offsetX >= backgroundImage.getWidth()) {
                offsetX -= backgroundImage.getWidth();
            }
            
            offsetY += speedY;
            if (offsetY >= backgroundImage.getHeight()) {
                offsetY -= backgroundImage.getHeight();
            }
            
            lastScroll = SaveUtil.currentTimeMillis();
        }
    }

    public static final void render(Graphics graphics) {
        if (backgroundImage == null) {
            return;
        }
        
        int startY = -backgroundImage.getHeight();
        int startX = -backgroundImage.getWidth();
        
        for (int y = startY; y < GameScreen.screenHeight + (backgroundImage.getHeight() << 1); y += backgroundImage.getHeight()) {
            for (int x = startX; x < GameScreen.screenWidth + (backgroundImage.getWidth() << 1); x += backgroundImage.getWidth()) {
                graphics.drawImage(
                    backgroundImage,
                    x + offsetX - backgroundImage.getWidth(),
                    y + offsetY,
                    Graphics.TOP | Graphics.LEFT
                );
            }
        }
    }

    public static final void unload() {
        backgroundImage = null;
    }

    public static final void loadImage(int resourceId) {
        backgroundImage = StreamReader.loadImage(resourceId);
    }

    public static final void setScrolling(int speedX, int speedY, long intervalMs) {
        offsetX = 0;
        offsetY = 0;
        Background.speedX = speedX;
        Background.speedY = speedY;
        Background.interval = intervalMs;
        lastScroll = SaveUtil.currentTimeMillis();
    }

    // Static initializer
    static {
        backgroundImage = null;
        offsetX = 0;
        offsetY = 0;
        speedX = 0;
        speedY = 0;
        interval = 0L;
        lastScroll = 0L;
    }
}
