/*
 * Holds a level: a scrolling tile map, a packed collision grid, and the sprites in a circular
 * doubly linked list around a sentinel, in load order. setTileSheet must run before load, which
 * builds the map from the sheet's images, reads the sprite records, links partners and points the
 * camera at the hero. Each frame updateSprites runs the per-kind sprite logic, positions the
 * animators and clamps the camera to the map. render then draws the map and sprites clipped to the
 * centred view, and unload empties the list and drops the loaded data.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld {

    /**
     * Holds no level data; an empty list has its prev and next pointing to itself, and every walk
     * stops on returning to it.
     */
    private Sprite sentinel;
    private ScrollingMap tileMap;
    private Image tileImage;
    private Image backgroundImage;
    private int backgroundTop;
    private int skyColor;
    
    /**
     * Two bits per 8-unit cell, four cells per byte, read through getTile.
     */
    public byte[] tileFlags;
    public CameraFollower camera;
    
    /**
     * Top-left of the view within the map, in pixels, clamped at the end of each updateSprites.
     */
    public int cameraX;
    public int cameraY;
    public int viewWidth;
    public int viewHeight;
    public int viewY;
    public int viewX;
    /**
     * Point in the view where the camera's target is placed: centred horizontally and 10 pixels
     * above the view's bottom.
     */
    public int focusX;
    public int focusY;

    public GameWorld() {
        sentinel = new Sprite(-1);
        sentinel.prev = sentinel;
        sentinel.next = sentinel;
        camera = new CameraFollower();
    }

    public final int getMapHeight() {
        return tileMap.getMapHeight();
    }

    public final void unload() {
        for (Sprite current = sentinel.next; current != sentinel; current = current.next) {
            current.unlinkSelf();
        }
        // Resetting the sentinel's links after the walk leaves the list empty for the next load.
        sentinel.prev = sentinel;
        sentinel.next = sentinel;
        
        GameScreen.hero = null;
        tileFlags = null;
        tileMap = null;
        tileImage = null;
        backgroundImage = null;
        
        StreamReader.clearCache();
    }

    /**
     * ids gives tile image, backdrop image, backdrop top and sky colour in that order; load reads
     * these fields, so this call must come first.
     */
    public final void setTileSheet(int[] ids) {
        tileImage = StreamReader.loadImage(ids[0]);
        backgroundImage = StreamReader.loadImage(ids[1]);
        backgroundTop = ids[2];
        skyColor = ids[3];
    }

    public final void load(int[] ids) {
        try {
            tileMap = new ScrollingMap(
                ids[0],
                backgroundImage,
                backgroundTop,
                skyColor,
                tileImage,
                8,
                8
            );
            
            viewWidth = tileMap.getBufferWidth();
            viewHeight = tileMap.getBufferHeight();
            // Centres the view on the screen; a map buffer larger than the screen gives negative
            // offsets.
            viewX = (GameScreen.screenWidth - viewWidth) / 2;
            viewY = (GameScreen.screenHeight - viewHeight) / 2;

            focusX = viewWidth / 2;
            focusY = viewHeight - 10;

            tileFlags = StreamReader.loadBytes(ids[1]);

            StreamReader reader = new StreamReader(ids[2]);
            // Each record holds an unsigned byte type, shorts x and y, bytes variant and flags, a
            // short partner index (-1 for none), a short data length, then that many data bytes.
            short spriteCount = reader.readShort();
            
            for (int i = 0; i < spriteCount; i++) {
                int spriteType = reader.readUnsignedByte();
                short xFixed = reader.readShort();
                short yFixed = reader.readShort();
                byte variant = reader.readByte();
                byte flags = reader.readByte();
                short xSpeed = reader.readShort();
                short dataLen = reader.readShort();
                
                byte[] spriteData = null;
                if (dataLen != 0) {
                    spriteData = new byte[dataLen];
                    reader.read(spriteData);
                }
                
                Sprite sprite = new Sprite(spriteType);
                
                // The type 0 sprite becomes GameScreen.hero, and a later one replaces an earlier
                // one. Without one, the camera setup below throws and load fails.
                if (spriteType == 0) {
                    GameScreen.hero = sprite;
                }
                
                // Coordinates are halved, so a stored 200 is placed at 100.
                sprite.setPosition(xFixed >> 1, yFixed >> 1);
                sprite.flags = flags;
                sprite.params = spriteData;
                sprite.variant = variant;
                // vx holds the partner index for now; it is resolved and zeroed below.
                sprite.vx = xSpeed;
                // linkSprite appends at the tail, so list order matches record order, which the
                // partner indices below rely on.
                linkSprite(sprite);
            }
            
            // Resolve each sprite's stored list index into a partner reference
            Sprite sprite = sentinel.next;
            while (sprite != sentinel) {
                if (sprite.vx != -1) {
                    // The index counts from the first sprite, so 2 resolves to the third record;
                    // indices must be below the sprite count, as the walk has no range check.
                    int offset = sprite.vx;
                    Sprite partner = sentinel.next;
                    
                    while (offset-- != 0) {
                        partner = partner.next;
                    }
                    sprite.target = partner;
                }
                sprite.vx = 0;
                sprite = sprite.next;
            }
            
            // setAction runs in a separate pass, after every sprite is linked and every partner
            // resolved.
            sprite = sentinel.next;
            while (sprite != sentinel) {
                sprite.setAction(0);
                sprite = sprite.next;
            }
            
            // 16777216 is 256 << 16, and the camera starts 64 pixels above the hero; flag 4 makes
            // updateSprites run the hero even when off-screen.
            camera.posX = 16777216;
            camera.posY = GameScreen.hero.py - (64 << 16);
            camera.target = GameScreen.hero;
            GameScreen.hero.flags |= 4;
            
        } catch (Exception error) {
            // Any failure surfaces as an unchecked RuntimeException whose message includes the
            // cause's text; the cause object itself is not attached.
            throw new RuntimeException("Unable to load: " + error);
        }
    }

    /**
     * Recounts from scratch: kind 4 sprites by variant (2 → livesTotal, 0 → coinsTotal + 1, 4 →
     * coinsTotal + 10) and kind 2 into specialsTotal. Two variant 0 and one variant 4 give
     * coinsTotal 12.
     */
    public final void tallyItems() {
        // Also resets score to 0, health to 3 and every found counter, so a call starts the
        // level's counts over.
        GameScreen.score = 0;
        GameScreen.health = 3;
        SaveUtil.specialsFound = 0;
        SaveUtil.specialsTotal = 0;
        SaveUtil.livesFound = 0;
        SaveUtil.livesTotal = 0;
        SaveUtil.coinsFound = 0;
        SaveUtil.coinsTotal = 0;
        
        Sprite sprite = sentinel.next;
        while (sprite != sentinel) {
            if (sprite.kind == 4) {
                switch (sprite.variant) {
                    case 2:
                        SaveUtil.livesTotal++;
                        break;
                    case 0:
                        SaveUtil.coinsTotal++;
                        break;
                    case 4:
                        SaveUtil.coinsTotal += 10;
                        break;
                }
            } else if (sprite.kind == 2) {
                SaveUtil.specialsTotal++;
            }
            sprite = sprite.next;
        }
    }

    public final byte getTile(int x, int y) {
        // Off-map coordinates read as 0. Example with map width 160: (20, 9) gives column 2, row 1
        // and 20 cells per row, so index 22, read from byte 5 shifted right by 4.
        if (x < 0 || y < 0 || x >= tileMap.getMapWidth() || y >= tileMap.getMapHeight()) {
            return 0;
        }
        
        int tileIndex = (((x << 1) / 16)
                + (((y << 1) / 16) 
                * ((tileMap.getMapWidth() << 1) / 16)));
        
        // Four 2-bit flags are packed into each byte
        return (byte) ((tileFlags[tileIndex / 4] 
                >> ((tileIndex % 4) << 1)) & 3);
    }

    public final void linkSprite(Sprite sprite) {
        sprite.prev = sentinel.prev;
        sprite.next = sentinel;
        sprite.prev.next = sprite;
        sprite.next.prev = sprite;
    }

    public final void updateSprites() {
        Sprite sprite = sentinel.next;
        
        while (sprite != sentinel) {
            // Sprites without flag 4 are only updated while visible
            if ((sprite.flags & 4) == 0) {
                AnimatedSprite animator = sprite.anim;
                if (animator == null) {
                    sprite = sprite.next;
                    continue;
                }
                
                int spriteX = animator.posX;
                int spriteY = animator.posY;
                int spriteRight = spriteX + animator.width - 1;
                int spriteBottom = spriteY + animator.getHeight() - 1;
                
                if (spriteRight < viewX
                        || spriteX > viewX + viewWidth - 1
                        || spriteBottom < viewY
                        || spriteY > viewY + viewHeight - 1) {
                    sprite = sprite.next;
                    continue;
                }
            }
            
            // Kinds outside 0 to 9 get no logic here but still have their animator positioned
            // below.
            switch (sprite.kind) {
                case 0:
                    sprite.updateHero();
                    break;
                case 1:
                    sprite.updateGoal();
                    break;
                case 2:
                    sprite.updateEnemy();
                    break;
                case 3:
                    sprite.updateCrate();
                    break;
                case 4:
                    sprite.updateItem();
                    break;
                case 5:
                    sprite.updateTrigger();
                    break;
                case 6:
                    sprite.updateLever();
                    break;
                case 7:
                    sprite.updateLift();
                    break;
                case 8:
                    sprite.updateEffect();
                    break;
                case 9:
                    sprite.updateSpring();
                    break;
            }
            
            if (sprite.anim != null) {
                // Flag bit 1 mirrors the animator; render checks for FLIP_HORIZONTAL to flip refX.
                sprite.anim.transform = (sprite.flags & 1) != 0 
                        ? DirectGraphics.FLIP_HORIZONTAL
                        : 0;
                        
                // Turns the 16.16 position into screen pixels using cameraX from before this
                // frame's camera move; render recomputes with the new camera.
                sprite.anim.setPosition(
                    (sprite.px >> 16) - cameraX + viewX,
                    (sprite.py >> 16) - cameraY + viewY
                );
            }
            
            sprite = sprite.next;
        }
        
        camera.follow();
        
        // Example: camera.posX 16777216 is pixel 256, so with focusX 60 cameraX is 196 before
        // clamping.
        cameraX = (camera.posX >> 16) - focusX;
        cameraY = (camera.posY >> 16) - focusY;
        
        int maxScrollX = tileMap.getMapWidth() - viewWidth;
        int maxScrollY = tileMap.getMapHeight() - viewHeight;
        
        // The upper clamp runs last, so a map narrower than the view ends with a negative cameraX.
        if (cameraX < 0) cameraX = 0;
        if (cameraX > maxScrollX) cameraX = maxScrollX;
        if (cameraY < 0) cameraY = 0;
        if (cameraY > maxScrollY) cameraY = maxScrollY;
    }

    public final void render(Graphics graphics) {
        graphics.setClip(viewX, viewY, viewWidth, viewHeight);
        
        tileMap.setScroll(cameraX, cameraY);
        tileMap.paint(graphics);
        
        // Walks tail to head, so sprites earlier in the list are drawn later and appear on top.
        Sprite sprite = sentinel.prev;
        while (sprite != sentinel) {
            AnimatedSprite animator = sprite.anim;
            if (animator != null) {
                animator.setPosition(
                    (sprite.px >> 16) - GameScreen.world.cameraX + GameScreen.world.viewX,
                    (sprite.py >> 16) - GameScreen.world.cameraY + GameScreen.world.viewY
                );
                
                int spriteX = animator.posX;
                int spriteY = animator.posY;
                int spriteRight = spriteX + animator.width - 1;
                int spriteBottom = spriteY + animator.getHeight() - 1;
                
                if (spriteRight >= viewX
                        && spriteX <= viewX + viewWidth - 1
                        && spriteBottom >= viewY
                        && spriteY <= viewY + viewHeight - 1) {
                    animator.render(graphics);
                }
            }
            sprite = sprite.prev;
        }
        
        // When the view is shorter than the screen, black bars of height viewY fill above it and
        // the rest below it; then the view clip is restored.
        if (viewHeight < GameScreen.screenHeight) {
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameScreen.screenWidth, viewY);
            
            int bottomY = viewY + viewHeight;
            graphics.fillRect(0, bottomY, GameScreen.screenWidth, GameScreen.screenHeight - bottomY);
            graphics.setClip(viewX, viewY, viewWidth, viewHeight);
        }
    }
}
