/*
 * Abstract base for a drawable element with a visibility flag, a top-left position and a size;
 * subclasses implement render and may override the size getters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    public boolean visible = true;
    public int posX = 0;
    public int posY = 0;
    public int width;
    public int height;

    public Widget(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public abstract void render(Graphics graphics);
}
