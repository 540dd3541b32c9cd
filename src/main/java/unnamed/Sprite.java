/*
 * Game objects of one level, kept in a doubly linked list through prev and next and driven by init
 * and update methods chosen by kind (0 hero, 1 goal, 2 enemy, 3 crate, 4 item, 5 trigger, 6 lever,
 * 7 lift, 8 effect, 9 spring, 10 lift top). setAction stores a state and lets the kind's init
 * method pick an animation frame, which setFrame turns into a fresh AnimatedSprite. The update
 * methods then move the sprite in 16.16 fixed point against the tiles of GameScreen.world, the
 * hero and each other. Shared state lives in GameScreen statics (hero, keys, health, lives, score,
 * power) and in the static blink and respawn fields here. Sprites made during updates join the
 * list through linkSprite and leave it through unlinkSelf.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

public final class Sprite {
    /**
     * Neighbours in the world's sprite list; unlinkSelf dereferences both, so both must be set
     * before it is called.
     */
    public Sprite prev = null;
    public Sprite next = null;
    /**
     * Selects which init method setAction calls and which AnimationSet entry the frames come from.
     */
    public byte kind;
    public byte state;
    /**
     * Counts calls down from 3 for animation timing, but several kinds reuse it: pickup delay for
     * items, lifetime for effects, cooldown for levers, bounce timer for springs and travel
     * direction for lifts.
     */
    private byte animTick;
    /**
     * Index into AnimationSet.sets[kind].defs; it starts at 0 and every init method picks 1 or
     * higher, so the first setFrame always builds anim.
     */
    public byte frame;
    public AnimatedSprite anim;
    // position and velocity in 16.16 fixed point
    public int px;
    public int py;
    public int vx;
    public int vy;
    /**
     * Sprite acted on by a trigger or lever; for a lift it is the kind 10 companion, which points
     * back to the lift.
     */
    public Sprite target = null;
    /**
     * Patrol bounds in pixels for enemies and push bounds for crates; a crate bound of 0 means no
     * bound on that side.
     */
    public short leftLimit;
    public short rightLimit;
    /**
     * Picture and effect of an item; for a lift, 1 once its companion exists.
     */
    public byte variant;
    /**
     * Little-endian 16-bit values, halved when read, used by enemies, crates and lifts.
     */
    public byte[] params;
    // bit 0: facing left, 0x10/0x20: blocked left/right, 0x40: on a platform, 0x80: on the ground
    public byte flags;
    /**
     * Frames of invulnerability left after a hit, shared by all sprites and counted down in
     * updateHero.
     */
    public static byte blinkTicks;
    /**
     * Hero position in 16.16 to return to after falling out of the level, updated on each landing
     * on a tile.
     */
    public static int respawnX;
    public static int respawnY;

    public Sprite(int type) {
        kind = (byte) type;
        frame = 0;
        animTick = 3;
        // Creating a hero clears any blinking left over from an earlier one.
        if (kind == 0) {
            blinkTicks = 0;
        }
    }

    public void unlinkSelf() {
        prev.next = next;
        next.prev = prev;
    }

    /**
     * The state is stored first because every init method reads it; an unknown kind only gets its
     * state changed.
     */
    public void setAction(int action) {
        state = (byte) action;
        switch (kind) {
            case 0:
                initHero();
                return;
            case 1:
                initGoal();
                return;
            case 2:
                initEnemy();
                return;
            case 3:
                initCrate();
                return;
            case 4:
                initItem();
                return;
            case 5:
                initTrigger();
                return;
            case 6:
                initLever();
                return;
            case 7:
                initLift();
                return;
            case 8:
                initEffect();
                return;
            case 9:
                initSpring();
                return;
            case 10:
                initLiftTop();
                break;
            default:
                break;
        }
    }

    private void applyFrame() {
        // Builds a new AnimatedSprite from the current frame definition, so nothing from the old
        // one carries over; the collision box starts as the whole image.
        AnimationDef def = AnimationSet.sets[kind].defs[frame];
        anim = def.create();
        anim.setCollisionRect(0, 0, anim.width, anim.getHeight());
        // FLIP_HORIZONTAL is the transform used when bit 0 (facing left) is set.
        anim.transform = (flags & 1) != 0 ? DirectGraphics.FLIP_HORIZONTAL : 0;
        anim.setRefPoint(def.refX, def.refY);
        anim.setFrames(def.frames);
    }

    public void setFrame(int f) {
        // Rebuilding only on a change keeps the running animation when an init repeats the same
        // frame, as when initHero re-enters state 3 or a spring goes back to frame 1.
        if (frame != f) {
            frame = (byte) f;
            applyFrame();
        }
    }

    // advances the animation every third call; true once the last frame has been shown
    public boolean tickAnim() {
        if (anim == null) {
            return false;
        }
        // Counts 3, 2, 1: the frame advances when the counter reaches 0, and the last frame is
        // reported on the second call after it appeared, so it is shown for two calls before the
        // caller reacts.
        animTick--;
        if (animTick == 0) {
            animTick = 3;
            anim.nextFrame();
        } else if (animTick == 1 && anim.frameIndex == anim.getFrameCount() - 1) {
            return true;
        }
        return false;
    }

    public void setPosition(int x, int y) {
        // Whole pixels in, 16.16 out; the fraction is cleared.
        px = x << 16;
        py = y << 16;
    }

    public int applyFriction(int v, int amount) {
        // Moves v toward zero by amount without crossing it; for example v=10000 with amount 16384
        // gives 0, and v=-40000 gives -23616.
        if (v > 0) {
            if ((v -= amount) < 0) {
                v = 0;
            }
        } else if (v < 0 && (v += amount) > 0) {
            v = 0;
        }
        return v;
    }

    public boolean hitByHero() {
        // The hero can only hit things while powered up or in state 6; otherwise no overlap test
        // is made.
        if (GameScreen.powerTicks == 0 && GameScreen.hero.state != 6) {
            return false;
        }
        return anim.collidesWith(GameScreen.hero.anim, false);
    }

    public void hurtHero() {
        // Hits are ignored while blinkTicks is running.
        if (blinkTicks != 0) {
            return;
        }
        // Each accepted hit costs one health point; losing the last point with lives left costs a
        // life and refills health to 3.
        GameScreen.health--;
        if (GameScreen.health == 0) {
            if (GameScreen.lives == 0) {
                // No lives left: the game switches to scene 7, the score-upload offer, and the health
                // counter stays at zero.
                blinkTicks = 0;
                GameScreen.nextScene = 7;
                GameScreen.smsType = 1;
                GameScreen.textScroll = 150;
                GameScreen.lineScroll = 0;
                return;
            }
            GameScreen.lives--;
            GameScreen.health = 3;
        }
        // Starts 50 frames of blinking invulnerability.
        blinkTicks = 50;
    }

    public boolean moveWithTiles() {
        // Moves by the velocity against the 8-pixel tile grid, where tile 2 blocks from every side
        // and any other non-zero tile only stops a downward move; returns true on any contact.
        // Bits 0x10 to 0x80 are cleared first and set again only on fresh contact.
        boolean hit = false;
        flags &= ~0xf0;
        int x = px + vx >> 16;
        int y = py >> 16;
        if (GameScreen.world.getTile(x, y) == 2) {
            if (vx >= 0) {
                // Snaps to the tile edge: moving right to the pixel before the tile, so x=37
                // becomes 31; moving left to the first pixel after it, so 37 becomes 40.
                x = (x & 0xfff8) - 1;
            } else if (vx < 0) {
                x = (x & 0xfff8) + 8;
            }
        }
        // Blocked flags come from the tiles one pixel to each side after the snap.
        int left = x - 1;
        int right = x + 1;
        if (GameScreen.world.getTile(left, y) == 2) {
            flags |= 0x10;
            vx = 0;
            hit = true;
        } else if (GameScreen.world.getTile(right, y) == 2) {
            flags |= 0x20;
            vx = 0;
            hit = true;
        }
        int newY = py + vy >> 16;
        int below = newY + 1;
        // Lands only when the pixel below lies in a lower tile row than the current one, so a
        // standing sprite lands again each frame while one already inside a platform row is not
        // pulled up. Example: py 30 and newY 33 give below 34, row 32 beats row 24, so newY
        // becomes 31.
        if (vy >= 0 && GameScreen.world.getTile(x, below) != 0 && (below & 0xfff8) > (py >> 16 & 0xfff8)) {
            flags |= 0x80;
            newY = (below & 0xfff8) - 1;
            vy = 0;
            hit = true;
        }
        // Only the integer parts change; the sub-pixel fractions are kept.
        px = x << 16 | px & 0xffff;
        py = newY << 16 | py & 0xffff;
        return hit;
    }

    // lets other stand on this sprite; with a non-zero mode it is also pushed sideways (1) or blocked (2)
    public boolean collide(Sprite other, int mode) {
        boolean hit = false;
        int x = px >> 16;
        int otherX = other.px >> 16;
        int y = py >> 16;
        int otherY = other.py >> 16;
        int refX = AnimationSet.sets[kind].defs[frame].refX;
        int refY = AnimationSet.sets[kind].defs[frame].refY;
        int dx = x - otherX;
        // Top surface in pixels, one above the box; the box is mirrored about the reference point
        // when bit 0 is set.
        int top = y - refY + anim.boxTop - 1;
        int left;
        int right;
        if ((flags & 1) == 0) {
            left = x - refX + anim.boxLeft;
            right = x - refX + anim.boxRight;
        } else {
            right = x + refX - anim.boxLeft;
            left = x + refX - anim.boxRight;
        }
        // The other sprite lands when its x is over the box and it crossed the top this frame,
        // judged from its previous y of py - vy, or when it rests exactly on top with no vertical
        // speed; it is snapped there with the fraction cleared.
        if (otherX >= left && otherX <= right && (other.py - other.vy >> 16 < top && otherY >= top || other.vy == 0 && otherY == top)) {
            other.flags |= 0x40;
            other.py = top << 16;
            hit = true;
        }
        // Side contact is handled only for a sprite that is not standing on this one and overlaps
        // it.
        if (mode != 0 && (other.flags & 0x40) == 0 && anim.collidesWith(other.anim, false)) {
            // dx is this x minus the other's; a sprite not moving toward this one, including one
            // with vx 0, is neither pushed nor blocked.
            if (other.vx <= 0 && dx > 0 || other.vx >= 0 && dx < 0) {
                return false;
            }
            int edgeLeft = x - anim.refX + anim.boxLeft;
            int edgeRight = x - anim.refX + anim.boxRight;
            // Pushing turns into blocking when the other is in the air or this sprite's leading
            // edge sits on a solid tile.
            if (other.vy != 0 || GameScreen.world.getTile(dx < 0 ? edgeLeft : edgeRight, y) == 2) {
                mode = 2;
            }
            if (mode == 1) {
                // setAction(4) can build a new animation for the hero, which then gets its facing
                // transform and its screen position from the camera straight away.
                if (other.state != 4) {
                    other.setAction(4);
                    other.anim.transform = (other.flags & 1) != 0 ? DirectGraphics.FLIP_HORIZONTAL : 0;
                    other.anim.setPosition((other.px >> 16) - GameScreen.world.cameraX + GameScreen.world.viewX, (other.py >> 16) - GameScreen.world.cameraY + GameScreen.world.viewY);
                }
                // Mode 1 moves this sprite by the pusher's velocity.
                px += other.vx;
            } else {
                // dx < 0 means this sprite is on the left, so the other is blocked on its left
                // side.
                other.flags |= dx < 0 ? 16 : 32;
            }
            hit = true;
            // The other is then placed flush against this sprite's edge in whole pixels, converted
            // to 16.16 below.
            if (dx < 0) {
                other.px = edgeRight + (other.anim.boxLeft + other.anim.refX) - 1;
            } else {
                other.px = edgeLeft - (other.anim.boxRight - other.anim.refX);
            }
            other.px <<= 16;
        }
        return hit;
    }

    public void initHero() {
        // Each state uses frame state + 1.
        switch (state) {
            case 0:
                setFrame(1);
                return;
            case 1:
                setFrame(2);
                return;
            case 2:
                setFrame(3);
                return;
            case 3:
                setFrame(4);
                // Rising uses the sequence 0, 0, 1, 2; falling shows frame 2 alone. A spring sets
                // vy before calling this, so it gets the rising sequence.
                if (vy < 0) {
                    int[] sequence = new int[4];
                    sequence[2] = 1;
                    sequence[3] = 2;
                    anim.setSequence(sequence);
                    return;
                }
                anim.setSequence(null);
                anim.frameIndex = 2;
                return;
            case 4:
                setFrame(5);
                return;
            case 5:
                // State 5 holds the hero still until its animation ends.
                vy = 0;
                vx = 0;
                setFrame(6);
                break;
            case 6:
                setFrame(7);
                return;
            default:
                break;
        }
    }

    public void updateHero() {
        int ax = 0;
        int ay = 0;
        // keyFlags bits: 1 left, 2 right, 4 up, 8 down, and 0x10 starts state 6.
        boolean left = (GameScreen.keyFlags & 1) != 0;
        boolean right = (GameScreen.keyFlags & 2) != 0;
        boolean up = (GameScreen.keyFlags & 4) != 0;
        boolean down = (GameScreen.keyFlags & 8) != 0;
        int maxSpeed;
        // Top speed is 4 pixels per frame while powered up and 2 otherwise; power runs down by one
        // each frame.
        if (GameScreen.powerTicks != 0) {
            GameScreen.powerTicks--;
            maxSpeed = 262144;
        } else {
            maxSpeed = 131072;
        }
        if (blinkTicks != 0) {
            blinkTicks--;
            // Hidden on odd counts, so the hero flickers.
            anim.visible = (blinkTicks & 1) == 0;
        }
        // The flags come from the previous frame's tile and platform checks, so walking off an
        // edge starts a fall.
        if (state != 5 && state != 3 && (flags & 0xc0) == 0) {
            setAction(3);
        }
        switch (state) {
            case 0:
                vx = 0;
                if (up) {
                    // Jump speed is -5.5 pixels per frame.
                    vy = -360448;
                    if (left) {
                        ax = -maxSpeed;
                    } else if (right) {
                        ax = maxSpeed;
                    }
                    setAction(3);
                    break;
                }
                // Walking starts only toward a side that is not blocked.
                if (left && (flags & 0x10) == 0 || right && (flags & 0x20) == 0) {
                    ax = left ? -maxSpeed : maxSpeed;
                    setAction(1);
                    break;
                }
                if (down) {
                    setAction(2);
                    break;
                }
                if ((GameScreen.keyFlags & 0x10) != 0) {
                    setAction(6);
                }
                break;
            case 1:
            case 4:
                if (right) {
                    // Pressing into a wall or against the current motion stops the hero at once
                    // instead of braking.
                    if ((flags & 0x20) == 0 && vx >= 0) {
                        ax = maxSpeed;
                    } else {
                        vx = 0;
                    }
                } else if (left) {
                    if ((flags & 0x10) == 0 && vx <= 0) {
                        ax = -maxSpeed;
                    } else {
                        vx = 0;
                    }
                }
                // No usable input returns to idle.
                if (ax == 0) {
                    setAction(0);
                    break;
                }
                if (up) {
                    vy = -360448;
                    setAction(3);
                    break;
                }
                tickAnim();
                break;
            case 2:
                if (!down) {
                    setAction(0);
                }
                break;
            case 3:
                // Lands once falling or still and touching ground or a platform.
                if (vy >= 0 && (flags & 0xc0) != 0) {
                    vy = 0;
                    setAction(vx != 0 ? 1 : 0);
                    break;
                }
                if (anim.frameIndex < anim.getFrameCount() - 1) {
                    tickAnim();
                }
                if (right && (flags & 0x20) == 0) {
                    // Air control and gravity each add 1 pixel per frame per frame.
                    ax = 65536;
                } else if (left && (flags & 0x10) == 0) {
                    ax = -65536;
                }
                ay = 65536;
                break;
            case 5:
                if (tickAnim()) {
                    setAction(3);
                }
                break;
            case 6:
                if (tickAnim()) {
                    setAction(0);
                }
                break;
            default:
                break;
        }
        vx += ax;
        vy += ay;
        // Friction takes a quarter pixel per frame off every frame, so in the air with no key a
        // 2-pixel speed fades out over eight frames.
        vx = applyFriction(vx, 16384);
        if (vx > maxSpeed) {
            vx = maxSpeed;
        } else if (vx < -maxSpeed) {
            vx = -maxSpeed;
        }
        // Vertical speed is capped at 8 pixels per frame both ways.
        if (vy > 524288) {
            vy = 524288;
        } else if (vy < -524288) {
            vy = -524288;
        }
        if (moveWithTiles() && (flags & 0x80) != 0) {
            // Respawn x is the 8-pixel column under the hero plus 4, so 37.5 pixels becomes 36;
            // only tile ground counts, not platforms.
            respawnX = (px & ~0x7ffff) + 262144;
            respawnY = py;
        }
        // Facing follows the push applied this frame, so an idle hero keeps its last facing.
        if (ax > 0) {
            flags &= ~1;
        } else if (ax < 0) {
            flags |= 1;
        }
        // fell below the level
        if (py >> 16 > GameScreen.world.getMapHeight() + anim.getHeight() + 32) {
            hurtHero();
            px = respawnX;
            py = respawnY;
            // Marking ground keeps the next frame from entering the fall state.
            flags |= 0x80;
        }
    }

    public void initGoal() {
        if (state == 0) {
            setFrame(1);
        }
    }

    public void updateGoal() {
        switch (state) {
            case 0:
                // Triggers when the hero is within 16 pixels across and 8 up or down; once its
                // animation has ended, scene 3 is requested.
                if (Math.abs((GameScreen.hero.px >> 16) - (px >> 16)) < 16 && Math.abs((GameScreen.hero.py >> 16) - (py >> 16)) < 8) {
                    setAction(1);
                    return;
                }
                break;
            case 1:
                if (tickAnim()) {
                    GameScreen.nextScene = 3;
                }
                break;
            default:
                break;
        }
    }

    public void initEnemy() {
        switch (state) {
            case 0: {
                setFrame(1);
                // params[0..1] is a little-endian signed patrol width, split evenly around the
                // start x. For example, width 64 at x=100 gives limits 68..132.
                int half = Math.abs((short) (params[1] << 8 & 0xff00 | params[0] & 0xff)) >> 1;
                leftLimit = (short) ((px >> 16) - half);
                rightLimit = (short) ((px >> 16) + half);
                return;
            }
            case 1:
                setFrame(1);
                // Walks at half a pixel per frame in its facing direction.
                vx = 32768 * ((flags & 1) != 0 ? -1 : 1);
                return;
            case 6:
                setFrame(2);
                return;
            case 8: {
                setFrame(3);
                // Defeat spawns an effect sprite at the same place.
                Sprite puff = new Sprite(8);
                puff.px = px;
                puff.py = py;
                puff.setAction(0);
                GameScreen.world.linkSprite(puff);
                break;
            }
            default:
                break;
        }
    }

    public void updateEnemy() {
        int dx = (GameScreen.hero.px >> 16) - (px >> 16);
        int dist = Math.abs(dx);
        switch (state) {
            case 0:
                setAction(1);
                break;
            case 1: {
                // A hero within 8 pixels across, at any height, starts the state 6 attack.
                if (dist < 8) {
                    setAction(6);
                }
                tickAnim();
                px += vx;
                int x = px >> 16;
                // Reaching or passing either limit reverses speed and facing; the position is not
                // clamped.
                if (x > leftLimit && x < rightLimit) {
                    break;
                }
                vx = -vx;
                flags ^= 1;
                break;
            }
            case 6: {
                int last = anim.getFrameCount() - 1;
                // Damage comes only on the last frame; blinkTicks keeps repeat hits from counting.
                if (anim.frameIndex == last && anim.collidesWith(GameScreen.hero.anim, false)) {
                    hurtHero();
                }
                // Returns to walking when the animation ends, unless the hero is still close.
                if (tickAnim() && dist >= 8) {
                    setAction(1);
                }
                break;
            }
            case 8:
                // Rises 6 pixels per frame and leaves the list once above the top of the map.
                py -= 393216;
                if (py < 0) {
                    unlinkSelf();
                }
                break;
            default:
                break;
        }
        // hit from the side the hero is facing: drop an item and fly away
        if (hitByHero() && state != 8 && (dx > 0 && (GameScreen.hero.flags & 1) != 0 || dx < 0 && (GameScreen.hero.flags & 1) == 0)) {
            Sprite drop = new Sprite(4);
            drop.px = px;
            drop.py = py - (anim.refY << 16);
            drop.vy = -327680;
            // The dropped item goes up at 5 pixels per frame and 1 pixel per frame away from the
            // hero; animTick 8 delays pickup by eight frames and survives setAction, which shows
            // picture 5.
            drop.vx = GameScreen.hero.px < px ? 65536 : -65536;
            drop.variant = 5;
            drop.animTick = 8;
            drop.setAction(1);
            drop.anim.setRefPoint(4, 7);
            GameScreen.world.linkSprite(drop);
            setAction(8);
            flags |= 4;
        }
    }

    public void initCrate() {
        setFrame(1);
        // Bounds are unsigned-byte little-endian and halved; bytes 0x40, 0x01 give 320 and a bound
        // of 160 pixels.
        leftLimit = (short) ((params[1] & 0xff) << 8 | params[0] & 0xff);
        rightLimit = (short) ((params[3] & 0xff) << 8 | params[2] & 0xff);
        leftLimit >>= 1;
        rightLimit >>= 1;
    }

    public void updateCrate() {
        int mode = 1;
        int left = (px >> 16) - anim.refX;
        // Pushed from the right at the left bound, or from the left at the right bound, the crate
        // blocks instead of moving.
        if (leftLimit != 0 && GameScreen.hero.px > px && left + anim.boxLeft <= leftLimit || rightLimit != 0 && GameScreen.hero.px < px && left + anim.boxRight >= rightLimit) {
            mode = 2;
        }
        collide(GameScreen.hero, mode);
        if ((flags & 0x80) == 0) {
            // Gravity is half a pixel per frame per frame, with no speed cap.
            vy += 32768;
        }
        py += vy;
        int below = (py >> 16) + 1;
        // Any non-zero tile under the crate's x stops it on the last pixel of the row above.
        if (vy >= 0 && GameScreen.world.getTile(px >> 16, below) != 0) {
            flags |= 0x80;
            vy = 0;
            py = (below & 0xfff8) - 1 << 16;
        } else {
            flags &= ~0x80;
        }
        // Falling below the map removes it.
        if (py >> 16 > GameScreen.world.getMapHeight() + anim.getHeight()) {
            unlinkSelf();
            return;
        }
    }

    public void initItem() {
        setFrame(1);
        anim.frameIndex = variant;
    }

    public void updateItem() {
        boolean taken = false;
        // animTick delays pickup: 3 frames for a placed item and 8 for a dropped one.
        if (animTick != 0) {
            animTick--;
        } else {
            taken = anim.collidesWith(GameScreen.hero.anim, false);
        }
        if (taken) {
            switch (variant) {
                case 0:
                    GameScreen.score++;
                    SaveUtil.coinsFound++;
                    break;
                case 1:
                    GameScreen.powerTicks += 100;
                    GameScreen.hero.setAction(5);
                    break;
                case 2:
                    GameScreen.lives++;
                    SaveUtil.livesFound++;
                    break;
                case 3:
                    // At full health the item stays in place.
                    if (GameScreen.health < 3) {
                        GameScreen.health++;
                        break;
                    }
                    return;
                case 4:
                    GameScreen.score += 10;
                    SaveUtil.coinsFound += 10;
                    break;
                case 5:
                    SaveUtil.specialsFound++;
                    break;
                default:
                    break;
            }
            unlinkSelf();
            return;
        }
        // State 0 items stay put; others fall with half-pixel gravity and lose an eighth of a
        // pixel of sideways speed per frame.
        if (state != 0) {
            if ((flags & 0x80) == 0) {
                vy += 32768;
            }
            py += vy;
            px += vx;
            vx = applyFriction(vx, 8192);
            int below = (py >> 16) + 1;
            if (vy >= 0 && GameScreen.world.getTile(px >> 16, below) != 0) {
                flags |= 0x80;
                vy = 0;
                py = (below & 0xfff8) - 1 << 16;
                return;
            }
            flags &= ~0x80;
        }
    }

    public void initEffect() {
        setFrame(1);
        // Lifetime: updateEffect removes the sprite on its sixth call.
        animTick = 5;
    }

    public void updateEffect() {
        if (animTick-- == 0) {
            unlinkSelf();
        }
    }

    public void initSpring() {
        setFrame(1);
    }

    public void updateSpring() {
        switch (state) {
            case 0:
                // Only landing counts, as mode 0 adds no side contact. vy is set before
                // setAction(3) so the hero gets its rising frames, launched at 7.5 pixels per
                // frame.
                if (collide(GameScreen.hero, 0)) {
                    GameScreen.hero.vy = -491520;
                    GameScreen.hero.setAction(3);
                    // setAction(1) keeps the animation because the frame stays 1; the compressed
                    // picture is shown for two frames.
                    setAction(1);
                    anim.frameIndex = 1;
                    animTick = 2;
                    return;
                }
                break;
            case 1:
                if (--animTick == 0) {
                    anim.frameIndex = 0;
                    setAction(0);
                }
                break;
            default:
                break;
        }
    }

    public void initTrigger() {
        setFrame(1);
    }

    public void updateTrigger() {
        // Needs a target; it is sent to state 3, which for a lift means falling to its floor, and
        // the trigger removes itself.
        if (hitByHero()) {
            Sprite puff = new Sprite(8);
            puff.px = px;
            puff.py = py;
            puff.setAction(0);
            GameScreen.world.linkSprite(puff);
            target.setAction(3);
            unlinkSelf();
        }
    }

    public void initLever() {
        setFrame(1);
    }

    public void updateLever() {
        // animTick is a cooldown: 3 frames after creation and 10 after each toggle, so one touch
        // flips it once.
        if (animTick != 0) {
            animTick--;
            return;
        }
        if (hitByHero()) {
            // Bit 0 records the lever side; the target alternates between state 1 and state 0.
            flags ^= 1;
            animTick = 10;
            Sprite puff = new Sprite(8);
            puff.px = px;
            puff.py = py;
            puff.setAction(0);
            GameScreen.world.linkSprite(puff);
            if (target.state == 1) {
                target.setAction(0);
                return;
            }
            target.setAction(1);
        }
    }

    public void initLift() {
        setFrame(1);
        if (state == 0) {
            flags &= ~4;
        } else {
            flags |= 4;
        }
        // The companion is made only on the first init; variant 1 marks it so later setAction
        // calls reuse it. animTick 0 makes the first move go right.
        if (variant == 0) {
            variant = 1;
            target = new Sprite(10);
            target.target = this;
            target.setAction(0);
            GameScreen.world.linkSprite(target);
            animTick = 0;
        }
    }

    public void updateLift() {
        switch (state) {
            case 0:
                vy = 0;
                vx = 0;
                break;
            case 1: {
                // animTick holds the direction: non-zero moves left
                if (animTick != 0) {
                    // params hold halved little-endian values: bytes 0..1 the left x, 2..3 the
                    // right x, 4..5 the floor y, all in pixels; the lift moves half a pixel per
                    // frame.
                    int minX = (short) ((params[1] & 0xff) << 8 | params[0] & 0xff) >> 1;
                    vx = -32768;
                    px += vx;
                    if (px >> 16 <= minX) {
                        animTick = 0;
                    }
                    break;
                }
                int maxX = (short) ((params[3] & 0xff) << 8 | params[2] & 0xff) >> 1;
                vx = 32768;
                px += vx;
                if (px >> 16 >= maxX) {
                    animTick = 1;
                }
                break;
            }
            case 3: {
                int floorY = (short) ((params[5] & 0xff) << 8 | params[4] & 0xff) >> 1;
                // Falls at 1 pixel per frame per frame and stops at floorY.
                vy += 65536;
                py += vy;
                if (py > floorY << 16) {
                    py = floorY << 16;
                    setAction(0);
                }
                break;
            }
            default:
                break;
        }
        // The companion follows two pixels above.
        target.px = px;
        target.py = py - 131072;
        // A hero standing on the lift is carried by its velocity.
        if (collide(GameScreen.hero, 0)) {
            GameScreen.hero.px += vx;
            GameScreen.hero.py += vy;
        }
    }

    public void initLiftTop() {
        setFrame(1);
    }
}
