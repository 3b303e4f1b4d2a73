/*
 * Mutable holder for one gesture sample: a press flag, a position and a velocity, all set in the
 * constructor and left public for direct reads and writes.
 */
package net.rennedor.kittenwalk;

/**
 * One queued fling; InputBuffer copies pressed, x, y, velocityX and velocityY into its gesture
 * snapshot.
 */
class GestureEvent
{
    public boolean pressed;
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    
    public GestureEvent(final boolean pressed, final float x, final float y, final float velocityX, final float velocityY) {
        this.pressed = pressed;
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }
}
