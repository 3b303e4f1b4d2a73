/*
 * Mutable holder for one scroll sample: a press flag, a position and a scroll distance on each
 * axis, all set in the constructor and left public for direct access.
 */
package net.rennedor.kittenwalk;

/**
 * One queued scroll; InputBuffer copies pressed, x, y, deltaX and deltaY into its swipe snapshot.
 * deltaY is not final: addSwipe adds later same-direction scroll distances into the pending event.
 */
class SwipeEvent
{
    public boolean pressed;
    public float x;
    public float y;
    public float deltaX;
    public float deltaY;
    
    public SwipeEvent(final boolean pressed, final float x, final float y, final float deltaX, final float deltaY) {
        this.pressed = pressed;
        this.x = x;
        this.y = y;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }
}
