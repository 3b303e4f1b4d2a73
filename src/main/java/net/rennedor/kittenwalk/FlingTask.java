/*
 * Carries one fling, with its two events and its velocities, from the gesture listener to the GL
 * thread through queueEvent.
 */
package net.rennedor.kittenwalk;

import android.view.MotionEvent;

class FlingTask implements Runnable {
    final GestureListener listener;
    private final MotionEvent event;
    private final MotionEvent event2;
    private final float velocityX;
    private final float velocityY;

    FlingTask(GestureListener listener, MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
        this.listener = listener;
        this.event = event;
        this.event2 = event2;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    @Override
    public void run() {
        // Reaches the renderer through listener.view, so the listener has to hold the GameView
        // that owns the renderer.
        this.listener.view.renderer.onFling(event, event2, velocityX, velocityY);
    }
}
