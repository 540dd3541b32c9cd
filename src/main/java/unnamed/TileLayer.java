/*
 * Draws a scrolling tile map over a repeating background through an off-screen buffer of innerW by
 * 88 pixels, addressed by world coordinates modulo its size so it wraps both ways. setPosition
 * records how far the layer moved, render calls scroll to redraw with blit only the strips that
 * came into view, then copies the buffer to the view in up to four pieces so the wrapped parts
 * appear in order. blit paints the background first and the tiles from the tile sheet on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends Widget {

    private int cols;
    private int rows;
    private int tileW;
    private int tileH;

    /**
     * Row-major tile indices, cols wide; 0 is empty and n draws sheet tile n - 1.
     */
    public byte[] tiles;

    private Image tileSheet;
    private Image backgroundImage;
    private int backgroundTop;
    private int skyColor;
    private Image buffer;

    /**
     * Movement since the previous setPosition, which scroll uses to size the strips to redraw.
     */
    private int scrollX;
    private int scrollY;

    public int innerW;

    /**
     * Each layer's first draw forces a full redraw.
     */
    public boolean firstBlit = true;

    public void setBackground(Image image, int top, int color) {
        backgroundImage = image;
        backgroundTop = top;
        skyColor = color;
    }

    public TileLayer(int tilesX, int tilesY, Image tiles, int tileW, int tileH) {
        // The widget size is the whole map in pixels; the buffer is a single screen-width image 88
        // rows high.
        super(tilesX * tileW, tilesY * tileH);
        cols = tilesX;
        rows = tilesY;
        this.tileSheet = tiles;
        this.tileW = tileW;
        this.tileH = tileH;

        this.tiles = new byte[cols * rows];

        // buffer width is the screen width rounded down to a multiple of 4
        innerW = GameScreen.screenWidth & 0xfffc;
        buffer = Image.createImage(innerW, 88);
    }

    public void cell(int tileX, int tileY, int index) {
        int cellIdx = tileY * cols + tileX;
        tiles[cellIdx] = (byte) index;
    }

    public void setPosition(int x, int y) {
        scrollX = x - posX;
        scrollY = y - posY;
        posX = x;
        posY = y;
    }

    // redraws a region of the wrapping buffer: background first, then the tiles
    public void blit(int left, int top, int width, int height) {
        // Negative rows are clamped to 0 so the modulo arithmetic below stays non-negative; the
        // bottom edge is unchanged.
        if (top < 0) top = 0;

        Graphics g = buffer.getGraphics();
        int right = left + width;
        int bot = top + height;

        int imgW = backgroundImage.getWidth();
        int imgH = backgroundImage.getHeight();

        int x = left;
        // skyColor fills the rows above backgroundTop.
        g.setColor(skyColor);

        int segW;
        do {
            int srcX = x % imgW;
            int bufX = x % innerW;
            // Each piece stops at the buffer's wrap, the background image's wrap or the region's
            // end, whichever comes first.
            segW = Math.min(Math.min(innerW - bufX, imgW - srcX), right - x);

            int segY = top;
            int segH;
            do {
                if (segY < backgroundTop) {
                    // above the background image: plain colour
                    int bufY = segY % 88;
                    segH = Math.min(Math.min(88 - bufY, backgroundTop - segY), bot - segY);
                    g.fillRect(bufX, bufY, segW, segH);
                } else {
                    // The background repeats down every imgH rows from backgroundTop.
                    int sprOffY = (segY - backgroundTop) % imgH;
                    int bufY = segY % 88;
                    segH = Math.min(Math.min(88 - bufY, imgH - sprOffY), bot - segY);
                    ResourceLoader.drawClipped(g, backgroundImage, srcX, sprOffY, segW, segH, 0, bufX, bufY, Graphics.TOP | Graphics.LEFT);
                }
            } while ((segY += segH) < bot);
        } while ((x += segW) < right);

        int tileX = left;
        int segWidth;
        do {
            int bufX = tileX % innerW;
            segWidth = Math.min(Math.min(tileW - tileX % tileW, innerW - bufX), right - tileX);
            int offX = tileX % tileW;
            int py = top;
            // ti starts at the tile under the top-left of this column strip.
            int ti = top / tileH * cols + tileX / tileW;
            do {
                int bufY = py % 88;
                // Example with 16-pixel tiles: from row 80 the piece is 8 rows, ending at the wrap
                // at 88; 88 is not a tile boundary, so the next piece draws rows 8 to 15 of the
                // same tile at buffer row 0.
                int h = Math.min(Math.min(tileH - py % tileH, 88 - bufY), bot - py);
                int offY = py % tileH;
                // Tile bytes are read unsigned; the sheet is a single row of tiles.
                int cell = tiles[ti] & 0xff;
                if (cell != 0) {
                    cell--;
                    ResourceLoader.drawClipped(g, tileSheet, cell * tileW + offX, offY, segWidth, h, 0, bufX, bufY, Graphics.TOP | Graphics.LEFT);
                }
                py += h;
                // A piece that ends at the buffer's wrap leaves the rest of its tile for the next.
                if (py % tileH == 0) ti += cols;
            } while (py < bot);
        } while ((tileX += segWidth) < right);
    }

    public void scroll() {
        if (scrollX == 0 && scrollY == 0) return;

        if (scrollX != 0) {
            int x = posX;
            int y = posY;
            // Moving right exposes the strip at the right end of the new view; moving left exposes
            // the strip at posX.
            if (scrollX > 0) {
                x += innerW - scrollX;
            }
            int w = Math.abs(scrollX);
            blit(x, y, w, 88);
        }

        if (scrollY != 0) {
            int x = posX;
            int y = posY;
            if (scrollY > 0) {
                y += 88 - scrollY;
            }
            int h = Math.abs(scrollY);
            blit(x, y, innerW, h);
        }
    }

    public void render(Graphics g) {
        if (firstBlit) {
            firstBlit = false;
            // A scroll of the whole width makes scroll redraw the entire buffer.
            scrollX = innerW;
        }

        scroll();

        // the buffer wraps around, so it is drawn in up to four pieces
        int srcY = posY % 88;
        int segH = 88 - srcY;
        int dstY = GameScreen.world.viewY;

        while (segH != 0) {
            int srcX = posX % innerW;
            int remainW = innerW - srcX;
            int dstX = GameScreen.world.viewX;
            while (remainW != 0) {
                ResourceLoader.drawClipped(g, buffer, srcX, srcY, remainW, segH, 0, dstX, dstY, Graphics.TOP | Graphics.LEFT);
                dstX += remainW;
                remainW = srcX;
                srcX = 0;
            }
            dstY += segH;
            segH = srcY;
            srcY = 0;
        }
    }
}
