/*
 * Carries one pressed-or-released state for InputBuffer's toggle queue.
 */
package net.rennedor.kittenwalk;

class FlagEvent
{
    public boolean pressed;
    
    public FlagEvent(final boolean state) {
        this.pressed = state;
    }
}
