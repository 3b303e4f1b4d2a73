package net.rennedor.kittenwalk;

/**
 * One queued tap; InputBuffer copies pressed, posX and posY into its tap snapshot.
 */
class TapEvent
{
    public boolean pressed;
    public float posX;
    public float posY;
    
    public TapEvent(final boolean pressed, final float posX, final float posY) {
        this.pressed = false;
        this.posX = -1.0f;
        this.posY = -1.0f;
        this.pressed = pressed;
        this.posX = posX;
        this.posY = posY;
    }
}
