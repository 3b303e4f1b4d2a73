package net.rennedor.kittenwalk;

/**
 * One queued fling; InputBuffer copies pressed, x, y, deltaX and deltaY into its gesture snapshot.
 * deltaX and deltaY carry the fling velocities handed on by GameRenderer.onFling.
 */
class GestureEvent
{
    public boolean pressed;
    public float x;
    public float y;
    public float deltaX;
    public float deltaY;
    
    public GestureEvent(final boolean pressed, final float x, final float y, final float deltaX, final float deltaY) {
        this.pressed = pressed;
        this.x = x;
        this.y = y;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }
}
