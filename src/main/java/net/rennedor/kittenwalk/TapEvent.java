package net.rennedor.kittenwalk;

/**
 * One queued long press; InputBuffer copies pressed, posX and posY into its long-press snapshot.
 */
class TapEvent
{
    public boolean pressed;
    public float posX;
    public float posY;
    
    public TapEvent(final boolean pressed, final float posX, final float posY) {
        this.pressed = pressed;
        this.posX = posX;
        this.posY = posY;
    }
}
