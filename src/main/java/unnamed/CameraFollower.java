/*
 * Eases a fixed-point camera point toward a spot ahead of its target sprite; call follow once per
 * frame, and it does nothing without a target.
 */
package unnamed;

public final class CameraFollower {

    public int posX;
    public int posY = 0;
    public int velX;
    public int velY;
    public Sprite target;

    public CameraFollower() {
        posX = 0;
        velY = 0;
        velX = 0;
        target = null;
    }

    public final void follow() {
        if (target == null) {
            return;
        }
        int targetX = target.px;
        int targetY = target.py;
        
        // Look ahead in the facing direction
        targetX += (target.flags & 1) != 0 
            ? -1310720 
            : 1310720;
            
        if (target.vy > 0) {
            targetY += target.vy * 4;
        }
        
        int deltaX = targetX - posX;
        int deltaY = targetY - posY;
        
        // Each call closes a quarter of the gap, so a gap of 400 moves 100; truncation stops it
        // within 3 units.
        velX = deltaX / 4;
        velY = deltaY / 4;
        
        posX += velX;
        posY += velY;
    }
}
